/*
 * Drives the player's track settings: it labels the quality, audio and subtitle buttons from the
 * player's current track selections, opens a track-selection dialog for one renderer, and applies
 * playback speed and audio delay. updateTrackButtons finds the video, audio and text renderers
 * with findRendererIndex, reads each selected Format through getSelectedFormat, and writes short
 * labels with setButtonText. The player and track selector both come from the shared AppGlobals
 * playerState. refreshPlayerUi re-labels the buttons and re-shows the controller, but does nothing
 * once the activity is finishing or destroyed.
 */
package app.controls;

import watch.kino.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;

import java.util.Locale;
import java.util.regex.Pattern;

import app.download.ReleaseClickListener;
import app.events.DismissCallback;
import app.player.AppGlobals;
import app.player.PlayerState;
import app.tasks.SwitchRunnable;
import app.util.AppUtils;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaItem3;
import watch.kino.player.CaptionSettings;
import watch.kino.player.CustomRenderersFactory;
import watch.kino.player.PreferredTrackSelector;
import watch.kino.player.TrackFocusListener;
import watch.kino.player.TrackSelectionView;
import watch.kino.player.DismissListener;

public final class TrackSettingsController {
  /**
   * Used by cleanTrackLabel to strip a matching word, plus any trailing period, comma and spaces,
   * from track labels, ignoring case in any script.
   */
  public static final Pattern voiceOverPattern =
      Pattern.compile("\\p{L}*голосый[.,]?\\s*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  public Window dialogWindow;
  public AlertDialog dialog;
  public final PlayerActivity activity;
  public final AppGlobals playback;
  public final PlayerControls controls;
  public final PlayerActivity hostActivity;

  public TrackSettingsController(PlayerActivity activity, AppGlobals playback, PlayerControls controls, PlayerActivity hostActivity) {
    this.activity = activity;
    this.playback = playback;
    this.controls = controls;
    this.hostActivity = hostActivity;
  }

  /**
   * Trims a track label for a button, for example "2. English (RUS)" becomes "English". If
   * removing the voiceOverPattern match would leave nothing, the label from before that step is
   * kept instead.
   */
  public static String cleanTrackLabel(String label) {
    String cleaned;
    if (label == null) {
      return "";
    }
    // Drops a leading "N. " number and turns each "(RUS)" marker, in any case, into one space
    // before trimming.
    cleaned = label.replaceFirst("^\\d+\\.\\s*", "").replaceAll("(?i)\\s*\\(RUS\\)\\s*", " ").trim();
    String voiceOverRemoved = voiceOverPattern.matcher(cleaned).replaceAll("").trim();
    return !voiceOverRemoved.isEmpty() ? voiceOverRemoved : cleaned;
  }

  /**
   * A null or empty text hides the button entirely (View.GONE, 8); any other text shows it
   * (View.VISIBLE, 0).
   */
  public static void setButtonText(Button button, String text) {
    button.setText(text);
    button.setVisibility(TextUtils.isEmpty(text) ? 8 : 0);
  }

  // Maps a three-letter ISO 639-2 code to its two-letter form when one exists
  public static String toLanguageCode(String code) {
    // The code must not be null. A three-letter code such as "rus" becomes "ru" by scanning every
    // ISO language; two-letter or unmatched codes come back unchanged.
    if (code.length() == 3) {
      for (String language : Locale.getISOLanguages()) {
        if (new Locale(language).getISO3Language().equalsIgnoreCase(code)) {
          return language;
        }
      }
    }
    return code;
  }

  /**
   * Returns the position of the stored "aac_dialog_gain" value within the gain_values array. If
   * the stored value is not in the array, it falls back to 0.
   */
  public final int getGainIndex(SharedPreferences sharedPreferences) {
    String[] stringArray = activity.getResources().getStringArray(R.array.gain_values);
    String string = sharedPreferences.getString("aac_dialog_gain", "0");
    for (int i = 0; i < stringArray.length; i++) {
      if (stringArray[i].equals(string)) {
        return i;
      }
    }
    return 0;
  }

  public final void setPlaybackSpeed(int index) {
    AppGlobals playback = this.playback;
    // A null step falls back to normal speed; pitch is always kept at 1.0.
    Float speed = (Float) playback.playbackSettings.speedSteps.get(index);
    Float value = speed == null ? Float.valueOf(1.0f) : speed;
    PlaybackParameters parameters = new PlaybackParameters(value.floatValue(), 1.0f);
    playback.playerState.player.setPlaybackParameters(parameters);
    // Refreshes the overlay after the speed change so it can show the new parameters.
    hostActivity.overlayController.refresh();
  }

  public final void setAudioDelay(AlertDialog dialog, long delayUs) {
    // The offset is a static shared by the renderers factory, so it applies to the whole process,
    // not only to this dialog.
    CustomRenderersFactory.streamOffsetUs = delayUs;
    dialog.setMessage(getDelayMessage());
    Player player = playback.playerState.player;
    if (player != null) {
      // A seek to the current position makes the player flush and refill its buffers without
      // moving the playhead.
      player.seekTo(player.getCurrentPosition());
    }
  }

  /**
   * Returns the first renderer of the given track type (1 audio, 2 video, 3 text) that has usable
   * tracks, or -1 if there is none. The type is read from the player rather than from
   * mappedTrackInfo.
   */
  public final int findRendererIndex(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererType) {
    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
      if (playback.playerState.player.getRendererType(rendererIndex) == rendererType) {
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        if (rendererType != 3) {
          if (trackGroups.length != 0) {
            return rendererIndex;
          }
        } else {
          // A text renderer only counts when it offers something besides CEA-608 captions
          for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
              String mimeType = trackGroup.getFormat(trackIndex).sampleMimeType;
              // A track without a MIME type is treated as usable, because "" never equals the
              // CEA-608 type.
              if (mimeType == null) {
                mimeType = "";
              }
              if (!mimeType.equals(("application/" + "cea-" + "608"))) {
                return rendererIndex;
              }
            }
          }
        }
      }
    }
    return -1;
  }

  /**
   * Sizes the dialog window so it leaves the caption area visible. Example: with a height of 1080
   * px, density 2, the default position and a text fraction of 0.05, the caption height is 324,
   * the reserved space 400, the max height 680, and the height min(1020, 972) = 972, finally
   * capped to 964 (482 dp).
   */
  public final void resizeWindow(Window window) {
    PlayerActivity context = activity;
    int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
    float textSize = CaptionSettings.textSizeFractions[CaptionSettings.readOptionIndex(context, CaptionSettings.sizeOption)];
    float bottomPadding = CaptionSettings.bottomPaddingFractions[CaptionSettings.readOptionIndex(context, CaptionSettings.positionOption)];
    float density = context.getResources().getDisplayMetrics().density;
    boolean defaultPosition = CaptionSettings.readOptionIndex(context, CaptionSettings.positionOption) == 0;
    int captionHeight = defaultPosition ? (int) ((textSize * 2.0f + 0.2f) * heightPixels) : (int) ((textSize * 1.5f + bottomPadding * 0.85f) * heightPixels);
    int reserved = captionHeight + (int) ((defaultPosition ? 38.0f : 10.0f) * density);
    // Never lets the dialog shrink below a third of the screen, however tall the captions are.
    int maxHeight = Math.max(heightPixels / 3, heightPixels - reserved);
    int height = defaultPosition ? Math.min((int) (maxHeight * 1.5f), (int) (heightPixels * 0.9f)) : maxHeight;
    window.setLayout(-2, Math.min(height, (int) (482 * density)));
  }

  public final String getDelayMessage() {
    // Converts microseconds to seconds for display; for example, 250000 shows as 0.25.
    return activity.getString(R.string.player_delay_value, Float.valueOf(CustomRenderersFactory.streamOffsetUs / 1.0E6f));
  }

  public final void refreshPlayerUi() {
    PlayerActivity activity = this.activity;
    if (activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    updateTrackButtons();
    PlayerControls playerControls = this.controls;
    // Hiding and then showing the controller brings the controls back on screen whatever state
    // they were in.
    playerControls.playerView.hideController();
    playerControls.playerView.showController();
    playerControls.fullscreenButton.post(new SwitchRunnable(this, 15));
  }

  public final Format getSelectedFormat(int rendererIndex) {
    // Returns null when the renderer is disabled or has no current selection, and callers treat
    // that as "off".
    if (playback.playerState.trackSelector.getParameters().getRendererDisabled(rendererIndex)) {
      return null;
    }
    TrackSelection selection = playback.playerState.player.getCurrentTrackSelections().get(rendererIndex);
    if (selection instanceof ExoTrackSelection && selection.length() > 0) {
      return ((ExoTrackSelection) selection).getSelectedFormat();
    }
    return null;
  }

  public final void showTrackDialog(int rendererIndex, CharSequence title) {
    PlayerState state = this.playback.playerState;
    MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = state.trackSelector.getCurrentMappedTrackInfo();
    if (currentMappedTrackInfo == null) {
      return;
    }
    int rendererType = currentMappedTrackInfo.getRendererType(rendererIndex);
    // Adaptive selection is allowed for video, and for audio only when no renderer has video
    // tracks (RENDERER_SUPPORT_NO_TRACKS is 0).
    boolean allowAdaptive = rendererType == 2 || (rendererType == 1 && currentMappedTrackInfo.getTypeSupport(2) == 0);
    // No media item is passed for a trailer.
    MediaItem3 mediaItem = this.hostActivity.resumeHelper.hasTrailer() ? null : state.mediaSessionHelper.showState.getSelectedItem();
    ExoPlayer player = state.player;
    PreferredTrackSelector trackSelector = state.trackSelector;
    DismissCallback dismissCallback = new DismissCallback(this, 25);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_track_selection, null);
    TrackSelectionView trackView = (TrackSelectionView) view.findViewById(R.id.track_selection_view);
    trackView.trackSelector = trackSelector;
    trackView.rendererIndex = rendererIndex;
    trackView.player = player;
    trackView.mediaInfo = mediaItem;
    trackView.buildTrackViews();
    ReleaseClickListener okListener = new ReleaseClickListener(trackView, 1);
    builder.setTitle(title).setView(view);
    // TV devices get no OK button.
    if (!AppUtils.isTelevision(activity)) {
      builder.setPositiveButton(android.R.string.ok, okListener);
    }
    AlertDialog trackDialog = builder.create();
    trackView.setDialog(trackDialog);
    trackDialog.setOnShowListener(new TrackFocusListener(trackSelector, rendererIndex, trackDialog, trackView));
    trackDialog.setOnDismissListener(new DismissListener(dismissCallback));
    Pair<AlertDialog, TrackSelectionView> dialogPair = Pair.create(trackDialog, trackView);
    // Only text tracks offer a "disable" entry and only video offers a "default" entry.
    dialogPair.second.setShowDisableOption(rendererType == 3);
    dialogPair.second.setShowDefaultOption(rendererType == 2);
    dialogPair.second.setAllowAdaptiveSelections(allowAdaptive);
    dialogPair.first.show();
  }

  public final void updateTrackButtons() {
    PlayerState state = this.playback.playerState;
    MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = (state.player != null && state.trackSelector != null) ? state.trackSelector.getCurrentMappedTrackInfo() : null;
    int videoRenderer = currentMappedTrackInfo != null ? findRendererIndex(currentMappedTrackInfo, 2) : -1;
    int audioRenderer = currentMappedTrackInfo != null ? findRendererIndex(currentMappedTrackInfo, 1) : -1;
    int textRenderer = currentMappedTrackInfo != null ? findRendererIndex(currentMappedTrackInfo, 3) : -1;
    PlayerControls playerControls = this.controls;
    Button button = playerControls.qualityButton;
    String quality = "";
    // A null label hides the quality button when there is no video renderer.
    if (videoRenderer < 0) {
      quality = null;
    } else {
      DefaultTrackSelector.Parameters parameters = state.trackSelector.getParameters();
      // Quality counts as automatic when the renderer is enabled and no manual override is set for
      // its track groups.
      boolean auto = !parameters.getRendererDisabled(videoRenderer) && parameters.getSelectionOverride(videoRenderer, currentMappedTrackInfo.getTrackGroups(videoRenderer)) == null;
      Format videoFormat = state.player.getVideoFormat();
      // The player's current video format may be missing or have no width yet, so the selected
      // track's format is used as a fallback.
      if (videoFormat == null || videoFormat.width <= 0) {
        videoFormat = getSelectedFormat(videoRenderer);
      }
      if (videoFormat == null || videoFormat.width <= 0) {
        // Without a known width, an automatic choice shows "auto" and a manual one shows "", which
        // hides the button.
        quality = auto ? "auto" : "";
      } else {
        // Buckets are based on width only; for example, 1280 wide gives "720p", or "720p (auto)"
        // when automatic.
        if (videoFormat.width >= 3000) {
          quality = "4K";
        } else if (videoFormat.width >= 1900) {
          quality = "1080p";
        } else if (videoFormat.width >= 1200) {
          quality = "720p";
        } else {
          quality = "480p";
        }
        if (auto) {
          quality = quality + " (auto)";
        }
      }
    }
    setButtonText(button, quality);
    Format selectedFormat = audioRenderer < 0 ? null : getSelectedFormat(audioRenderer);
    // Once an audio track is selected, the format actually playing is preferred for the label.
    if (selectedFormat != null && state.player.getAudioFormat() != null) {
      selectedFormat = state.player.getAudioFormat();
    }
    Button button2 = playerControls.audioButton;
    Context context = activity;
    // The audio label uses the track label if it has one and otherwise its language, and it shows
    // "off" when no track is selected.
    setButtonText(button2, audioRenderer < 0 ? null : selectedFormat == null ? context.getString(R.string.player_off) : cleanTrackLabel(!TextUtils.isEmpty(selectedFormat.label) ? selectedFormat.label : selectedFormat.language));
    Button button3 = playerControls.subtitleButton;
    String code = null;
    if (textRenderer >= 0) {
      Format textFormat = getSelectedFormat(textRenderer);
      if (textFormat == null) {
        code = context.getString(R.string.player_off);
      } else {
        String label = textFormat.label != null ? textFormat.label : "";
        // Selection flag 2 is C.SELECTION_FLAG_FORCED; a label containing "forced" in any case
        // counts as forced too.
        if ((textFormat.selectionFlags & 2) != 0 || label.toUpperCase(Locale.ROOT).contains("FORCED")) {
          code = "FORCED";
        } else {
          // Takes the label's first token as the code when it is 2–3 letters, otherwise the track
          // language; for example, "eng #1" gives "eng", which becomes "en" and then "EN".
          String[] parts = label.split("[\\s#]+");
          String firstPart = parts.length > 0 ? parts[0] : "";
          if (firstPart.isEmpty() || !firstPart.matches("\\p{L}{2,3}")) {
            firstPart = textFormat.language != null ? textFormat.language : "";
          }
          code = toLanguageCode(firstPart).toUpperCase(Locale.ROOT);
        }
      }
    }
    setButtonText(button3, code);
  }
}
