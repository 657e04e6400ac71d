/*
 * Holds one fixed fallback set of feed ids; the private constructor keeps the class from being
 * instantiated.
 */
package feed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Feeds enabled while pref screensaver_sources is unset: the clips of the catalogue's movies and
 * documentary series (a feed id is a catalogue type).
 */
public final class ScreensaverDefaults {
    /**
     * Wrapped as unmodifiable so no caller can add or remove feeds from this shared static set.
     */
    public static final Set<String> DEFAULT_SOURCES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("movie", "docuserial")));

    private ScreensaverDefaults() {
    }
}
