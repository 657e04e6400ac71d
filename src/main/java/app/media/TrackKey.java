/*
 * Value key pairing a track index with a flag; equality and hashing cover both fields, so it works
 * as a map or set key.
 */
package app.media;

public final class TrackKey {
    public final boolean enabled;
    public final int trackIndex;

    public TrackKey(int i, boolean enabled) {
        this.trackIndex = i;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TrackKey.class != obj.getClass()) {
            return false;
        }
        TrackKey other = (TrackKey) obj;
        if (this.trackIndex != other.trackIndex || this.enabled != other.enabled)
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Index 2 with the flag set hashes to 63; keys differing only in the flag get adjacent
        // hashes.
        return (this.trackIndex * 31) + (this.enabled ? 1 : 0);
    }
}
