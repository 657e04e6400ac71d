// Stand-in for an obfuscated library event-dispatch type that CompositeAdapter implements.
package playback;

public interface SpeedTracker {
    void applyPlayerAction(PlaybackListener listener);
}
