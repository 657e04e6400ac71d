/*
 * Creates daemon threads, all named kino-dns, so they never keep the JVM from exiting.
 */
package app.network;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public final class DnsThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(@NonNull final Runnable r) {
        Thread t = new Thread(r, "kino-dns");
        t.setDaemon(true);
        return t;
    }
}
