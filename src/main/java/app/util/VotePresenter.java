/*
 * Keeps the like and dislike state for the video shown in an InfoActivity and drives the vote
 * request. bindVideo loads the stored vote for the current user and video. submitVote sends a
 * request whose VoteCallback writes the result back into vote and voteCall. updateButtons restyles
 * both buttons from those two fields after each change.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.InfoActivity;
import watch.kino.model.MediaItem3;

public final class VotePresenter
{
    public  final   InfoActivity            activity;
    public  final   SharedPreferences       prefs;
    /**
     * currentKey has the form userName:videoId and is also the key in the confirmed_video_votes
     * preferences.
     */
    public          String                  currentKey, currentUser;
    public          AlertDialog             dialog;
    public          boolean                 detached;

    /**
     * 1 for a like, -1 for a dislike, 0 for no vote.
     */
    public          int                     vote;
    /**
     * Non-null while a request is in flight; VoteCallback compares against it to drop stale
     * answers.
     */
    public          retrofit2.Call          voteCall;

    public VotePresenter(InfoActivity activity)
    {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("confirmed_video_votes", Context.MODE_PRIVATE);
    }

    public void    bindVideo(MediaItem3 video)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        final String userName = settings.getString("user_name", "");
        final String key = userName + ":" + video.getId();
        // The same user and video means the state is already loaded, so a pending request is kept.
        if(key.equals(currentKey)) return;

        if(voteCall != null) {
            voteCall.cancel();
            voteCall = null;
        }
        if(dialog != null) dialog.dismiss();

        currentKey = key;
        currentUser = userName;
        vote = userName.isEmpty() ? 0 : prefs.getInt(key, 0);
        // Stored values other than 1 or -1 count as no vote, and an empty user name always starts
        // at 0.
        if(vote != 1 && vote != -1) vote = 0;
        updateButtons();
    }

    public void    showToast(int id) {
        Toast.makeText(activity, id, Toast.LENGTH_LONG).show();
    }

    public void updateButtons()
    {
        final AppCompatActivity activity = this.activity;
        styleButton(activity.findViewById(R.id.like), true);
        styleButton(activity.findViewById(R.id.dislike), false);
    }

    public void    styleButton(View button, boolean positive)
    {
        final Context context = this.activity;

        // Vote buttons are shown only on television devices.
        if(!AppUtils.isTelevision(context)) {
            button.setVisibility(View.GONE);
            return;
        }

        final boolean pressed = vote == (positive ? 1 : -1);
        button.setSelected(pressed);
        // Example: with vote 1 the like button is visible, selected and disabled and the dislike
        // button is gone; with vote 0 both are visible and enabled, unless a request is pending,
        // in which case they are dimmed to half alpha and disabled.
        button.setVisibility(vote == 0 || pressed ? View.VISIBLE : View.GONE);
        button.setEnabled(vote == 0 && voteCall == null);
        button.setAlpha(voteCall == null ? 1.0f : 0.5f);

        String description = context.getString(positive ? R.string.like_button : R.string.dislike_button);
        if(pressed)
        description += ". " + context.getString(R.string.vote_pressed);
        button.setContentDescription(description);

        final ColorStateList tint;
        if(pressed)
        tint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.vote_pressed));
        else
        tint = AppCompatResources.getColorStateList(
            context,
            button instanceof ImageView ? R.color.button_ripple : R.color.button_icon);

        if(button instanceof ImageView)
        ImageViewCompat.setImageTintList((ImageView) button, tint);

        if(button instanceof MaterialButton) {
            MaterialButton mb = (MaterialButton) button;
            mb.setIconTint(tint);
            // A pressed MaterialButton shows only its icon.
            mb.setText(pressed ? "" : description);
        }
    }

    public void submitVote(MediaItem3 video, boolean like, Runnable voted) {
        if(detached || video.getId() == null || video.getId() <= 0) return;

        // Binding first cancels any request made for a different user or video and reloads the
        // stored vote, so the checks below apply to this video and user.
        bindVideo(video);
        if(vote != 0) {
            showToast(R.string.vote_pressed);
            return;
        }
        if(voteCall != null) {
            showToast(R.string.voting_in_progress);
            return;
        }

        // Сокращения
        final String                key = currentKey;
        final String                userName = currentUser;

        // Запрос голоса
        voteCall = App.getApiService().vote(video.getId(), (like) ? +1 : 0);

        // Ответ
        updateButtons();
        voteCall.enqueue(new VoteCallback(this, video, (like) ? +1 : 0, userName, key, voted));
    }
}
