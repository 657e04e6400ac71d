/*
 * Walks the app's start path and prints it: first the server address, then each screen the launch
 * leads to with every text it shows. The walk follows Host.next until no further screen starts
 * within 15 s or one fails to open. It only runs when LaunchActivity is in the build. When the
 * activation screen comes up, its code is confirmed on the site so the path can go on.
 */
package watch.kino.start;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start (README "Commands"; left out of the plain test run): the stand-in catalogue
 * server, then LaunchActivity as the launcher starts it, each screen it leads to and what that screen
 * shows. The activation code is confirmed at the address the screen shows, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "watch.kino.start.own_sandbox", shadows = HostPaint.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in catalogue server (stubs/server): " + Host.server());
        if (!Host.inBuild(Host.LAUNCH)) {
            System.out.println("LaunchActivity is not in the build yet (build/sources/*.txt).");
            return;
        }
        Activity screen = Host.launch();
        while (true) {
            show(screen);
            if (screen.getClass().getName().equals(Host.ACTIVATE)) {
                System.out.println("Confirming on the site: " + Host.confirmShownCode(screen));
            }
            // Null means no next activity started within 15 s, which ends the walk.
            Intent next = Host.next(screen, 15000);
            if (next == null) {
                break;
            }
            try {
                // A screen that throws while opening is reported and ends the walk rather than
                // failing the run.
                screen = Host.open(next);
            } catch (RuntimeException e) {
                System.out.println("== " + next.getComponent().getShortClassName() + " failed to open: " + e);
                break;
            }
        }
    }

    private static void show(Activity screen) {
        if (screen.getClass().getName().equals(Host.ACTIVATE)) {
            // Waits up to 30 s for the activation code view to be non-empty. The result is
            // ignored, so the screen is printed even if no code appears.
            Host.runUntil(() -> !Host.text(screen, watch.kino.R.id.activate_code).isEmpty(), 30000);
        }
        Host.settle(screen, 15000);
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen)) {
            System.out.println("   " + text);
        }
    }
}
