/*
 * Gson-mapped reply that pairs a status code with one Trailer.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrailerResponse {
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("trailer")
    private Trailer trailer;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Null when the reply carried no trailer key.
     */
    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

}
