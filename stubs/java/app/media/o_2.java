package app.media;

/** Stand-in for an entry of media3's MediaSourceList holder list: n = its MediaPeriodId. */
public class o_2 {
    public s n;
}
