/*
 * Feeds network transfer events into a ThroughputTracker and into the bitrateMeter of the
 * eventListener reached by casting holder.n to PlaybackController. The start and end of each
 * network transfer open and close a meter session. Each transferred chunk adds to both the
 * tracker's byte count and the meter, and non-network transfers are ignored throughout.
 */
package watch.kino.player;

import android.os.SystemClock;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import app.player.PlaybackController;

public final class ThroughputTransferListener implements TransferListener {
  public final ThroughputTracker tracker;
  public final androidx.media3.datasource.a holder;

  public ThroughputTransferListener(ThroughputTracker tracker, androidx.media3.datasource.a holder) {
    this.tracker = tracker;
    this.holder = holder;
  }

  @Override
  public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

  @Override
  public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    // The event listener is looked up again on every callback, so while it is null the meter is
    // simply skipped.
    BandwidthListener eventListener =
        isNetwork ? ((PlaybackController) holder.n).eventListener : null;
    if (eventListener != null) {
      eventListener.bitrateMeter.beginSession(SystemClock.elapsedRealtime());
    }
  }

  @Override
  public void onBytesTransferred(
      DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
    if (!isNetwork) return;
    // Only positive counts reach the tracker, while the meter receives the raw count.
    if (bytes > 0) tracker.bytesTransferred.addAndGet(bytes);

    BandwidthListener eventListener = ((PlaybackController) holder.n).eventListener;
    if (eventListener != null) {
      eventListener.bitrateMeter.addBytes(bytes, SystemClock.elapsedRealtime());
    }
  }

  @Override
  public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    BandwidthListener eventListener =
        isNetwork ? ((PlaybackController) holder.n).eventListener : null;
    if (eventListener != null) {
      eventListener.bitrateMeter.endSession(SystemClock.elapsedRealtime());
    }
  }
}
