/*
 * Static helpers for preparing an HLS download and building its track picker. prepareDownload
 * creates a DownloadHelper and hands a TrackSelectionCallback to its prepare call. That callback
 * uses the list and view helpers here to build the dialog, then calls startDownloadWithTracks.
 * startDownloadWithTracks turns the chosen indices into track selection overrides, starts the
 * download and reports to the DownloadChoiceListener. The helper must be prepared before
 * startDownloadWithTracks reads its mapped track info, and that method releases it on success and
 * on failure.
 */
package app.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.StreamKey;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

import app.kino.ui.DpadKeyListener;
import timber.log.Timber;
import app.util.DownloadStarter;
import watch.kino.App;
import watch.kino.R;
import watch.kino.player.TrackNameFormatter;

public abstract class DownloadDialogUtils {
    /**
     * Prepares a DownloadHelper and, unless saved tracks are used, shows a non-cancelable progress dialog.
     * Once prepared, {@link TrackSelectionCallback} either starts the download directly or shows a
     * track selection dialog first.
     */
    public static void prepareDownload(
            Activity activity,
            String url,
            String title,
            String downloadId,
            String posterUrl,
            String thumbnailUrl,
            DownloadChoiceListener listener,
            boolean useSavedTracks
    ) {
        // The data source factory comes from the App instance, so the activity's application
        // context must be an App.
        DefaultHttpDataSource.Factory dataSourceFactory = ((App) activity.getApplicationContext()).createHttpDataSourceFactory();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        // The MIME type is set to M3U8 so the helper treats the URL as an HLS playlist whatever
        // its extension.
        DownloadHelper helper = DownloadHelper.forMediaItem(
                activity,
                new MediaItem.Builder().setUri(Uri.parse(url)).setMimeType(MimeTypes.APPLICATION_M3U8).build(),
                renderersFactory,
                dataSourceFactory
        );

        // The dialog is always created and passed to the callback, which dismisses it, but it is
        // shown only when saved tracks are not used.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.download_preparing));
        progressDialog.setCancelable(false);
        if (!useSavedTracks) {
            progressDialog.setIndeterminate(true);
            ProgressBar progressBar = new ProgressBar(activity);
            // mutate gives this drawable its own state, so the amber tint does not spread to other
            // users of the same drawable.
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
            indeterminateDrawable.setColorFilter(
                    activity.getResources().getColor(R.color.kino_amber),
                    PorterDuff.Mode.SRC_IN
            );
            progressDialog.setIndeterminateDrawable(indeterminateDrawable);
            progressDialog.show();
        }

        helper.prepare(new TrackSelectionCallback(activity, progressDialog, url,title, downloadId, posterUrl, thumbnailUrl, listener, useSavedTracks));
    }

