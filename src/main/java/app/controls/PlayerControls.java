/*
 * Holds references to the player screen's views in public, mutable fields. Other controllers, such
 * as TrackSettingsController, read and change these views directly. The class has no logic of its
 * own.
 */
package app.controls;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.tubitv.ui.TubiLoadingView;

import watch.kino.player.CueOverlayView;
import watch.kino.player.PlaybackGraphsView;
import watch.kino.player.ThumbnailScrubber;

public final class PlayerControls {
  public PlayerView playerView;
  public LinearLayout controlsLayout;
  public View contentView;
  public Button settingsButton;
  public ThumbnailScrubber overlay;
  public View loadingContainer;
  public TextView titleText;
  public TubiLoadingView loadingView;
  public ImageButton previousButton;
  public ImageButton playButton;
  public ImageButton nextButton;
  public ImageButton fullscreenButton;
  /**
   * The quality, audio and subtitle buttons get their labels from
   * TrackSettingsController.updateTrackButtons, which also hides any of them whose label comes out
   * empty or null.
   */
  public Button qualityButton;
  public Button audioButton;
  public Button subtitleButton;
  public CueOverlayView statsHelper;
  public View progressContainer;
  public ImageView posterView;
  public TextView timeText;
  public View debugPanel;
  public PlaybackGraphsView graphsView;
}
