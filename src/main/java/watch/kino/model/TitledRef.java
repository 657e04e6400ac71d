/*
 * Gson model of a minimal reference: a numeric id and a title.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TitledRef
{
    /**
     * Integer, so an absent id reads as null.
     */
    @SerializedName ("id")
    @Expose
    private Integer id;

    @SerializedName ("title")
    @Expose
    private String title;

    public Integer getId() { return id; }

    public String getTitle() { return title; }

    public void setId (Integer id) { this.id = id; }

    public void setTitle (String title) { this.title = title; }
}
