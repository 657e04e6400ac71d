/*
 * Handles the server's answer to a vote request started by VotePresenter.submitVote. Answers for
 * calls that are no longer the presenter's current voteCall are ignored. For the current call it
 * applies the returned rating data to the video, records a confirmed vote in the presenter's state
 * and preferences, restyles the buttons and shows a toast.
 */
package app.util;

import androidx.annotation.NonNull;

import watch.kino.R;
import watch.kino.model.MediaItem3;
import watch.kino.model.VoteSummary;

public final class VoteCallback implements retrofit2.Callback {
    public final VotePresenter presenter;
    public final MediaItem3 video;
    public final int voteValue;
    public final String userName, prefKey;
    public final Runnable onSuccess;

    public VoteCallback(
        VotePresenter presenter,
        MediaItem3 video,
        int voteValue,
        String userName,
        String prefKey,
        Runnable onSuccess) {
        this.presenter = presenter;
        this.video = video;
        this.voteValue = voteValue;
        this.userName = userName;
        this.prefKey = prefKey;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onResponse(@NonNull retrofit2.Call call, @NonNull retrofit2.Response r) {
        // bindVideo replaces or clears voteCall when the video changes, so a late answer for an
        // earlier call is dropped here and the current state is left alone.
        if(presenter.voteCall != call) return;

        // Cleared before the lifecycle checks, so a detached or finishing screen is not left
        // holding a pending call.
        presenter.voteCall = null;
        if(presenter.detached
        || presenter.activity.isFinishing()
        || presenter.activity.isDestroyed()) return;

        final VoteSummary stats = (VoteSummary) r.body();
        // If r.raw().isSuccessful() is false, or the body or its voted flag is missing, the buttons are restored
        // and the server error toast is shown.
        if(!r.raw().isSuccessful() || stats == null || stats.voted == null) {
            presenter.updateButtons();
            presenter.showToast(R.string.server_is_not_available);
            return;
        }

        if(stats.rating != null) video.setRating(stats.rating);
        if(stats.total != null) video.setRatingVotes(stats.total);
        AppUtils.cacheItemImages(presenter.activity.getApplicationContext(), video);

        if(Boolean.TRUE.equals(stats.voted)) {
            // The request sends 1 for a like and 0 for a dislike; any value other than 1 is stored
            // as -1.
            presenter.vote = voteValue != 1 ? -1 : 1;
            // Votes by a user with an empty name are kept in memory only; bindVideo also never
            // reads stored votes for an empty user name.
            if(!userName.isEmpty())
            presenter.prefs.edit().putInt(prefKey, presenter.vote).apply();
        }

        presenter.updateButtons();
        onSuccess.run();
        presenter.showToast(
            Boolean.TRUE.equals(stats.voted)
                ?   R.string.vote_recorded
                :   R.string.vote_cancelled);
    }

    @Override
    public void onFailure(@NonNull retrofit2.Call call, @NonNull Throwable error) {
        // Same staleness check as in onResponse, so only the current call clears voteCall.
        if(presenter.voteCall != call) return;

        presenter.voteCall = null;
        // A cancelled call clears voteCall but shows no error toast.
        if(presenter.detached || call.isCanceled() || presenter.activity.isFinishing()) return;

        presenter.updateButtons();
        presenter.showToast(R.string.server_is_not_available);
    }

}
