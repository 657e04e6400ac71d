/*
 * Queries VideoProvider's search-suggestion URI for a word and checks that both title forms of
 * item 101 come back. Column 1 is read as the title and column 16 as the item id, joined with '|'.
 * That way the assertion and its failure message both show the pairs.
 */
package watch.kino.start;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import watch.kino.data.VideoProvider;

/** Global search asks VideoProvider for suggestions; it answers with the server's matching items. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.provider_sandbox")
public class VideoProviderTest {

    @Test
    public void searchSuggestionsAreTheServersItems() throws Exception {
        Host.signIn();
        // Registered under watch.kino, so the content URI below resolves to this provider.
        Robolectric.setupContentProvider(VideoProvider.class, "watch.kino");
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://watch.kino/search_suggest_query"), null, null, new String[]{"ветер"}, null)) {
            while (c.moveToNext()) rows.add(c.getString(1) + "|" + c.getString(16));
        }
        assertTrue(rows.toString(), rows.contains("Северный ветер|101") && rows.contains("North Wind|101"));
    }
}
