package feed;

import java.util.Collections;
import java.util.Set;

/**
 * Feeds enabled while pref screensaver_sources is unset. The feed catalogue (ids and hosts) is
 * not part of this source tree, so none is enabled by default.
 */
public final class ScreensaverDefaults {
    public static final Set<String> DEFAULT_SOURCES = Collections.emptySet();

    private ScreensaverDefaults() {
    }
}
