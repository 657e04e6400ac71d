// Stand-in for an obfuscated library listener that CompositeAdapter's applyPlayerAction notifies.
package playback;

public interface PlaybackListener {
    void onStateChanged();

    void onPositionDiscontinuity(int reason);
}
