/*
 * Shared flag and call handle that let a newer fetch stop an older one.
 */
package app.network;

import okhttp3.Call;

/**
 * Token of one TVMaze episode fetch: a newer fetch marks it canceled and cancels its call. Lock
 * the token around reading and writing both fields.
 */
public final class CancelableCall {

    public volatile boolean canceled;
    public Call call;
}
