/*
 * Gson-mapped folder record with an id, a title, view and item counts, and created and updated
 * values. The no-argument constructor sets every number to 0 and the title to an empty string, so
 * keys missing from the JSON keep those defaults. Folders sort by title.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Folder implements Comparable {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("views")
    private Integer views;
    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("created")
    private Integer created;
    @Expose
    @SerializedName("updated")
    private Integer updated;

    public Folder() {
        this.id = 0;
        this.title = "";
        this.views = 0;
        this.count = 0;
        this.created = 0;
        this.updated = 0;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getCreated() {
        return created;
    }

    /**
     * An explicit JSON null still overwrites the constructor's default, so this guard returns 0
     * instead of null.
     */
    public Integer getId() {
        return id != null ? id : 0;
    }

    /**
     * Uses raw Comparable: o is cast to Folder, and titles compare with String.compareTo, which is
     * case-sensitive, so "Zoo" sorts before "apple".
     */
    @Override
    public int compareTo(Object o) {
        Folder f = (Folder) o;

        return this.title.compareTo(f.title);
    }

    public String getTitle() {
        return title;
    }

    public Integer getUpdated() {
        return updated;
    }

    public Integer getViews() {
        return views;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setCreated(Integer created) {
        this.created = created;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(Integer updated) {
        this.updated = updated;
    }

    public void setViews(Integer views) {
        this.views = views;
    }
}
