/*
 * Handles the confirm click of a download track dialog. It reads the chosen video tier, audio
 * track and subtitle from one-element index arrays shared by reference, so changes made before the
 * click are seen. It saves the choices to the private download_track_preferences store, then
 * starts the download through DownloadDialogUtils.startDownloadWithTracks with the same
 * selections.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.media3.exoplayer.offline.DownloadHelper;

import java.util.ArrayList;

import watch.kino.player.TrackNameFormatter;

public final class DownloadDialogListener implements DialogInterface.OnClickListener {
    /**
     * Single-slot holder for the chosen tier index; -1 means no video tier was picked.
     */
    public final int[] tierIndexes;
    public final ArrayList tiers;
    public final ArrayList audioTracks;
    public final int[] audioIndexes;
    public final Activity activity;
    public final ArrayList subtitleTracks;
    public final int[] subtitleIndexes;
    public final TrackNameFormatter player;
    public final DownloadHelper downloadHelper;
    public final String url;
    public final String title;
    public final String quality;
    public final String posterUrl;
    public final String seriesTitle;
    public final int videoRendererIndex;
    public final int audioRendererIndex;
    public final int textRendererIndex;
    public final DownloadChoiceListener callback;

    public DownloadDialogListener(int[] tierIndexes, ArrayList tiers, ArrayList audioTracks, int[] audioIndexes, Activity activity, ArrayList subtitleTracks, int[] subtitleIndexes, TrackNameFormatter player, DownloadHelper downloadHelper, String url, String title, String quality, String posterUrl, String seriesTitle, int videoRendererIndex, int audioRendererIndex, int textRendererIndex, DownloadChoiceListener callback) {
        this.tierIndexes = tierIndexes;
        this.tiers = tiers;
        this.audioTracks = audioTracks;
        this.audioIndexes = audioIndexes;
        this.activity = activity;
        this.subtitleTracks = subtitleTracks;
        this.subtitleIndexes = subtitleIndexes;
        this.player = player;
        this.downloadHelper = downloadHelper;
        this.url = url;
        this.title = title;
        this.quality = quality;
        this.posterUrl = posterUrl;
        this.seriesTitle = seriesTitle;
        this.videoRendererIndex = videoRendererIndex;
        this.audioRendererIndex = audioRendererIndex;
        this.textRendererIndex = textRendererIndex;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A tier index of -1 yields a null tier, which skips saving video_tier and is passed on to
        // the download as null.
        VideoTrack tier = this.tierIndexes[0] == -1 ? null : (VideoTrack) this.tiers.get(this.tierIndexes[0]);
        ArrayList arrayList = this.audioTracks;
        // With no audio tracks the index is forced to -1 whatever audioIndexes holds, so no name
        // is looked up and -1 reaches the download call.
        int selectedAudio = arrayList.isEmpty() ? -1 : this.audioIndexes[0];
        int selectedSubtitle = this.subtitleIndexes[0];

        android.app.Activity act = this.activity;
        if (tier != null) {
            act.getApplicationContext().getSharedPreferences("download_track_preferences", 0)
                    .edit().putInt("video_tier", this.tierIndexes[0]).apply();
        }
        watch.kino.player.TrackNameFormatter fmt = this.player;
        String audioName = selectedAudio != -1
                ? fmt.getTrackName(((TrackOption) arrayList.get(selectedAudio)).format)
                : null;
        // audio_name is written even when null, because putString with a null value removes the
        // key in SharedPreferences.
        act.getApplicationContext().getSharedPreferences("download_track_preferences", 0)
                .edit().putString("audio_name", audioName).apply();
        ArrayList subs = this.subtitleTracks;
        String subtitleName = selectedSubtitle != -1
                ? fmt.getTrackName(((TrackOption) subs.get(selectedSubtitle)).format)
                : null;
        SharedPreferences.Editor editor =
                act.getApplicationContext().getSharedPreferences("download_track_preferences", 0).edit();
        // The subtitle name is removed explicitly when none is chosen, which clears a name saved
        // by an earlier download.
        if (subtitleName != null) editor.putString("subtitle_name", subtitleName);
        else editor.remove("subtitle_name");
        editor.apply();
        // Read again from the shared array instead of reusing selectedSubtitle; both hold the same
        // value, since nothing in between changes it.
        int useSubtitle = this.subtitleIndexes[0];
        DownloadChoiceListener choiceListener = this.callback;
        // Each preferences edit is applied asynchronously, so the download starts without waiting
        // for them to reach disk.
        DownloadDialogUtils.startDownloadWithTracks(act, this.downloadHelper,
                this.url, this.title, this.quality, this.posterUrl, this.seriesTitle,
                this.videoRendererIndex, tier, this.audioRendererIndex, arrayList,
                selectedAudio, this.textRendererIndex, subs, useSubtitle, choiceListener);
    }
}
