/*
 * Gson-mapped page of MediaItem3 entries together with a status code and PageInfo pagination data.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PagedResponse {

    @Expose
    @SerializedName("status")
    private Integer status;
    /**
     * Has no default, so a reply without a pagination key leaves this null, and callers of
     * getPagination have to check for that.
     */
    @Expose
    @SerializedName("pagination")
    private PageInfo pagination;
    /**
     * Starts as an empty ArrayList, so an absent items key gives an empty page. An explicit JSON
     * null replaces the list with null.
     */
    @Expose
    @SerializedName("items")
    private List<MediaItem3> items = new ArrayList<>();

    /**
     * 
     * @return
     *     The items
     */
    public List<MediaItem3> getItems() {
        return items;
    }

    /**
     * 
     * @param items
     *     The items
     */
    public void setItems(List<MediaItem3> items) {
        // Keeps the given list itself rather than a copy.
        this.items = items;
    }

    /**
     * 
     * @return
     *     The pagination
     */
    public PageInfo getPagination() {
        return pagination;
    }

    /**
     * 
     * @param pagination
     *     The pagination
     */
    public void setPagination(PageInfo pagination) {
        this.pagination = pagination;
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
     * @param status
     *     The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
