/*
 * Plain holder of a name, status, source, progress, from and to dates, and an enabled flag, with
 * no JSON mapping.
 */
package watch.kino.model;

import java.util.Date;

public class ViewState {

    private String name;
    private String status;
    private String source;
    private int progress;
    private Date fromDate;
    private Date toDate;
    private boolean enabled;

    {
        // The initializer sets each of the three strings to empty and enabled to false before any
        // constructor runs. fromDate and toDate get no default and stay null until they are set.
        name = "";
        status = "";
        source = "";
        enabled = false;
        progress = 0;
    }

    public String getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public Date getToDate() {
        return toDate;
    }

    public String getSource() {
        return source;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stored as given; no range is enforced.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setName(String name) {
        this.name = name;
    }
}
