/*
 * Gson-mapped reply with a status code and a list of MediaItem2 entries.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemListResponse {

    @Expose
    @SerializedName("status")
    private Integer status;

    /**
     * Starts as an empty ArrayList, so a reply without an items key yields an empty list. An
     * explicit JSON null, or setItems(null), leaves null.
     */
    @Expose
    @SerializedName("items")
    private List<MediaItem2> items = new ArrayList<>();

    /**
     * 
     * @return
     *     The items
     */
    public List<MediaItem2> getItems() {
        return items;
    }

    /**
     * 
     * @return
     *     The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 
     * @param items
     *     The items
     */
    public void setItems(List<MediaItem2> items) {
        // Stores the caller's list itself, so later changes to that list show through getItems.
        this.items = items;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
