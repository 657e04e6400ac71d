package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase Crashlytics' Utils (not served): e() is the body of callTask, which runs
 * the callable and completes the task with its result or error.
 */
public final class Utils {
    public static void e(Callable callable, Executor executor, TaskCompletionSource source) {
        // Runs here, ignoring executor; Crashlytics runs the callable on that executor.
        try {
            source.trySetResult(callable.call());
        } catch (Exception e) {
            source.trySetException(e);
        }
    }
}
