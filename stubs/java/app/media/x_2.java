package app.media;

/** Stand-in for media3's MediaLoadData under its shrunk name (fields a..g in declaration order). */
public class x_2 {
    public final int a;
    public final int b;
    /**
     * Any Object is accepted here, where media3 types trackFormat as Format.
     */
    public final Object c;
    public final int d;
    public final Object e;
    public final long f;
    public final long g;

    public x_2(int dataType, int trackType, Object trackFormat, int trackSelectionReason,
               Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        this.a = dataType;
        this.b = trackType;
        this.c = trackFormat;
        this.d = trackSelectionReason;
        this.e = trackSelectionData;
        this.f = mediaStartTimeMs;
        this.g = mediaEndTimeMs;
    }
}
