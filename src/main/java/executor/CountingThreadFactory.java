/*
 * Names each new thread from the prefix and a counter supplied by the caller, so prefix "kino-io"
 * gives kino-io-1, kino-io-2 and so on; the threads are daemons, so they do not keep the JVM
 * running.
 */
package executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factory with sequential daemon thread names: prefix-1, prefix-2, ... */
public final class CountingThreadFactory implements ThreadFactory {

	public final String prefix;
	public final AtomicInteger counter;

	public CountingThreadFactory(String prefix, AtomicInteger counter) {
		this.prefix = prefix;
		this.counter = counter;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, prefix + '-' + counter.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
