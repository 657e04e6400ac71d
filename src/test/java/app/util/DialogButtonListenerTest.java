/*
 * Shows a real AlertDialog under Robolectric and fires three DialogButtonListener clicks that
 * share one DialogActionGuard: two with choice 0 and one with choice 1. The callback counts
 * confirms and cancels in an int array, because the anonymous class cannot change a local int.
 * Only the first click reaches the callback, and the dialog ends up dismissed.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.DialogActionGuard;

/** Confirm dialogs: a double click on the buttons runs only the first choice, once. */
@RunWith(RobolectricTestRunner.class)
public class DialogButtonListenerTest {

    @Test
    public void onlyFirstButtonClickRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ContextThemeWrapper is there because AppCompat's AlertDialog needs an AppCompat
        // theme when it is created.
        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light)).setMessage("?").create();
        dialog.show();
        int[] calls = new int[2];
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirmed() {
                calls[0]++;
            }

            @Override
            public void onCancelled() {
                calls[1]++;
            }
        };
        DialogActionGuard guard = new DialogActionGuard();

        // Each click uses a new listener object, so the only thing that carries the first click
        // over to the later ones is the shared guard.
        new DialogButtonListener(guard, dialog, callback, 0).onClick(null);
        new DialogButtonListener(guard, dialog, callback, 0).onClick(null);
        new DialogButtonListener(guard, dialog, callback, 1).onClick(null);

        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        assertEquals(false, dialog.isShowing());
    }
}
