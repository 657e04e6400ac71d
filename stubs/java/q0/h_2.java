package q0;

/** Stand-in for media3's MaskingMediaSource.MaskingTimeline: d = MASKING_EXTERNAL_PERIOD_UID. */
public final class h_2 {
    public static final Object d = new Object();
}
