// Stand-in for an obfuscated library object that TaggedWrapper's default kind builds with a window.
package bandwidth;

public final class BandwidthEstimator {
    public final long windowMs;

    public BandwidthEstimator(long windowMs) {
        this.windowMs = windowMs;
    }
}
