/*
 * Gson response model for a comments request: the list of Comment objects, a MediaRef for the item
 * they belong to, and a status code.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsResponse
{
    /**
     * Null, not empty, when the reply lacks a "comments" key.
     */
    @SerializedName ("comments")
    @Expose
    private List<Comment> comments = null;

    @SerializedName ("item")
    @Expose
    private MediaRef item;

    @SerializedName ("status")
    @Expose
    private Integer status;

    public List<Comment> getComments() { return comments; }

    public MediaRef getItem() { return item; }

    public Integer getStatus() { return status; }

    public void setComments (final List<Comment> comments) { this.comments = comments; }

    public void setItem (final MediaRef item) { this.item = item; }

    public void setStatus (final Integer status) { this.status = status; }
}
