/*
 * Handles item clicks in one of several ways, chosen by mode, with target and data cast to the
 * types that mode expects. Mode 0 toggles the selection flag of a comment and refreshes the
 * comment list. Modes 1 and 2 advance one subtitle appearance option, stored in the
 * "subtitle_appearance" preferences, to its next value and then run a redraw task; the only
 * difference is whether the context comes from the legacy player or from the track settings
 * controller. Other modes flip one flag in a boolean array and pass the number of set flags to the
 * download dialog's button.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import app.controls.TrackSettingsController;
import app.tasks.AdapterRefreshTask;
import app.kino.ui.CommentAdapter;
import app.options.OptionSpec;
import app.util.DownloadHelper2;
import app.video.EventTask;

import watch.kino.activity.CommentsActivity;
import watch.kino.activity.LegacyPlayerActivity;
import watch.kino.model.Comment;
import watch.kino.player.CaptionSettings;

public final class ItemClickHandler2 implements AdapterView.OnItemClickListener {

    public final int mode;

    public final Object target;

    /**
     * The type of data depends on the mode: CommentAdapter, EventTask, AdapterRefreshTask or
     * AlertDialog.
     */
    public final Object data;

    public ItemClickHandler2(Object target, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                final CommentsActivity commentsActivity = (CommentsActivity) target;
                // A position past the end of the comment list is ignored instead of indexing out
                // of bounds.
                if (position < commentsActivity.comments.size()) {
                    ((Comment) commentsActivity.comments.get(position)).setSelected(!((Comment) commentsActivity.comments.get(position)).getSelected());
                    ((CommentAdapter) data).notifyDataSetChanged();
                }
                break;
            case 1:
                // Cycle the tapped subtitle option to its next value
                final LegacyPlayerActivity playerActivity = (LegacyPlayerActivity) target;
                final OptionSpec spec = CaptionSettings.options[position];
                final SharedPreferences sharedPreferences = playerActivity.getApplicationContext().getSharedPreferences("subtitle_appearance", Context.MODE_PRIVATE);
                // The new index wraps modulo the number of labels, so with three labels index 2
                // becomes (2 + 1) % 3 = 0. apply() updates the in-memory preferences at once, so
                // the task run next already sees the new value.
                sharedPreferences
                        .edit()
                        .putInt(
                                (String) spec.key,
                                (CaptionSettings.readOptionIndex(playerActivity, spec) + 1) % ((String[]) spec.labels).length)
                        .apply();
                ((EventTask) data).run();
                break;
            case 2:
                // Same cycling as mode 1, but the context comes from the controller's activity and
                // the refresh is done by an AdapterRefreshTask.
                final TrackSettingsController settingsController = (TrackSettingsController) target;
                final OptionSpec spec_ = CaptionSettings.options[position];
                final SharedPreferences sharedPreferences_ = settingsController.activity.getApplicationContext().getSharedPreferences("subtitle_appearance", Context.MODE_PRIVATE);
                sharedPreferences_
                        .edit()
                        .putInt(
                                (String) spec_.key,
                                (CaptionSettings.readOptionIndex(settingsController.activity, spec_) + 1) % ((String[]) spec_.labels).length)
                        .apply();
                ((AdapterRefreshTask) data).run();
                break;
            default:
                boolean[] state = (boolean[]) target;
                state[position] = !state[position];
                // All flags are counted again after each toggle, so [true, false, true] gives 2
                // and the button reflects the whole selection.
                int selected = 0;
                for (boolean value : state) {
                    if (value) {
                        selected++;
                    }
                }
                DownloadHelper2.updateDownloadButton(selected, (AlertDialog) data);
                break;
        }
    }
}
