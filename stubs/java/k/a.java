package k;

import java.util.concurrent.ThreadFactory;

/** Stand-in for Glide ActiveResources' thread factory under its shrunk name k.a. */
public class a implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        // Glide's factory runs the task at background thread priority; this thread keeps the
        // default priority.
        Thread thread = new Thread(runnable, "glide-active-resources");
        thread.setDaemon(true);
        return thread;
    }
}
