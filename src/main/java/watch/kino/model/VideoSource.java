/*
 * Gson model of one video source entry: id, name, title, and current, embed, playlist and stream
 * strings, a StreamOption for its logos, and a status of open type.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoSource
{
    @SerializedName ("current")
    @Expose
    private String current;

    @SerializedName ("embed")
    @Expose
    private String embed;

    @SerializedName ("id")
    @Expose
    private Integer id;

    /**
     * The JSON key "logos" maps to a single StreamOption, not a list.
     */
    @SerializedName ("logos")
    @Expose
    private StreamOption logos;

    @SerializedName ("name")
    @Expose
    private String name;

    @SerializedName ("playlist")
    @Expose
    private String playlist;

    /**
     * Declared Object so Gson accepts whatever JSON type arrives; by Gson's default a number
     * becomes a Double, a string a String and an object a map, so callers must test the runtime
     * type.
     */
    @SerializedName ("status")
    @Expose
    private Object status;

    @SerializedName ("stream")
    @Expose
    private String stream;

    @SerializedName ("title")
    @Expose
    private String title;

    public String getCurrent() { return current; }

    public String getEmbed() { return embed; }

    public Integer getId() { return id; }

    public StreamOption getLogos() { return logos; }

    public String getName() { return name; }

    public String getPlaylist() { return playlist; }

    public Object getStatus() { return status; }

    public String getStream() { return stream; }

    public String getTitle() { return title; }

    public void setCurrent (final String current) { this.current = current; }

    public void setEmbed (final String embed) { this.embed = embed; }

    public void setId (final Integer id) { this.id = id; }

    public void setLogos (final StreamOption logos) { this.logos = logos; }

    public void setName (final String name) { this.name = name; }

    public void setPlaylist (final String playlist) { this.playlist = playlist; }

    public void setStatus (final Object status) { this.status = status; }

    public void setStream (final String stream) { this.stream = stream; }

    public void setTitle (final String title) { this.title = title; }
}
