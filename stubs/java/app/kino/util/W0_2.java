package app.kino.util;

/** Stand-in for media3's LoadEventInfo under its shrunk name (passed through only). */
public class W0_2 {
}
