/*
 * Gson-mapped pair of an id and a title, whose text form is the title.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NamedItem {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;

    /**
     *
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returning the title lets views that call toString, such as a default ArrayAdapter, show it.
     * The result is null when the title key was absent.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * Returns the same value as getTitle.
     */
    public String getName() { return title; }
}
