/*
 * Maps a notification JSON object onto three boxed fields: a type id, a display string and a
 * numeric added time. Gson fills them by their snake_case keys, and plain getters and setters
 * expose each one.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationInfo {

    public Double getAddedTime() {
        return this.addedTime;
    }

    public String getAddedText() {
        return this.addedText;
    }

    public Integer getTypeId() {
        return this.typeId;
    }

    public void setAddedTime(Double d) {
        this.addedTime = d;
    }

    public void setAddedText(String productKey) {
        this.addedText = productKey;
    }

    public void setTypeId(Integer num) {
        this.typeId = num;
    }

    @Expose
    @SerializedName("notification_type_id")
    private Integer typeId;
    @Expose
    @SerializedName("notification_added_str")
    private String addedText;
    /**
     * Held as a Double, so a fractional value in the JSON is kept; it stays null when the key is
     * absent.
     */
    @Expose
    @SerializedName("notification_added")
    private Double addedTime;
}
