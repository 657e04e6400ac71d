/*
 * Holds a process-wide cookie manager that accepts cookies only from the original server, plus
 * per-instance player state and playback settings.
 */
package app.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

public final class AppGlobals {
    public static final CookieManager cookieManager;
    public final PlayerState playerState = new PlayerState();

    static {
        CookieManager cm = new CookieManager();
        cookieManager = cm;
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public final PlaybackSettings playbackSettings = new PlaybackSettings();
}
