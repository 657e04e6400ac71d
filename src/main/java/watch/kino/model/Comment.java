/*
 * Gson model of one comment in a CommentsResponse: its author as an Actor, the message, a rating
 * string, a depth value and deleted and unread flags, plus a local selected flag that no JSON key
 * names. The aliases isSpoilerVisible and getDate read the same fields as getSelected and
 * getCreated.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Comment
{
    @SerializedName ("created")
    @Expose
    private Integer created;

    /**
     * The Boolean and Integer wrappers stay null when their key is missing, so unboxing them
     * without a check throws NullPointerException.
     */
    @SerializedName ("deleted")
    @Expose
    private Boolean deleted;

    @SerializedName ("depth")
    @Expose
    private Integer depth;

    @SerializedName ("id")
    @Expose
    private Integer id;

    @SerializedName ("message")
    @Expose
    private String message;

    @SerializedName ("rating")
    @Expose
    private String rating;

    @SerializedName ("unread")
    @Expose
    private Boolean unread;

    @SerializedName ("user")
    @Expose
    private Actor user;

    private boolean selected = false;

    public Integer getCreated() { return created; }

    public Boolean getDeleted() { return deleted; }

    public Integer getDepth() { return depth; }

    public Integer getId() { return id; }

    public String getMessage() { return message; }

    public String getRating() { return rating; }

    public Boolean getUnread() { return unread; }

    public Actor getUser() { return user; }

    public boolean getSelected() { return selected; }

    /** A selected comment shows its spoilers (CommentAdapter's name). */
    public boolean isSpoilerVisible() { return selected; }

    /** Same as getCreated (seconds). */
    public Integer getDate() { return created; }

    public void setSelected (final boolean selected) { this.selected = selected; }

    public void setCreated (final Integer created) { this.created = created; }

    public void setDeleted (final Boolean deleted) { this.deleted = deleted; }

    public void setDepth (final Integer depth) { this.depth = depth; }

    public void setId (final Integer id) { this.id = id; }

    public void setMessage (final String message) { this.message = message; }

    public void setRating (final String rating) { this.rating = rating; }

    public void setUnread (final Boolean unread) { this.unread = unread; }

    public void setUser (final Actor user) { this.user = user; }
}
