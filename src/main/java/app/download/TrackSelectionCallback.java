/*
 * Takes the result of preparing a DownloadHelper and turns its track info into a download.
 * onPrepared finds the first video, audio and text renderers, keeps one video track per
 * resolution, and keeps only subtitles that have a label or language. It then starts the download
 * at once, starts it with choices restored from the download_track_preferences store, or shows a
 * dialog whose positive button carries the selections onward. onPrepareError falls back to
 * starting the download without stream keys, and both callbacks dismiss the progress dialog.
 */
package app.download;

import static app.download.DownloadDialogUtils.addSectionHeader;
import static app.download.DownloadDialogUtils.createTrackItem;
import static app.download.DownloadDialogUtils.describeFormat;
import static app.download.DownloadDialogUtils.dismissSafely;
import static app.download.DownloadDialogUtils.getTrackOptions;
import static app.download.DownloadDialogUtils.indexOfTrackByName;
import static app.download.DownloadDialogUtils.startDownloadWithTracks;

import app.listeners.ViewActionClickListener;
import app.util.DownloadStarter;
import watch.kino.R;
import watch.kino.player.TrackNameFormatter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The fields copy the arguments of prepareDownload so they are at hand when the helper calls back.
 */
public final class TrackSelectionCallback implements DownloadHelper.Callback {
    public final Activity activity;
    public final ProgressDialog progressDialog;
    public final String url;
    public final String title;
    public final String downloadId;
    public final String posterUrl;
    public final String thumbnailUrl;
    public final DownloadChoiceListener listener;
    /**
     * When true and there is something to choose, the dialog is skipped and the saved or default
     * choices are used directly.
     */
    public final boolean useSavedTracks;

