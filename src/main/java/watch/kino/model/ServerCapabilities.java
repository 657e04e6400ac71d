/*
 * Gson model of the server's configurable playback options: 4K, HDR and HEVC support, SSL, a
 * mixed-playlist choice, the server location and the streaming type, each read as an option object
 * rather than a plain flag.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerCapabilities
{
    /**
     * The Java names differ from the JSON keys (support4k, supportHdr, supportHevc, supportSsl),
     * so search by key when matching server replies.
     */
    @SerializedName ("support4k")
    @Expose
    private ValueLabelOption fourKSupport;

    @SerializedName ("supportHdr")
    @Expose
    private ValueLabelOption hdrSupport;

    @SerializedName ("supportHevc")
    @Expose
    private ValueLabelOption hevcSupport;

    @SerializedName ("mixedPlaylist")
    @Expose
    private SelectOption mixedPlaylist;

    /**
     * Reuses SearchFilter's shape: a label, a type and a list of SelectableItem under "value".
     */
    @SerializedName ("serverLocation")
    @Expose
    private SearchFilter serverLocation;

    /**
     * Reuses OptionGroup's shape, with ChoiceItem entries under "value".
     */
    @SerializedName ("streamingType")
    @Expose
    private OptionGroup streamingType;

    /**
     * SSL uses ValueLabelChoice, unlike the ValueLabelOption of the other support fields.
     */
    @SerializedName ("supportSsl")
    @Expose
    private ValueLabelChoice sslSupport;

    public SelectOption getMixedPlaylist() { return mixedPlaylist; }

    public SearchFilter getServerLocation() { return serverLocation; }

    public OptionGroup getStreamingType() { return streamingType; }

    public ValueLabelOption getFourKSupport() { return fourKSupport; }

    public ValueLabelOption getHdrSupport() { return hdrSupport; }

    public ValueLabelOption getHevcSupport() { return hevcSupport; }

    public ValueLabelChoice getSslSupport() { return sslSupport; }

    public void setMixedPlaylist (final SelectOption mixedPlaylist) { this.mixedPlaylist = mixedPlaylist; }

    public void setServerLocation (final SearchFilter serverLocation) { this.serverLocation = serverLocation; }

    public void setStreamingType (final OptionGroup streamingType) {
        this.streamingType = streamingType;
    }

    public void setFourKSupport (final ValueLabelOption fourKSupport) {
        this.fourKSupport = fourKSupport;
    }

    public void setHdrSupport (final ValueLabelOption hdrSupport) { this.hdrSupport = hdrSupport; }

    public void setHevcSupport (final ValueLabelOption hevcSupport) { this.hevcSupport = hevcSupport; }

    public void setSslSupport (final ValueLabelChoice sslSupport) { this.sslSupport = sslSupport; }
}
