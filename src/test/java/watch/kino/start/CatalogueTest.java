/*
 * Starts the app from its launcher, follows the intent the launcher emits into the catalogue, and
 * checks two things. A section chosen in the side menu opens again on the next start. The filter
 * form's IMDb rows narrow the list the server returns.
 */
package watch.kino.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import watch.kino.R;

/**
 * The catalogue as the launcher opens it: the section chosen in the side menu comes back on the
 * next start, and the filter screen's ratings are sent as the rows name them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.catalogue_sandbox", shadows = HostPaint.class)
public class CatalogueTest {

    @Before
    public void signIn() throws Exception {
        Host.signIn();
    }

    private static Activity catalogue() throws Exception {
        // The launcher screen forwards to the catalogue, and the catalogue is opened from the
        // intent it produced within 5 s.
        return Host.open(Host.next(Host.launch(), 5000));
    }

    private static boolean shows(Activity screen, String text) {
        // A substring match on any shown text, polled for up to 15 s.
        return Host.runUntil(() -> Host.texts(screen).stream().anyMatch(t -> t.contains(text)), 15000);
    }

    /** The spinner in the filter form's row that the label names. */
    private static Spinner row(Activity filter, String label) {
        // Two parents up from the type spinner is the form's table, whose TableRows each pair a
        // label with a spinner.
        ViewGroup table = (ViewGroup) filter.findViewById(R.id.typeSpinner).getParent().getParent();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                // The label must match exactly; the spinner is the second child of the row.
                if (label.equals(((TextView) row.getChildAt(0)).getText().toString())) return (Spinner) row.getChildAt(1);
            }
        }
        // Fails the test rather than returning null when the form has no such row.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void theChosenSectionOpensAgainOnTheNextStart() throws Exception {
        Activity first = catalogue();
        ((NavigationView) first.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mdocserials, 0);
        assertTrue(shows(first, "Реки Севера"));
        Activity again = catalogue();
        // The message lists every shown text, so a failure shows which section opened instead.
        assertTrue(Host.texts(again).toString(), shows(again, "Реки Севера"));
    }

    @Test
    public void imdbFromSendsTheImdbRating() throws Exception {
        Activity screen = catalogue();
        assertTrue(shows(screen, "Северный ветер"));
        screen.findViewById(R.id.search_view).performClick();
        // The filter screen is started for a result; the request is kept so the result can be sent
        // back for it.
        Intent request = Host.next(screen, 5000);
        Activity filter = Host.open(request);
        // The selections are spinner positions chosen to match the ratings in the comment below.
        row(filter, "Рейтинг IMDb").setSelection(2);
        row(filter, "IMDb от").setSelection(6);
        filter.findViewById(R.id.applyBtn).performClick();
        // Robolectric does not route the result back on its own, so RESULT_OK is delivered to the
        // catalogue for the original request, as the filter screen would on closing.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
        // IMDb 7.0 and up keeps "Северный ветер" (7.4) and drops "Последний рейс" (IMDb 6.9, KP 7.1).
        assertTrue(Host.runUntil(() -> Host.texts(screen).contains("Северный ветер")
                && Host.texts(screen).stream().noneMatch(t -> t.startsWith("Звёздный путь")), 15000));
        // The film with IMDb 6.9 must be gone even though its KP rating is 7.1, which shows the
        // rating is sent as IMDb.
        assertFalse(Host.texts(screen).toString(), Host.texts(screen).contains("Последний рейс"));
    }
}