    public TrackSelectionCallback(
            Activity activity,
            ProgressDialog progressDialog,
            String url,
            String title,
            String downloadId,
            String posterUrl,
            String thumbnailUrl,
            DownloadChoiceListener listener,
            boolean useSavedTracks
    ) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.url = url;
        this.title = title;
        this.downloadId = downloadId;
        this.posterUrl = posterUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.listener = listener;
        this.useSavedTracks = useSavedTracks;
    }

    @Override
    public void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) {
        // If the activity is closing, the helper is released and nothing is started or reported to
        // the listener.
        if (activity.isFinishing()) {
            dismissSafely(progressDialog);
            helper.release();
            return;
        }

        // The progress dialog is dismissed before any outcome, including the direct-start paths.
        dismissSafely(progressDialog);

        // Get track info for the first period
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(0);

        // Find renderer indices for video, audio, and text
        int videoRendererIndex = -1;
        int audioRendererIndex = -1;
        int textRendererIndex = -1;

        // Only the first renderer of each type is kept; later renderers of the same type are
        // ignored.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int rendererType = mappedTrackInfo.getRendererType(i);
            if (rendererType == C.TRACK_TYPE_VIDEO && videoRendererIndex == -1) {
                videoRendererIndex = i;
            } else if (rendererType == C.TRACK_TYPE_AUDIO && audioRendererIndex == -1) {
                audioRendererIndex = i;
            } else if (rendererType == C.TRACK_TYPE_TEXT && textRendererIndex == -1) {
                textRendererIndex = i;
            }
        }

        // Collect video tracks with resolution and bitrate info
        ArrayList<VideoTrack> videoVariants = new ArrayList<>();
        if (videoRendererIndex != -1) {
            TrackGroupArray videoGroups = mappedTrackInfo.getTrackGroups(videoRendererIndex);
            for (int groupIndex = 0; groupIndex < videoGroups.length; groupIndex++) {
                TrackGroup group = videoGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format format = group.getFormat(trackIndex);
                    // Trick-play tracks are skipped so they never appear as a quality choice.
                    if ((format.roleFlags & C.ROLE_FLAG_TRICK_PLAY) != 0) {
                        continue;
                    }

                    // Tracks are merged by resolution: a later track with the same positive width
                    // and height replaces the kept one only if its bitrate is higher. With
                    // 1920×1080 at 5 and 8 Mbps, the 8 Mbps track remains, while tracks of width 0
                    // never merge and each gets its own entry.
                    VideoTrack existing = null;
                    for (VideoTrack variant : videoVariants) {
                        if (variant.format.width == format.width
                                && variant.format.height == format.height
                                && format.width > 0) {
                            existing = variant;
                            break;
                        }
                    }

                    if (existing == null) {
                        // New resolutions are appended in the order they are met, which is the
                        // order of the video items in the dialog and the index space of the saved
                        // video tier.
                        videoVariants.add(new VideoTrack(groupIndex, trackIndex, format));
                    } else if (format.bitrate > existing.format.bitrate) {
                        // Replacing in place keeps the entry where that resolution first appeared.
                        int index = videoVariants.indexOf(existing);
                        videoVariants.set(index, new VideoTrack(groupIndex, trackIndex, format));
                    }
                }
            }
        }

        // Select best video track by default
        VideoTrack defaultSelection = null;
        // The default is the tallest variant, with ties broken by higher bitrate; it stays null
        // when there are no video variants.
        for (VideoTrack variant : videoVariants) {
            if (defaultSelection == null
                    || variant.format.height > defaultSelection.format.height
                    || (variant.format.height == defaultSelection.format.height
                    && variant.format.bitrate > defaultSelection.format.bitrate)) {
                defaultSelection = variant;
            }
        }
        // Collect audio tracks
        ArrayList<TrackOption> audioTracks = getTrackOptions(
                mappedTrackInfo,
                audioRendererIndex
        );
        // Collect subtitle tracks
        ArrayList<TrackOption> allSubtitleTracks = getTrackOptions(
                mappedTrackInfo,
                textRendererIndex
        );
        ArrayList<TrackOption> subtitleTracks = new ArrayList<>();
        // Subtitles with neither a label nor a real language (empty or undetermined) are dropped,
        // so they are never offered or selected.
        for (TrackOption subtitle : allSubtitleTracks) {
            boolean hasLabel = !TextUtils.isEmpty(subtitle.format.label);
            boolean hasLanguage = !TextUtils.isEmpty(subtitle.format.language)
                    && !C.LANGUAGE_UNDETERMINED.equals(subtitle.format.language);
            if (hasLabel || hasLanguage) {
                subtitleTracks.add(subtitle);
            }
        }
        // A dialog is shown only for more than one video variant, more than one audio track, or at
        // least one usable subtitle, since subtitles can also be turned off.
        boolean hasMultipleSelections = videoVariants.size() > 1
                || audioTracks.size() > 1
                || !subtitleTracks.isEmpty();
        // Skip dialog if no multiple selections
        if (!hasMultipleSelections) {
            // With nothing to choose, the default video variant and the first audio track (if any)
            // are used, and subtitles get -1, which disables the text renderer.
            startDownloadWithTracks(
                    activity,
                    helper,
                    url,
                    title,
                    downloadId,
                    posterUrl,
                    thumbnailUrl,
                    videoRendererIndex,
                    defaultSelection,
                    audioRendererIndex,
                    audioTracks,
                    audioTracks.isEmpty() ? -1 : 0,
                    textRendererIndex,
                    subtitleTracks,
                    -1,
                    listener
            );
            return;
        }
        // One formatter serves the saved-name lookups and the item labels, so stored names compare
        // against exactly what is displayed.
        TrackNameFormatter nameFormatter = new TrackNameFormatter(activity.getResources());
        // Prioritize saved subtitle selection
        SharedPreferences preferences = activity.getApplicationContext()
                .getSharedPreferences("download_track_preferences", Context.MODE_PRIVATE);
        // A saved subtitle name moves matching tracks to the head of the list.
        String preferredSubtitleName = preferences.getString("subtitle_name", null);

        ArrayList<TrackOption> prioritizedSubtitles = new ArrayList<>();
        ArrayList<TrackOption> englishOrGermanSubtitles = new ArrayList<>();
        ArrayList<TrackOption> otherSubtitles = new ArrayList<>();

        // Subtitles are sorted into three groups, each keeping its original order. They are those
        // matching the saved name, those whose language code or label matches a fixed list of
        // preferred languages, and the rest.
        for (TrackOption option : subtitleTracks) {
            if (preferredSubtitleName != null
                    && preferredSubtitleName.equals(nameFormatter.getTrackName(option.format))) {
                prioritizedSubtitles.add(option);
                continue;
            }
            // The language is lower-cased and underscores become hyphens, so "en_US" becomes
            // "en-us" with primary part "en"; a null language becomes empty and never matches.
            String language = option.format.language == null ? "" : option.format.language
                    .toLowerCase(Locale.ROOT)
                    .replace('_', '-');
            String primaryLanguage = language.split("-", 2)[0];
            boolean isPreferredLanguage = primaryLanguage.equals("eng")
                    || primaryLanguage.equals("en")
                    || primaryLanguage.equals("ger")
                    || primaryLanguage.equals("deu")
                    || primaryLanguage.equals("de")
                    || primaryLanguage.equals("get")
                    || primaryLanguage.equals("ukr")
                    || primaryLanguage.equals("uk")
                    || primaryLanguage.equals("urk")
                    || primaryLanguage.equals("rus")
                    || primaryLanguage.equals("ru");
            String subtitleLabel = option.format.label == null
                    ? ""
                    : option.format.label.toLowerCase(Locale.ROOT);
            // Labels match by substring, so any label containing one of these fragments joins the
            // preferred group even when its language code does not match.
            boolean englishOrGermanLabel = subtitleLabel.contains("english")
                    || subtitleLabel.contains("англ")
                    || subtitleLabel.contains("eng")
                    || subtitleLabel.contains("german")
                    || subtitleLabel.contains("deutsch")
                    || subtitleLabel.contains("немец")
                    || subtitleLabel.contains("ger")
                    || subtitleLabel.contains("deu")
                    || subtitleLabel.contains("get")
                    || subtitleLabel.contains("ukrain")
                    || subtitleLabel.contains("украин")
                    || subtitleLabel.contains("ukr")
                    || subtitleLabel.contains("urk")
                    || subtitleLabel.contains("russian")
                    || subtitleLabel.contains("русск")
                    || subtitleLabel.contains("rus");
            if (isPreferredLanguage || englishOrGermanLabel) {
                englishOrGermanSubtitles.add(option);
            } else {
                otherSubtitles.add(option);
            }
        }

        // The list is rebuilt in place because this same object goes to the dialog listener and to
        // startDownloadWithTracks, and the saved-name lookup below uses the new positions.
        subtitleTracks.clear();
        subtitleTracks.addAll(prioritizedSubtitles);
        subtitleTracks.addAll(englishOrGermanSubtitles);
        subtitleTracks.addAll(otherSubtitles);

        // Build selection dialog layout
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        // Restore last selected video tier
        SharedPreferences savedPreferences = activity.getApplicationContext()
                .getSharedPreferences("download_track_preferences", Context.MODE_PRIVATE);
        // A missing (-1) or out-of-range saved tier falls back to the default variant's position.
        // With 2 variants a saved 3 becomes indexOf(default), and with no variants it becomes -1.
        int savedVideoTier = savedPreferences.getInt("video_tier", -1);
        if (savedVideoTier < 0 || savedVideoTier >= videoVariants.size()) {
            savedVideoTier = videoVariants.indexOf(defaultSelection);
        }
        // Single-element arrays give the item listeners and the positive-button listener one
        // shared slot per section, passed by reference.
        int[] selectedVideoIndex = {savedVideoTier};
        // Restore last selected audio track
        int defaultAudioIndex = indexOfTrackByName(
                audioTracks,
                nameFormatter,
                savedPreferences.getString("audio_name", null)
        );
        // Without a saved audio name match, the first track flagged as default is chosen, else the
        // first track; with no audio tracks this still leaves 0.
        if (defaultAudioIndex == -1) {
            for (int i = 0; i < audioTracks.size(); i++) {
                if ((audioTracks.get(
                        i
                ).format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    defaultAudioIndex = i;
                    break;
                }
            }
            if (defaultAudioIndex == -1) defaultAudioIndex = 0;
        }
        int[] selectedAudioIndex = {defaultAudioIndex};
        // Restore last selected subtitle track
        int defaultSubtitleIndex = indexOfTrackByName(
                subtitleTracks,
                nameFormatter,
                activity.getApplicationContext().getSharedPreferences("download_track_preferences", Context.MODE_PRIVATE)
                        .getString("subtitle_name", null)
        );
        // Stays -1 when no saved subtitle name matches, which corresponds to the "none" choice.
        int[] selectedSubtitleIndex = {defaultSubtitleIndex};
        // Saved-track mode applies the restored choices without a dialog. An empty audio list maps
        // to -1 so no audio override is built, and a video index of -1 passes no video track.
        if (useSavedTracks) {
            ArrayList<TrackOption> savedAudioTracks = audioTracks;
            int savedAudioIndex = savedAudioTracks.isEmpty() ? -1 : selectedAudioIndex[0];
            startDownloadWithTracks(
                    activity,
                    helper,
                    url,
                    title,
                    downloadId,
                    posterUrl,
                    thumbnailUrl,
                    videoRendererIndex,
                    selectedVideoIndex[0] == -1 ? null : videoVariants.get(selectedVideoIndex[0]),
                    audioRendererIndex,
                    savedAudioTracks,
                    savedAudioIndex,
                    textRendererIndex,
                    subtitleTracks,
                    selectedSubtitleIndex[0],
                    listener
            );
            return;
        }
        // Holds the first checked item across all sections and is handed to the dialog's show
        // listener.
        View[] selectedView = new View[1];

        // Each section appears only when it offers a real choice: more than one video variant or
        // audio track, or at least one subtitle.
        if (videoVariants.size() > 1) {
            addSectionHeader(
                    activity,
                    layout,
                    R.string.download_track_video
            );
            ArrayList<View> items = new ArrayList<>();
            for (int i = 0; i < videoVariants.size(); i++) {
                CheckedTextView item = createTrackItem(
                        inflater,
                        layout,
                        describeFormat(
                                videoVariants.get(
                                        i
                                ).format
                        )
                );
                // The item at the restored index starts checked, and the first checked item
                // overall is remembered for the show listener.
                item.setChecked(i == selectedVideoIndex[0]);
                if (item.isChecked() && selectedView[0] == null) selectedView[0] = item;
                // Each item's listener gets the shared index slot, its own position and the
                // section's item list.
                item.setOnClickListener(new TierClickListener(
                        selectedVideoIndex,
                        i,
                        items,
                        0
                ));
                items.add(item);
                layout.addView(item);
            }
        }

        if (audioTracks.size() > 1) {
            addSectionHeader(
                    activity,
                    layout,
                    R.string.download_track_audio
            );
            ArrayList<View> items = new ArrayList<>();
            for (int i = 0; i < audioTracks.size(); i++) {
                CheckedTextView item = createTrackItem(
                        inflater,
                        layout,
                        nameFormatter.getTrackName(
                                audioTracks.get(i).format
                        )
                );
                item.setChecked(i == selectedAudioIndex[0]);
                if (item.isChecked() && selectedView[0] == null) selectedView[0] = item;
                item.setOnClickListener(new TierClickListener(
                        selectedAudioIndex,
                        i,
                        items,
                        1
                ));
                items.add(item);

                layout.addView(item);
            }
        }

        if (!subtitleTracks.isEmpty()) {
            addSectionHeader(
                    activity,
                    layout,
                    R.string.download_track_subtitles
            );
            ArrayList<View> items = new ArrayList<>();
            // The "none" item is added first, so subtitle track i sits at position i + 1 in the
            // section's item list while its listener still receives i.
            CheckedTextView noSubtitlesItem = createTrackItem(
                    inflater,
                    layout,
                    activity.getString(R.string.download_track_subtitles_none)
            );
            // "None" starts checked when no saved subtitle matched.
            noSubtitlesItem.setChecked(selectedSubtitleIndex[0] == -1);
            if (noSubtitlesItem.isChecked() && selectedView[0] == null)
                selectedView[0] = noSubtitlesItem;
            items.add(noSubtitlesItem);
            layout.addView(noSubtitlesItem);
            for (int i = 0; i < subtitleTracks.size(); i++) {
                CheckedTextView item = createTrackItem(
                        inflater,
                        layout,
                        nameFormatter.getTrackName(
                                subtitleTracks.get(i).format
                        )
                );
                item.setChecked(i == selectedSubtitleIndex[0]);
                if (item.isChecked() && selectedView[0] == null) selectedView[0] = item;
                item.setOnClickListener(new TierClickListener(
                        selectedSubtitleIndex,
                        i,
                        items,
                        2
                ));
                items.add(item);
                layout.addView(item);
            }

            // The listener for "none" is attached after the loop so it receives the complete item
            // list.
            noSubtitlesItem.setOnClickListener(new ViewActionClickListener(
                    selectedSubtitleIndex,
                    items,
                    6
            ));
        }

        ScrollView scrollView = new ScrollView(activity);
        // The scroll view takes no focus itself, leaving D-pad focus on the items inside.
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        scrollView.addView(layout);

        // Create track selection dialog
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scrollView)
                .setPositiveButton(
                        R.string.download_dialog_positive,
                        new DownloadDialogListener(
                                selectedVideoIndex,
                                videoVariants,
                                audioTracks,
                                selectedAudioIndex,
                                activity,
                                subtitleTracks,
                                selectedSubtitleIndex,
                                nameFormatter,
                                helper,
                                url,
                                title,
                                downloadId,
                                posterUrl,
                                thumbnailUrl,
                                videoRendererIndex,
                                audioRendererIndex,
                                textRendererIndex,
                                listener)
                )
                .setNegativeButton(
                        android.R.string.cancel,
                        new ReleaseClickListener(helper, 0)
                )
                .setOnCancelListener(new CancelListener(helper, 0))
                .setCancelable(true)
                .create();
        // Set before show so the listener runs on the first display.
        dialog.setOnShowListener(new FocusOnShowListener(selectedView));
        dialog.show();
    }

    /**
     * When preparation fails, the download still starts with null stream keys instead of a track
     * selection, and the listener gets onSuccess; the error is only logged.
     */
    @Override
    public void onPrepareError(DownloadHelper helper, IOException e) {
        dismissSafely(progressDialog);
        Timber.e(e, "download prepare failed");
        // The helper is released before starting, since nothing on this path uses it.
        helper.release();
        DownloadStarter.startDownload(
                activity,
                title,
                url,
                downloadId,
                posterUrl,
                thumbnailUrl,
                null
        );
        listener.onSuccess();
    }
}
