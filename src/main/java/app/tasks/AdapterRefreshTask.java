/*
 * Refills the caption-style list from the stored choices and refreshes the preview style unless
 * the system style is chosen. It then resizes the dialog window if one is open. It touches the
 * adapter and window, so run it on the main thread.
 */
package app.tasks;

import android.view.Window;

import app.controls.TrackSettingsController;
import app.listeners.TextRowAdapter;
import app.options.OptionSpec;
import watch.kino.player.CaptionSettings;

/**
 * Rebuilds the eight subtitle-style rows from the stored choices (kind 1), then applies the style
 * to the preview unless the system caption style is in use, and lays the dialog out again.
 */
public final class AdapterRefreshTask implements Runnable {
    public final int kind;
    public final TrackSettingsController controller;
    public final TextRowAdapter adapter;
    public final boolean systemStyle;

    public AdapterRefreshTask(int kind, TrackSettingsController controller, TextRowAdapter adapter, boolean systemStyle) {
        this.kind = kind;
        this.controller = controller;
        this.adapter = adapter;
        this.systemStyle = systemStyle;
    }

    @Override
    public void run() {
        // Cleared first, so repeated runs do not append a second set of rows.
        adapter.clear();
        for (OptionSpec option : CaptionSettings.options) {
            // Each row reads "title: label", the label picked by the stored index; e.g. a stored
            // index of 2 shows labels[2].
            adapter.add(controller.activity.getString(option.titleRes) + ": "
                    + option.labels[CaptionSettings.readOptionIndex(controller.activity, option)]);
        }
        adapter.notifyDataSetChanged();
        if (!systemStyle) {
            // Skipped when the system style is used, leaving the preview as it is.
            CaptionSettings.applyCaptionStyle(controller.activity, controller.controls.statsHelper);
        }
        Window window = controller.dialogWindow;
        if (window != null) {
            // Resized after the rows change, so the window's size follows the new contents.
            controller.resizeWindow(window);
        }
    }
}
