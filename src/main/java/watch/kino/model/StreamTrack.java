/*
 * Gson model of one stream track: a numeric id and index, a codec name, a language string, a
 * channel count, and author and type as Category objects.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamTrack
{
    @SerializedName ("author")
    @Expose
    private Category author;

    /**
     * These Integer wrappers are null when their key is absent.
     */
    @SerializedName ("channels")
    @Expose
    private Integer channels;

    @SerializedName ("codec")
    @Expose
    private String codec;

    /**
     * id and index arrive as separate keys; nothing here ties one to the other.
     */
    @SerializedName ("id")
    @Expose
    private Integer id;

    @SerializedName ("index")
    @Expose
    private Integer index;

    /**
     * The JSON key is "lang"; the Java field is language.
     */
    @SerializedName ("lang")
    @Expose
    private String language;

    @SerializedName ("type")
    @Expose
    private Category type;

    public Category getAuthor() { return author; }

    public Integer getChannels() { return channels; }

    public String getCodec() { return codec; }

    public Integer getId() { return id; }

    public Integer getIndex() { return index; }

    public String getLanguage() { return language; }

    public Category getType() { return type; }

    public void setAuthor (final Category author) { this.author = author; }

    public void setChannels (final Integer channels) { this.channels = channels; }

    public void setCodec (final String codec) { this.codec = codec; }

    public void setId (final Integer id) { this.id = id; }

    public void setIndex (final Integer index) { this.index = index; }

    public void setLanguage (final String language) { this.language = language; }

    public void setType (final Category type) { this.type = type; }
}
