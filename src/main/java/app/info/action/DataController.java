/*
 * Groups what the Info screen's list-filling code needs in one place: the activity under three
 * types, the playback settings, the view holder, the refresher and the action buttons. Every field
 * is final and is set in the constructor.
 */
package app.info.action;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import watch.kino.activity.InfoActivity;
import watch.kino.api2.PlaybackSettings;

/**
 * The Info screen's lower lists: similar items, the collections (chips, or one "more" button in
 * the compact layout) and the comments block. The replies fill them through these fields.
 */
public final class DataController {

    public final InfoActivity infoActivity;
    public final AppCompatActivity activity;
    public final Context context;
    public final PlaybackSettings settings;
    public final DetailViewHolder views;
    public final InfoActivity refresher;
    /**
     * The buttons StateHolder dims while a saved offline copy is shown (InfoActivity.actionPanel).
     */
    public final ui.ActionButtons o = new ui.ActionButtons();

    public DataController(InfoActivity infoActivity, PlaybackSettings settings, DetailViewHolder views, InfoActivity refresher) {
        this.infoActivity = infoActivity;
        // The same InfoActivity is stored as infoActivity, activity and context, so code needing
        // any of those types reads a field without a cast.
        this.activity = infoActivity;
        this.context = infoActivity;
        this.settings = settings;
        this.views = views;
        // refresher is a separate parameter, so it need not be the same InfoActivity as the one
        // held above.
        this.refresher = refresher;
    }
}
