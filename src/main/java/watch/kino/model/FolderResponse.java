/*
 * Gson-mapped reply carrying a status code and one Folder. Both are null when their keys are
 * absent, since no defaults are set.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FolderResponse {
    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("folder")
    private Folder folder;

    /**
     * The nested Folder is built through its own constructor, so any key missing inside it takes
     * the zero defaults.
     */
    public Folder getFolder() {
        return folder;
    }

    /**
     *
     * @return
     *     The status
     */
    public Integer getStatus() {
        return status;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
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
