/*
 * Gson response model for a paged list of collection summaries (MediaInfo), with a PageInfo and a
 * status code.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaListResponse
{
    /**
     * Null when the reply has no "items" key.
     */
    @SerializedName ("items")
    @Expose
    private List<MediaInfo> items = null;

    @SerializedName ("pagination")
    @Expose
    private PageInfo pagination;

    @SerializedName ("status")
    @Expose
    private Integer status;

    public List<MediaInfo> getItems() { return items; }

    public PageInfo getPagination() { return pagination; }

    public Integer getStatus() { return status; }

    public void setItems (List<MediaInfo> items) { this.items = items; }

    public void setPagination (PageInfo pagination) { this.pagination = pagination; }

    public void setStatus (Integer status) { this.status = status; }
}
