/*
 * Runs under Robolectric, whose RuntimeEnvironment supplies the application passed to
 * SignatureVerifier.isOfficialBuild; the single test passes only when that check returns false.
 */
package watch.kino.utility;

import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** This build is not signed with the official key, so RootActivity's warning must show. */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void thisBuildIsNotOfficial() {
        assertFalse(SignatureVerifier.isOfficialBuild(RuntimeEnvironment.getApplication()));
    }
}
