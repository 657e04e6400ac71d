/*
 * Creates each thread as a CaptionSink around the given runnable, without naming or configuring
 * it.
 */
package app.threads;

import threading.CaptionSink;

import java.util.concurrent.ThreadFactory;

public final class PlainThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return new CaptionSink(runnable);
    }
}
