package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One encoded stream. The JSON keys w and h map to width and height. The boxed Integer fields stay
 * null when a key is absent, so auto-unboxing them throws.
 */
public class VideoStream {

    @Expose
    @SerializedName("w")
    private Integer width;
    @Expose
    @SerializedName("quality_id")
    private Integer qualityId;
    @Expose
    @SerializedName("quality")
    private String quality;
    /**
     * Holds one URL for each delivery format; see StreamUrls.
     */
    @Expose
    @SerializedName("url")
    private StreamUrls url;
    @Expose
    @SerializedName("h")
    private Integer height;

    /**
     * Getter for codec, which Gson fills from the codec key declared just below.
     */
    public String getCodec() {
        return codec;
    }

    @Expose
    @SerializedName("codec")
    private String codec;


    /**
     * 
     * @return
     *     The width
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * 
     * @param width
     *     The width
     */
    public void setWidth(Integer width) {
        this.width = width;
    }

    /**
     * 
     * @return
     *     The qualityId
     */
    public Integer getQualityId() {
        return qualityId;
    }

    /**
     * 
     * @param qualityId
     *     The quality_id
     */
    public void setQualityId(Integer qualityId) {
        this.qualityId = qualityId;
    }

    /**
     * 
     * @return
     *     The quality
     */
    /** The quality label, e.g. "1080p" (same as getQuality). */
    public String getLabel() {
        return quality;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * 
     * @param quality
     *     The quality
     */
    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * 
     * @return
     *     The url
     */
    public StreamUrls getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(StreamUrls url) {
        this.url = url;
    }

    /**
     * 
     * @return
     *     The height
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * 
     * @param height
     *     The h
     */
    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

}
