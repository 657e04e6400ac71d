/*
 * Gson-mapped catalog entry that holds only an id, a type string and a title, each read from the
 * JSON key of the same name.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaItem2 {
    @Expose
    @SerializedName("id") private Integer id;
    @Expose
    @SerializedName("type") private String type;
    @Expose
    @SerializedName("title") private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the type as raw text; no value is checked here.
     */
    public String getType() {
        return type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
