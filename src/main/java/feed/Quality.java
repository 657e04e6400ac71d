/*
 * Each constant carries a height as text, which FeedLoader parses as the upper limit for picking a
 * file.
 */
package feed;

/**
 * Clip resolutions the screensaver can ask its feeds for; value matches pref screensaver_quality.
 */
public enum Quality {
    HD("720"),
    FULL_HD("1080"),
    UHD("2160");

    public final String value;

    Quality(String value) {
        this.value = value;
    }
}
