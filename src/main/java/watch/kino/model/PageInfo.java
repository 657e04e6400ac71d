/*
 * Describes pagination read from JSON: total, current page, total item count and items per page,
 * all boxed Integers filled by Gson.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageInfo {

    public Integer getCurrent() {
        return this.current;
    }

    public Integer getPerPage() {
        return this.perPage;
    }

    /**
     * This is the only getter here that never returns null: a missing total reads as 0, so callers
     * such as ShowState.addPageItems can store it in an int without a null check.
     */
    public Integer getTotal() {
        Integer num = this.total;
        return num != null ? num : 0;
    }

    public Integer getTotalItems() {
        return this.totalItems;
    }

    public void setCurrent(Integer num) {
        this.current = num;
    }

    public void setPerPage(Integer num) {
        this.perPage = num;
    }

    public void setTotal(Integer num) {
        this.total = num;
    }

    public void setTotalItems(Integer num) {
        this.totalItems = num;
    }

    @Expose
    @SerializedName("total")
    private Integer total;
    @Expose
    @SerializedName("current")
    private Integer current;
    @Expose
    @SerializedName("total_items")
    private Integer totalItems;
    /**
     * Bound to the key "perpage" with no underscore, unlike "total_items".
     */
    @Expose
    @SerializedName("perpage")
    private Integer perPage;
}
