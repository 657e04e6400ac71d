/*
 * Gson model holding the URLs of one poster in four sizes, read from the JSON keys small, medium,
 * big and wide.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PosterImages
{
    @SerializedName ("small")
    @Expose
    private String smallUrl;

    @SerializedName ("medium")
    @Expose
    private String mediumUrl;

    @SerializedName ("big")
    @Expose
    private String bigUrl;

    @SerializedName ("wide")
    @Expose
    private String wideUrl;

    /** The poster the lists and downloads show: the medium one. */
    public String getUrl() { return mediumUrl; }

    /**
     * getUrl, getImageUrl and getMediumUrl all read mediumUrl, so they always return the same
     * value.
     */
    public String getImageUrl() { return mediumUrl; }

    public String getBigUrl() { return bigUrl; }

    public String getMediumUrl() { return mediumUrl; }

    public String getSmallUrl() { return smallUrl; }

    public String getWideUrl() { return wideUrl; }

    public void setBigUrl (final String bigUrl) { this.bigUrl = bigUrl; }

    public void setMediumUrl (final String mediumUrl) { this.mediumUrl = mediumUrl; }

    public void setSmallUrl (final String smallUrl) { this.smallUrl = smallUrl; }

    public void setWideUrl (final String wideUrl) { this.wideUrl = wideUrl; }
}
