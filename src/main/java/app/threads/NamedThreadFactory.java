/*
 * Creates threads by wrapping each Runnable in an E_2 and handing it to a PlainThreadFactory, then
 * names the thread "glide-", the prefix, "-thread-" and a counter starting at 0, e.g.
 * "glide-source-thread-0", then "-1".
 */
package app.threads;

import com.bumptech.glide.load.engine.executor.GlideExecutor.UncaughtThrowableStrategy;
import com.google.common.util.concurrent.E_2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final PlainThreadFactory factory;
    public final UncaughtThrowableStrategy exceptionHandler;
    public final String namePrefix;
    public final AtomicInteger threadNumber = new AtomicInteger();

    public NamedThreadFactory(PlainThreadFactory factory, String namePrefix, boolean daemon) {
        this.factory = factory;
        this.namePrefix = namePrefix;
        // The handler is always the strategy's DEFAULT; the constructor does not accept another.
        this.exceptionHandler = UncaughtThrowableStrategy.DEFAULT;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable target) {
        E_2 wrapped = new E_2(26, this, target, false);
        Thread result = this.factory.newThread(wrapped);
        // getAndIncrement keeps numbers unique when threads are created concurrently.
        result.setName("glide-" + this.namePrefix + "-thread-" + this.threadNumber.getAndIncrement());
        return result;
    }
}
