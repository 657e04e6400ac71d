/*
 * Holds only the EpisodeActivity and works through its fields: onRefresh calls playbackController,
 * and onFinished replaces the activity's pendingCall with a new details request handled by
 * EpisodeDetailsCallback.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.refresh.RefreshCallback;
import watch.kino.activity.EpisodeActivity;
import retrofit2.Call;

/**
 * Pull-to-refresh reloads the streams. onFinished separately re-requests the show details.
 */
public final class EpisodeRefreshListener implements SwipeRefreshLayout.OnRefreshListener, RefreshCallback {
	public final EpisodeActivity activity;

	public EpisodeRefreshListener(EpisodeActivity episodeActivity) {
		this.activity = episodeActivity;
	}

	@Override
	public void onFinished(boolean refreshing) {
		EpisodeActivity episodeActivity = this.activity;
		int defaultSelection = EpisodeActivity.DEFAULT_SELECTION;
		if (!episodeActivity.isFinishing() && !episodeActivity.isDestroyed()) {
			Call apiCall = episodeActivity.pendingCall;
			// The old request is cancelled before it is replaced, so EpisodeDetailsCallback drops
			// any late answer from it, since it checks both isCanceled and identity with
			// pendingCall.
			if (apiCall != null) {
				apiCall.cancel();
			}
			episodeActivity.pendingCall = episodeActivity.api.getItemDetails(episodeActivity.show.getId());
			episodeActivity.pendingCall.enqueue(new EpisodeDetailsCallback(episodeActivity));
			return;
		}
	}

	public final void onRefresh() {
		this.activity.playbackController.loadStreams();
	}
}
