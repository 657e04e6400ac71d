/*
 * Gson response model for one folder's page of content: the Folder itself, its MediaItem3 entries,
 * a PageInfo for paging and a status code.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FolderResponse2
{
    @SerializedName ("folder")
    @Expose
    private Folder folder;

    /**
     * Null when the reply has no "items" key, so callers must check before iterating.
     */
    @SerializedName ("items")
    @Expose
    private List<MediaItem3> items = null;

    @SerializedName ("pagination")
    @Expose
    private PageInfo pagination;

    @SerializedName ("status")
    @Expose
    private Integer status;

    public Folder getFolder() { return folder; }

    public List<MediaItem3> getItems() { return items; }

    public PageInfo getPagination() { return pagination; }

    public Integer getStatus() { return status; }

    public void setFolder (final Folder folder) { this.folder = folder; }

    public void setItems (final List<MediaItem3> items) { this.items = items; }

    public void setPagination (final PageInfo pagination) { this.pagination = pagination; }

    public void setStatus (final Integer status) { this.status = status; }
}