    /**
     * Dismisses only a showing dialog; an IllegalArgumentException from dismiss is logged as a
     * warning and swallowed so the caller carries on.
     */
    public static void dismissSafely(ProgressDialog dialog) {
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Timber.w(e, "dismiss failed");
        }
    }

    public static void addSectionHeader(Activity activity, LinearLayout layout, int titleResId) {
        TextView header = new TextView(activity);
        header.setText(titleResId);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        // Headers take no focus, so D-pad navigation moves between track items and skips them.
        header.setFocusable(false);
        header.setTextColor(activity.getResources().getColor(R.color.kino_amber));
        // Padding is converted from dp to pixels: at density 2.0 the top is 24 px and the bottom 8
        // px.
        int headerTopPadding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        int headerBottomPadding = (int) (4 * activity.getResources().getDisplayMetrics().density);
        header.setPadding(0, headerTopPadding, 0, headerBottomPadding);
        layout.addView(header);
    }

    /**
     * Builds one TrackOption per track group, holding the group index, the group's track count and
     * its first format. A renderer index of -1, meaning that renderer type is absent, yields an
     * empty list.
     */
    public static ArrayList<TrackOption> getTrackOptions(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
            int rendererIndex
    ) {
        ArrayList<TrackOption> options = new ArrayList<>();
        if (rendererIndex == -1) return options;

        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            options.add(new TrackOption(groupIndex, group.length, group.getFormat(0)));
        }
        return options;
    }

    public static CheckedTextView createTrackItem(LayoutInflater inflater, LinearLayout layout, String label) {
        // Inflated without attaching, so the caller adds it; the layout is still passed so the
        // item gets matching layout params.
        CheckedTextView item = (CheckedTextView) inflater.inflate(
                R.layout.item_track_option,
                layout,
                false
        );
        // Height wraps content, and single-line mode and ellipsizing are off, so long track names
        // wrap instead of being cut.
        item.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        item.setText(label);
        item.setSingleLine(false);
        item.setMaxLines(Integer.MAX_VALUE);
        item.setEllipsize(null);
        item.setFocusable(true);
        item.setClickable(true);
        item.setBackgroundResource(R.drawable.item_alt_bg);
        int horizontalPadding = (int) (12 * layout.getContext().getResources().getDisplayMetrics().density);
        int verticalPadding = (int) (8 * layout.getContext().getResources().getDisplayMetrics().density);
        item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        item.setOnKeyListener(new DpadKeyListener(2));
        return item;
    }

    /**
     * Returns the position of the first option whose formatted name equals the given name, or -1
     * for a null name or no match. It uses the same formatter that labels the items, so saved
     * names compare against displayed names.
     */
    public static int indexOfTrackByName(
            ArrayList<TrackOption> options,
            TrackNameFormatter nameFormatter,
            String name
    ) {
        if (name == null) return -1;
        for (int i = 0; i < options.size(); i++) {
            if (name.equals(nameFormatter.getTrackName(options.get(i).format))) return i;
        }
        return -1;
    }

    public static void startDownloadWithTracks(
            Activity activity,
            DownloadHelper helper,
            String url,
            String title,
            String downloadId,
            String posterUrl,
            String thumbnailUrl,
            int videoRendererIndex,
            VideoTrack selectedVideoTrack,
            int audioRendererIndex,
            ArrayList<TrackOption> audioTracks,
            int selectedAudioIndex,
            int textRendererIndex,
            ArrayList<TrackOption> subtitleTracks,
            int selectedSubtitleIndex,
            DownloadChoiceListener listener
    ) {
        try {
            // Starts from the helper's default parameters and adds one override per renderer; any
            // renderer index of -1 is skipped.
            DefaultTrackSelector.Parameters.Builder parametersBuilder = DownloadHelper.getDefaultTrackSelectorParameters(activity).buildUpon();
            // Without a chosen video track, the audio and subtitle clamps below use 0.
            int selectedVideoTrackIndex = selectedVideoTrack != null
                    ? selectedVideoTrack.trackIndex
                    : 0;

            // The override pins exactly one video track: the group and track recorded in the
            // VideoTrack.
            if (videoRendererIndex != -1 && selectedVideoTrack != null) {
                TrackGroupArray videoGroups = helper.getMappedTrackInfo(0)
                        .getTrackGroups(videoRendererIndex);
                parametersBuilder.setSelectionOverride(
                        videoRendererIndex,
                        videoGroups,
                        new DefaultTrackSelector.SelectionOverride(
                                selectedVideoTrack.groupIndex,
                                selectedVideoTrack.trackIndex
                        )
                );
            }

            if (audioRendererIndex != -1 && selectedAudioIndex != -1) {
                TrackOption selectedAudio = audioTracks.
                        get(selectedAudioIndex);
                TrackGroupArray audioGroups = helper.getMappedTrackInfo(0)
                        .getTrackGroups(audioRendererIndex);
                // The audio track index is the video track index capped at the group's track count
                // minus one, and never below 0. With video track 3 and an audio group of 2 tracks,
                // min(3, 1) gives track 1; a single-track group gives 0.
                int audioTrackFallbackIndex = Math.max(
                        0,
                        Math.min(
                                selectedVideoTrackIndex,
                                selectedAudio.trackIndex - 1
                        )
                );
                parametersBuilder.setSelectionOverride(
                        audioRendererIndex,
                        audioGroups,
                        new DefaultTrackSelector.SelectionOverride(
                                selectedAudio.groupIndex,
                                audioTrackFallbackIndex
                        )
                );
            }

            if (textRendererIndex != -1) {
                // A subtitle index of -1 means no subtitles, so the text renderer is disabled and
                // no text tracks are downloaded.
                if (selectedSubtitleIndex == -1) {
                    parametersBuilder.setRendererDisabled(
                            textRendererIndex,
                            true
                    );
                } else {
                    TrackOption selectedSubtitle = subtitleTracks.get(selectedSubtitleIndex);
                    TrackGroupArray subtitleGroups = helper.getMappedTrackInfo(0)
                            .getTrackGroups(textRendererIndex);
                    // Same clamp as for audio, using the subtitle group's track count.
                    int subtitleTrackFallbackIndex = Math.max(
                            0,
                            Math.min(
                                    selectedVideoTrackIndex,
                                    selectedSubtitle.trackIndex - 1
                            )
                    );
                    parametersBuilder.setSelectionOverride(
                            textRendererIndex,
                            subtitleGroups,
                            new DefaultTrackSelector.SelectionOverride(
                                    selectedSubtitle.groupIndex,
                                    subtitleTrackFallbackIndex
                            )
                    );
                }
            }

            // Selections for period 0 are replaced, not merged, so only the parameters built here
            // decide which streams are kept.
            helper.clearTrackSelections(0);
            helper.addTrackSelection(0, parametersBuilder.build());
            // The title's UTF-8 bytes become the request data; only the request's stream keys are
            // used afterwards.
            DownloadRequest downloadRequest = helper.getDownloadRequest(
                    Util.getUtf8Bytes(title)
            );
            List<StreamKey> streamKeys = downloadRequest.streamKeys;
            helper.release();
            // With a chosen video track the id becomes its description, e.g. "1920×1080";
            // otherwise the caller's id is kept.
            String selectedDownloadId = selectedVideoTrack != null
                    ? describeFormat(selectedVideoTrack.format)
                    : downloadId;
            DownloadStarter.startDownload(
                    activity,
                    title,
                    url,
                    selectedDownloadId,
                    posterUrl,
                    thumbnailUrl,
                    streamKeys
            );
            listener.onSuccess();
        } catch (Exception e) {
            // Any exception while building selections or starting the download releases the
            // helper, is logged and is reported through onError instead of onSuccess.
            helper.release();
            Timber.e(e, "download start failed");
            listener.onError();
        }
    }

    /**
     * Labels a format by resolution when both sides are positive, e.g. 1280 and 720 give
     * "1280×720". Otherwise it uses the bitrate in whole kbps, e.g. 2500000 gives "2500 kbps", and
     * with neither it returns "?".
     */
    public static String describeFormat(Format format) {
        if (format.width > 0 && format.height > 0) {
            return format.width + "×" + format.height;
        }
        return format.bitrate != Format.NO_VALUE
                ? (format.bitrate / 1000) + " kbps"
                : "?";
    }
}
