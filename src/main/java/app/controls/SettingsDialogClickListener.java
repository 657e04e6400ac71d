/*
 * Handles a click in the player settings list, where values holds one code per row and labels
 * holds the matching row text. Codes −8 to −2 each open or toggle one setting: two audio flags
 * that rebuild the player, an audio boost chooser, a controls timeout chooser, two skip-intro
 * flags and a caption style dialog. Any other negative code opens the delay dialog, and a
 * non-negative code goes with its label to showTrackDialog. Each sub-dialog gets a DismissHandler
 * so the player UI is refreshed when it closes.
 */
package app.controls;

import app.listeners.ConfigurableDialogShowListener;
import app.listeners.DialogButtonsShowListener;
import app.listeners.MenuClickListener;
import app.listeners.OptionClickListener;
import app.listeners.TextRowAdapter;
import app.prefs.ControlsPreferences;
import app.tasks.AdapterRefreshTask;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.text.Cue;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import watch.kino.R;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

    public final TrackSettingsController menu;
    /**
     * labels.get(i) and values.get(i) describe the same row i, so both lists must keep the same
     * length and order.
     */
    public final ArrayList<? extends CharSequence> labels;
    public final ArrayList<Integer> values;
    public final SharedPreferences prefs;
    /**
     * Source of the skip-intro and timeout settings, and of the context whose default preferences
     * are written.
     */
    public final ControlsPreferences store;

    public SettingsDialogClickListener(TrackSettingsController menu, ArrayList<Integer> list, SharedPreferences prefs, ControlsPreferences store, ArrayList<? extends CharSequence> list2) {
        this.menu = menu;
        this.values = list;
        this.prefs = prefs;
        this.store = store;
        this.labels = list2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String[] gainValues;
        TrackSettingsController settingsMenu = menu;
        settingsMenu.getClass();
        SharedPreferences sharedPrefs = prefs;

        // Each branch unboxes values.get(i) for the comparison, so a null entry would throw here.
        if (values.get(i) == -8) {
            // Flips the stored flag (a missing key counts as false), then releases the player and
            // sets it up again so playback is rebuilt after the change.
            sharedPrefs.edit().putBoolean("aac_to_ac3", !sharedPrefs.getBoolean("aac_to_ac3", false)).apply();
            settingsMenu.hostActivity.playbackController.release();
            settingsMenu.hostActivity.playbackController.setupPlayer();

        } else if (values.get(i) == -7) {
            sharedPrefs.edit().putBoolean("aac_stereo", !sharedPrefs.getBoolean("aac_stereo", false)).apply();
            settingsMenu.hostActivity.playbackController.release();
            settingsMenu.hostActivity.playbackController.setupPlayer();

        } else if (values.get(i) == -6) {
            // gainValues goes to MenuClickListener next to the label array, so both arrays are
            // expected to line up by index; getGainIndex supplies the initially checked row.
            gainValues = settingsMenu.activity.getResources().getStringArray(R.array.gain_values);
            AlertDialog gainDialog = new AlertDialog.Builder(settingsMenu.activity)
                    .setTitle(R.string.audio_boost_title)
                    .setSingleChoiceItems(settingsMenu.activity.getResources().getStringArray(R.array.gain_labels)
                            , settingsMenu.getGainIndex(sharedPrefs), new MenuClickListener(settingsMenu, sharedPrefs, gainValues, 2))
                    .create();
            // Kind 4 only refreshes the player UI when the chooser closes.
            gainDialog.setOnDismissListener(new DismissHandler(settingsMenu, 4));
            gainDialog.show();

        } else if (values.get(i) == -5) {
            String string = settingsMenu.activity.getString(R.string.controls_timeout_never);
            // There are nine labels, one per entry of timeoutOptions: a positive option becomes a
            // seconds label, while zero or a negative value uses the never label.
            String[] ss = new String[9];
            for (int index = 0; index < 9; index++)
                ss[index] = ControlsPreferences.timeoutOptions[index] > 0 ? settingsMenu.activity.getString(R.string.controls_timeout_sec, ControlsPreferences.timeoutOptions[index]) : string;

            AlertDialog.Builder dialog2 = new AlertDialog.Builder(settingsMenu.activity).setTitle(R.string.controls_timeout_title);
            // The stored timeout defaults to 3 when it is unset, and its position in
            // timeoutOptions becomes the checked row.
            int state = PreferenceManager.getDefaultSharedPreferences(store.context).getInt("controls_timeout_s", 3);
            // Falls back to the second option when the stored value is not in the list
            int selected = 1;
            for (int index = 0; index < 9; index++) {
                if (ControlsPreferences.timeoutOptions[index] == state) {
                    selected = index;
                    break;
                }
            }
            Dialog timeoutDialog = dialog2.setSingleChoiceItems(ss, selected, new OptionClickListener(settingsMenu, store, 1)).create();
            timeoutDialog.setOnDismissListener(new DismissHandler(settingsMenu, 1));
            timeoutDialog.show();
        } else if (values.get(i) == -4) {
            // Writes the inverse of the value that store reports into the default preferences of
            // store's context; the branch below does the same for the other flag.
            boolean enabled = !store.isSkipIntroButtonEnabled();
            PreferenceManager.getDefaultSharedPreferences(store.context).edit().putBoolean("skip_intro_button", enabled).apply();
        } else if (values.get(i) == -3) {
            boolean enabled = !store.isSkipIntroEnabled();
            PreferenceManager.getDefaultSharedPreferences(store.context).edit().putBoolean("skip_intro", enabled).apply();
        } else if (values.get(i) == -2) {
            // When captions follow the system style, the dialog adds a message saying so, and the
            // flag is also passed to the refresh task.
            boolean systemStyle = PreferenceManager.getDefaultSharedPreferences(settingsMenu.activity)
                    .getBoolean("subtitles_design_by_system", false);
            float density = settingsMenu.activity.getResources().getDisplayMetrics().density;
            // The adapter starts empty. refreshTask.run() is called once before the dialog is
            // built, and the same task is later handed to the show listener.
            TextRowAdapter adapter = new TextRowAdapter(settingsMenu.activity, new ArrayList<>(), density, 1);
            AdapterRefreshTask refreshTask = new AdapterRefreshTask(1, settingsMenu, adapter, systemStyle);
            refreshTask.run();
            List<Cue> preview = settingsMenu.controls.statsHelper.cues;
            if (preview == null || preview.isEmpty()) {
                // Show a sample cue when nothing is on screen
                preview = new ArrayList<>();
                preview.add(new Cue.Builder().setText(settingsMenu.activity.getString(R.string.caption_preview)).build());
            }
            // The preview stays set on the stats helper while the dialog is open; DismissHandler
            // kind 0 clears it again.
            settingsMenu.controls.statsHelper.setPreview(preview);
            AlertDialog.Builder builder = new AlertDialog.Builder(settingsMenu.activity).setTitle(R.string.player_caption_style).setAdapter(adapter, null)
                    .setNeutralButton(R.string.sp_zero, null).setPositiveButton(R.string.dialog_done, null);
            if (systemStyle) {
                builder.setMessage(R.string.caption_system_style);
            }
            AlertDialog styleDialog = builder.create();
            // The dialog and its window are stored on the controller so DismissHandler kind 0 can
            // null them on close.
            settingsMenu.dialog = styleDialog;
            styleDialog.setOnShowListener(new ConfigurableDialogShowListener(settingsMenu, styleDialog, refreshTask, 1));
            styleDialog.setOnDismissListener(new DismissHandler(settingsMenu, 0));
            Window window = styleDialog.getWindow();
            settingsMenu.dialogWindow = window;
            if (window != null) {
                // Placed at the top with dimming cleared, so the content behind stays visible and
                // undimmed.
                window.setGravity(Gravity.TOP);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            styleDialog.show();
            if (window != null) {
                // Sizing runs only after show(), and is skipped when getWindow() returned null.
                settingsMenu.resizeWindow(window);
            }

        } else if (values.get(i) < 0) {
            // Any negative code not matched above lands here, for example −1 or −9. Its three
            // buttons get null listeners, and DialogButtonsShowListener receives the dialog when
            // it is shown.
            AlertDialog delayDialog = new AlertDialog.Builder(settingsMenu.activity).setTitle(R.string.video_delay)
                    .setMessage(settingsMenu.getDelayMessage())
                    .setNegativeButton("\u2212 0,5", null)
                    .setPositiveButton("+ 0,5", null)
                    .setNeutralButton(R.string.sp_zero, null)
                    .create();
            delayDialog.setOnShowListener(new DialogButtonsShowListener(settingsMenu, delayDialog, 1));
            delayDialog.setOnDismissListener(new DismissHandler(settingsMenu, 3));
            delayDialog.show();

        } else {
            // Non-negative codes: the code and its row label go to showTrackDialog.
            settingsMenu.showTrackDialog(values.get(i), labels.get(i));
        }
    }
}
