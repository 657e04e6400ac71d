package app.kino.info;

import java.util.concurrent.Callable;

import okhttp3.Dns;

/**
 * Background task chosen by kind; kind 1 is the blocking system DNS lookup of host that
 * DnsResolver runs on its pool.
 */
public final class SwitchTask implements Callable<Object> {
    public final Object target;
    public final Object host;
    public final int kind;

    public SwitchTask(Object target, Object host, int kind) {
        this.target = target;
        this.host = host;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        return Dns.SYSTEM.lookup((String) this.host);
    }
}
