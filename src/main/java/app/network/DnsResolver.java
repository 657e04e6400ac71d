/*
 * Implements OkHttp's Dns by running each lookup as a task on a cached thread pool and waiting at
 * most 4000 ms for its result. Timeouts, and failures that take 2000 ms or longer, are recorded
 * per host under lock. When two different hosts fail that way in a row, lookups are refused for
 * 15000 ms. A quick failure or any success clears that state, and errors reach the caller as
 * UnknownHostException.
 */
package app.network;

import app.kino.info.SwitchTask;
import app.logging.DebugLog;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import okhttp3.Dns;

/**
 * Резолвер DNS с таймаутом: каждый lookup выполняется в отдельном потоке.
 * Если DNS медленно не ответил подряд для двух разных хостов, новые запросы на время отклоняются.
 * Ошибка всегда отдаётся как UnknownHostException.
 */
public final class DnsResolver implements Dns {
    /**
     * Shared instance; NetworkErrorRetry also borrows its executor.
     */
    public static final DnsResolver DEFAULT = new DnsResolver(new com.google.gson.internal.a(9));

    public final com.google.gson.internal.a config;
    public final ExecutorService executor;
    public final Object lock = new Object();
    public String lastFailedHost;
    public long backoffUntil;
    public final long timeoutMs;
    public final long slowMs;
    public final long backoffMs;
    public volatile String lastHost;

    public DnsResolver(com.google.gson.internal.a config) {
        // A cached pool starts a new thread whenever all existing ones are busy, so a lookup that
        // hangs past its timeout holds only its own thread.
        this.executor = Executors.newCachedThreadPool(new DnsThreadFactory());
        this.config = config;
        this.timeoutMs = 4000L;
        this.slowMs = 2000L;
        this.backoffMs = 15000L;
    }

    @Override
    public final List lookup(String host) throws UnknownHostException {
        this.lastHost = host;
        synchronized (this.lock) {
            // Times come from nanoTime in milliseconds, so wall-clock changes do not shorten or
            // extend a backoff; a backoffUntil of 0 means there is none.
            if (System.nanoTime() / 1000000 < this.backoffUntil) {
                throw newResolveError(host, "the DNS did not answer for two hosts, not asking again yet");
            }
        }
        return queryWithTimeout(host);
    }

    public static UnknownHostException newResolveError(String host, String reason) {
        return new UnknownHostException(
                "Unable to resolve host " + "\"" + host + "\"" + ": " + reason);
    }

    public final List queryWithTimeout(String host) throws UnknownHostException {
        long timeout = this.timeoutMs;
        long startMs = System.nanoTime() / 1_000_000;
        SwitchTask task = new SwitchTask(this, host, 1);
        Future future = this.executor.submit(task);
        try {
            List result = (List) future.get(timeout, TimeUnit.MILLISECONDS);
            synchronized (this.lock) {
                this.lastFailedHost = null;
                this.backoffUntil = 0;
            }
            return result;
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw newResolveError(host, "interrupted");
        } catch (ExecutionException e) {
            // A failure returned in under slowMs resets the chain; only slow failures count toward
            // backoff.
            if (System.nanoTime() / 1000000 - startMs >= this.slowMs) {
                markFailure(host);
            } else {
                clearFailure();
            }
            Throwable cause = e.getCause();
            if (cause instanceof UnknownHostException) {
                throw ((UnknownHostException) cause);
            }
            throw newResolveError(host, String.valueOf(cause));
        } catch (TimeoutException e) {
            future.cancel(true);
            markFailure(host);
            throw newResolveError(host, "no DNS answer in " + timeout + " ms");
        }
    }

    public final void markFailure(String host) {
        synchronized (this.lock) {
            // второй медленный хост подряд включает паузу
            if (this.lastFailedHost != null && !this.lastFailedHost.equals(host)) {
                this.backoffUntil = (System.nanoTime() / 1_000_000) + this.backoffMs;
                Object[] objArr = {this.lastFailedHost, host, Long.valueOf(this.backoffMs)};
                DebugLog.logWarning(objArr);
            }
            this.lastFailedHost = host;
        }
    }

    public final void clearFailure() {
        synchronized (this.lock) {
            this.lastFailedHost = null;
            this.backoffUntil = 0;
        }
    }

}
