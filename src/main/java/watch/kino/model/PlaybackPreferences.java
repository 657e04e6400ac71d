/*
 * Mutable bean of playback options. A new instance starts with the internal player, best quality,
 * hls4, AC3 off and no automatic next episode. Setters store any value, null included, with no
 * check.
 */
package watch.kino.model;

/**
 * The playback settings a queue is built with: player, stream quality and protocol, AC3 audio and
 * whether the next episode follows on its own.
 */
public class PlaybackPreferences {
    private String player = "internal";
    private String quality = "best";
    private String protocol = "hls4";
    private boolean ac3;
    /**
     * Both flags default to false until set.
     */
    private boolean nextEpisode;

    public String getPlayer() { return player; }

    public void setPlayer(String player) { this.player = player; }

    public String getQuality() { return quality; }

    public void setQuality(String quality) { this.quality = quality; }

    public String getProtocol() { return protocol; }

    public void setProtocol(String protocol) { this.protocol = protocol; }

    public boolean isAc3() { return ac3; }

    public void setAc3(boolean ac3) { this.ac3 = ac3; }

    public boolean isNextEpisode() { return nextEpisode; }

    public void setNextEpisode(boolean nextEpisode) { this.nextEpisode = nextEpisode; }
}
