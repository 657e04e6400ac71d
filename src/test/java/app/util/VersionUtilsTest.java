/*
 * Checks VersionUtils.isNewerVersion, which returns true when its second argument is a newer
 * version than its first.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The update check's rule: is the version on the server newer than the installed one. */
public class VersionUtilsTest {

    @Test
    public void numericPartsThenStageThenBuild() {
        // Parts compare as numbers, so 10 beats 9 and 1.10 is newer than 1.9.9. A missing part
        // counts as zero, so 1.2.0 is not newer than 1.2.
        assertTrue(VersionUtils.isNewerVersion("1.9.9", "1.10"));
        assertFalse(VersionUtils.isNewerVersion("1.2", "1.2.0"));
        // A stage suffix marks a prerelease: 1.0rc1 comes before 1.0, and alpha comes before beta
        // whether written -alpha or b. At the same stage the build number decides, so beta 2 comes
        // before beta 3.
        assertTrue(VersionUtils.isNewerVersion("1.0rc1", "1.0"));
        assertTrue(VersionUtils.isNewerVersion("1.0-alpha5", "1.0b1"));
        assertTrue(VersionUtils.isNewerVersion("1.0-beta2", "1.0b3"));
        assertFalse(VersionUtils.isNewerVersion("1.0b3", "1.0-beta2"));
    }

    @Test
    public void malformedVersionIsRejected() {
        // A non-numeric version and a null version both throw IllegalArgumentException instead of
        // returning false.
        assertThrows(IllegalArgumentException.class, () -> VersionUtils.isNewerVersion("1.0", "latest"));
        assertThrows(IllegalArgumentException.class, () -> VersionUtils.isNewerVersion(null, "1.0"));
    }
}
