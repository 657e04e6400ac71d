/*
 * Reacts to a boolean result on behalf of an InfoActivity, taking one of two branches fixed by the
 * kind given at construction. Kind 0 moves focus on the detail screen, but only when its root view
 * exists and is visible. Any other kind rebuilds the playback settings for the loaded content item
 * and stores them on the show state. That branch is skipped while the activity is finishing or
 * when no content is loaded. Neither branch reads the boolean argument.
 */
package app.listeners;

import android.view.View;

import app.info.action.DetailViewHolder;

import app.info.action.InfoFocusRunnable;

import app.info.action.InfoScreenController;

import content.ContentState;

import app.callbacks.BooleanCallback;

import watch.kino.activity.InfoActivity;

import watch.kino.api2.PlaybackSettings;

import watch.kino.model.MediaItem3;

import watch.kino.model.PlayerSettings;

import watch.kino.model.ShowState;

public final class InfoCallback implements BooleanCallback {
    /**
     * Selects the branch in onResult: 0 for the focus task, any other value for the settings
     * rebuild.
     */
    public final int kind;

    public InfoCallback(InfoActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public void onResult(boolean z) {
        InfoActivity infoActivity = this.activity;
        switch (this.kind) {
            case 0:
                InfoScreenController infoScreenController = infoActivity.controller;
                DetailViewHolder detailViewHolder = infoScreenController.views;
                View view = detailViewHolder.root;
                // A visibility of 0 is View.VISIBLE; posting the runnable to the root queues it on
                // the UI thread instead of running it inside this callback.
                if (view != null && view.getVisibility() == 0) {
                    detailViewHolder.root.post(new InfoFocusRunnable(infoScreenController, 0));
                    return;
                }
                return;
            default:
                int defaultState = InfoActivity.DEFAULT_STATE;
                // A finishing activity is left alone, so no settings are written into state that
                // is being torn down.
                if (!infoActivity.isFinishing()) {
                    PlaybackSettings infoModel = infoActivity.settings;
                    ContentState contentState = (ContentState) infoModel.content;
                    if (contentState != null) {
                        MediaItem3 mediaItem3 = (MediaItem3) contentState.item;
                        // The three -1 values and the null are passed to buildPlaybackInfo
                        // unchanged, and its result replaces the show state's settings.
                        PlayerSettings buildPlaybackInfo = ((ShowState) infoModel.showState).buildPlaybackInfo(mediaItem3, -1, -1, -1, null);
                        ((ShowState) infoModel.showState).setSettings(buildPlaybackInfo);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public final InfoActivity activity;
}
