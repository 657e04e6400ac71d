// Stand-in for Glide's background-priority thread (GlideExecutor.DefaultPriorityThreadFactory's Thread).
package threading;

public class CaptionSink extends Thread {
    public CaptionSink(Runnable runnable) {
        super(runnable);
    }

    @Override
    public void run() {
        // Plain background priority, where Glide adds THREAD_PRIORITY_MORE_FAVORABLE.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
