package app.player.adaptive;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide concurrent map shared across the app.
 */
public abstract class SessionCache
{
    /**
     * Static, so shared by the whole process; ConcurrentHashMap rejects null keys and values.
     */
    public static final ConcurrentHashMap entries;

    static
    {
        entries = new ConcurrentHashMap();
    }
}
