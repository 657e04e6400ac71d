// Stand-in for an obfuscated library type; only picks CompositeAdapter's constructor for mode 15.
package playback;

public interface TrackChangeListener {
}
