/*
 * Builds a CueOverlayView inside a Robolectric activity and passes three subtitle cues through
 * prepareCues. The expected output is a single cue: the third cue repeats the first and is
 * dropped, the first two are joined by a newline, the ASS override tag is removed and \N becomes a
 * real line break.
 */
package watch.kino.player;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.text.Cue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Subtitle cues: repeats are dropped, the rest merged into one cue, and ASS markup removed. */
@RunWith(RobolectricTestRunner.class)
public class CueOverlayViewTest {

    @Test
    public void mergesCuesDropsRepeatsAndStripsMarkup() {
        // The view needs an activity context, so an AppCompatActivity is built and the AppCompat
        // theme is set on it before setup creates it.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        CueOverlayView view = new CueOverlayView(controller.setup().get());
        // The first and third cues have the same text, and only the first has a fractional line
        // position.
        List<Cue> cues = Arrays.asList(
                new Cue.Builder().setText("{\\an8}Hello\\Nthere").setLine(0.1f, Cue.LINE_TYPE_FRACTION).build(),
                new Cue.Builder().setText("World").build(),
                new Cue.Builder().setText("{\\an8}Hello\\Nthere").build());

        List<Cue> shown = view.prepareCues(cues);

        assertEquals(1, shown.size());
        // "{\an8}Hello\Nthere" becomes "Hello\nthere", then "World" follows on its own line; the
        // repeated third cue adds nothing.
        assertEquals("Hello\nthere\nWorld", shown.get(0).text.toString());
        // The merged cue no longer has the first cue's 0.1 line fraction; its line is unset.
        assertEquals(Cue.DIMEN_UNSET, shown.get(0).line, 0f);
    }
}
