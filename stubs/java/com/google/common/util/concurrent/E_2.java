// Stand-in for Glide's GlideExecutor.DefaultThreadFactory runnable wrapper (kind 26 of an R8-merged Runnable): runs the task.
package com.google.common.util.concurrent;

public final class E_2 implements Runnable {
    public final int kind;
    public final Object owner;
    public final Runnable runnable;
    public final boolean flag;

    public E_2(int kind, Object owner, Runnable runnable, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.runnable = runnable;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Skips Glide's thread-priority and StrictMode setup before running.
        runnable.run();
    }
}
