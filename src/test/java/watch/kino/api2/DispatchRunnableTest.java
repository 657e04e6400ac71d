/*
 * Lays out a container 1000 px tall and a header 300 px tall by hand, then runs DispatchRunnable
 * with kind 8. It checks that the third view's height is set to 1000 minus 300, which is 700.
 */
package watch.kino.api2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info screen's layout pass (kind 8): the third view takes the height the header leaves. */
@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {

    @Test
    public void thirdViewTakesLeftoverHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View container = new View(activity);
        View header = new View(activity);
        View rest = new View(activity);
        // The third view gets layout params up front, so there is a height to change and read
        // back; the starting value of 50 differs from the expected 700.
        rest.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        container.layout(0, 0, 100, 1000);
        header.layout(0, 0, 100, 300);
        new DispatchRunnable(container, header, rest, 8).run();
        assertEquals(700, rest.getLayoutParams().height);
    }
}
