/*
 * Finishes the setup of a list dialog once it appears: list rows go to an ItemClickHandler2 and
 * the neutral button to a ViewActionClickListener, both built with the same target and task. The
 * kind picks the mode pair, 1 and 3 for the player activity with an EventTask, or 2 and 16 for the
 * track settings controller with an AdapterRefreshTask. The wiring is done in onShow because the
 * dialog's list and buttons are available once it has been shown.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.controls.TrackSettingsController;
import app.tasks.AdapterRefreshTask;
import app.video.EventTask;
import watch.kino.activity.LegacyPlayerActivity;

/**
 * Kind 0 expects a LegacyPlayerActivity target and an EventTask action. Any other kind expects a
 * TrackSettingsController and a AdapterRefreshTask, and a mismatch throws ClassCastException.
 */
public final class ConfigurableDialogShowListener implements DialogInterface.OnShowListener {
public final int kind;
public final Object target;
public final AlertDialog dialog;
public final Runnable action;
public ConfigurableDialogShowListener(Object target, AlertDialog dialog, Runnable action, int kind){
    this.kind=kind;
    this.target=target;
    this.dialog=dialog;
    this.action=action;
}
@Override
public final void onShow(DialogInterface dialogInterface) {
    EventTask eventTask;
    AdapterRefreshTask picker;
    switch (kind) {
        case 0-> {
            LegacyPlayerActivity a= (LegacyPlayerActivity) this.target;
            AlertDialog dialog = this.dialog;
            eventTask = (EventTask) this.action;

            ListView listView = dialog.getListView();
            // Both listeners receive the same EventTask instance, so row clicks and the neutral
            // button drive one task object.
            AdapterView.OnItemClickListener listener = new ItemClickHandler2(a, eventTask, 1);
            listView.setOnItemClickListener(listener);

            // -3 is DialogInterface.BUTTON_NEUTRAL; a View listener set straight on the Button
            // replaces the dialog's own handler, so pressing it no longer dismisses the dialog by
            // itself.
            Button neutralButton = this.dialog.getButton(-3);
            OnClickListener clickListener = new ViewActionClickListener(a, eventTask, 3);
            neutralButton.setOnClickListener(clickListener);
            return;
        }
        default-> {
        TrackSettingsController a = (TrackSettingsController) this.target;
        AlertDialog dialog = this.dialog;
            picker = (AdapterRefreshTask) this.action;

        ListView listView = dialog.getListView();
        AdapterView.OnItemClickListener listener = new ItemClickHandler2(a, picker, 2);
        listView.setOnItemClickListener(listener);

        Button neutralButton = this.dialog.getButton(-3);
        OnClickListener clickListener = new ViewActionClickListener(a, picker, 16);
        neutralButton.setOnClickListener(clickListener);
        }
    }
}
}
