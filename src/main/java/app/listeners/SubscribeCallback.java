/*
 * Handles the result of a subscribe-toggle request for one media item on the info screen, and also
 * serves as a confirmation callback. On confirmation it loads the item's details with a follow-up
 * action. A non-null response flips the subscribed flag, schedules a watch-next refresh when the
 * item became unsubscribed, and stores the item as selected. It then updates the subscribe button
 * and mark label. A failure shows an error snackbar. Both outcomes call setSectionEnabled(false).
 */
package app.listeners;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import app.info.action.DetailViewHolder;

import app.info.action.InfoScreenController;

import app.tasks.ListRefreshAction;

import app.tv.WatchNextHelper;

import app.ui.CallbackHandler;

import app.util.DialogCallback;

import app.util.PlaybackUtils;

import app.logging.LogHolder;

import watch.kino.activity.InfoActivity;

import retrofit2.Call;

import retrofit2.Callback;

import retrofit2.Response;

import watch.kino.model.MediaItem3;

import watch.kino.model.ShowState;

import watch.kino.model.WatchingFlagResponse;

public final class SubscribeCallback implements Callback, DialogCallback {
    public final InfoActivity activity;
    public final MediaItem3 item;

    /**
     * The long argument is not stored; this constructor sets the same two fields as the
     * two-argument one.
     */
    public SubscribeCallback(InfoActivity activity, long j, MediaItem3 mediaItem3) {
        this.item = mediaItem3;
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
    }
    @Override
    public void onFailure(Call apiCall, Throwable th) {
        InfoActivity infoActivity = this.activity;
        infoActivity.controller.setSectionEnabled(false);
        th.toString();
        Object[] objArr = new Object[0];
        LogHolder.DebugLog.getClass();
        CallbackHandler.logError(objArr);
        Snackbar.make(infoActivity.controller.activity.findViewById(android.R.id.content), "toggleSubscribed error!", 0).show();
    }
    @Override
    public void onResponse(Call apiCall, Response apiResponse) {
        Object obj = apiResponse.body();
        Objects.toString(obj);
        Object[] objArr = new Object[0];
        System.currentTimeMillis();
        LogHolder.DebugLog.getClass();
        CallbackHandler.logVerbose(objArr);
        WatchingFlagResponse watchingFlagResponse = (WatchingFlagResponse) obj;
        InfoActivity infoActivity = this.activity;
        // Retrofit gives a null body for non-success responses, so those leave the flag and the UI
        // untouched.
        if (watchingFlagResponse != null) {
            MediaItem3 mediaItem3 = this.item;
            // The flag is toggled locally rather than read from the response, so one call means
            // exactly one flip.
            mediaItem3.setSubscribed(!mediaItem3.isSubscribed());
            if (!mediaItem3.isSubscribed()) {
                WatchNextHelper.scheduleWatchNextRefresh(infoActivity, mediaItem3.getId());
            }
            ((ShowState) infoActivity.settings.showState).setSelectedItem(mediaItem3);
            boolean isSubscribed = mediaItem3.isSubscribed();
            InfoScreenController infoScreenController = infoActivity.controller;
            DetailViewHolder detailViewHolder = infoScreenController.views;
            View view = detailViewHolder.buttonSubscribe;
            // A MaterialButton shows the state as checked, any other view as selected, and a
            // missing button is skipped.
            if (view instanceof MaterialButton) {
                ((MaterialButton) view).setChecked(isSubscribed);
            } else if (view != null) {
                view.setSelected(isSubscribed);
            }
            infoScreenController.setMarkLabel(isSubscribed);
        }
        infoActivity.controller.setSectionEnabled(false);
    }

    @Override
    public void onConfirmed() {
        MediaItem3 mediaItem3 = this.item;
        // Passes this callback and the item to the follow-up action run after the details load.
        PlaybackUtils.loadItemDetails(mediaItem3, new ListRefreshAction(this, mediaItem3, 3));
    }

    public SubscribeCallback(InfoActivity activity, MediaItem3 mediaItem3) {
        this.activity = activity;
        this.item = mediaItem3;
    }
}
