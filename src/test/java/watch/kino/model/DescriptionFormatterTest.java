/*
 * Feeds DescriptionFormatter a plot containing a danger label span and bold text. format() returns
 * the formatter itself with the label and description fields filled.
 */
package watch.kino.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Info screen: the plot's HTML becomes text, and a danger label is put in front of it. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionFormatterTest {

    @Test
    public void labelGoesInFrontOfThePlainText() {
        MediaItem3 item = new MediaItem3();
        item.setPlot("<span class=\"label label-danger\">New</span> Story <b>here</b>");

        DescriptionFormatter formatter = new DescriptionFormatter(item).format();

        assertEquals("New", formatter.label);
        // Tags are stripped and the label text comes first, followed by a blank line. The space
        // that came before Story in the HTML is kept.
        assertEquals("New\n\n Story here", formatter.description);
    }
}
