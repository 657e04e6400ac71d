package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One URL per stream format, keyed hls4, hls2, hls and http. Any of them may be null when the
 * server omits it.
 */
public class StreamUrls {
    @Expose
    @SerializedName("hls4")
    private String hls4;
    @Expose
    @SerializedName("hls2")
    private String hls2;
    @Expose
    @SerializedName("hls")
    private String hls;
    @Expose
    @SerializedName("http")
    private String http;

    /**
     * 
     * @return
     *     The hls
     */
    public String getHls() {
        return hls;
    }

    /**
     * 
     * @param hls
     *     The hls
     */
    public void setHls(String hls) {
        this.hls = hls;
    }

    /**
     * 
     * @return
     *     The http
     */
    public String getHttp() {
        return http;
    }

    /**
     * 
     * @param http
     *     The http
     */
    public void setHttp(String http) {
        this.http = http;
    }

    /** The stream to fetch: HLS4, or plain HLS when HLS4 is empty. */
    public String getLink() {
        return hls4 != null && !hls4.isEmpty() ? hls4 : hls;
    }

    /** The progressive MP4 URL, sent under "http". */
    public String getMp4() {
        return http;
    }

    public String getHls4() {
        return hls4;
    }

    public void setHls4(String hls4) {
        this.hls4 = hls4;
    }

    public String getHls2() {
        return hls2;
    }

    public void setHls2(String hls2) {
        this.hls2 = hls2;
    }

}
