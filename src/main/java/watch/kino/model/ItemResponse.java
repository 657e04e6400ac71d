/*
 * Holds a response pairing a numeric status with one MediaItem3, bound by Gson to the JSON keys
 * "status" and "item" and read or written through plain accessors.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemResponse {

    public MediaItem3 getItem() {
        return this.item;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setItem(MediaItem3 filmoDetail) {
        this.item = filmoDetail;
    }

    public void setStatus(Integer num) {
        this.status = num;
    }

    /**
     * Neither field has an initializer, so a key missing from the JSON leaves it null.
     */
    @Expose
    @SerializedName("item")
    private MediaItem3 item;
    @Expose
    @SerializedName("status")
    private Integer status;
}
