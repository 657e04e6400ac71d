/*
 * Wraps a status code and a NotificationInfo, read by Gson from the keys "status" and
 * "notification"; plain accessors expose both.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationResponse {

    public NotificationInfo getNotification() {
        return this.notification;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setNotification(NotificationInfo notification) {
        this.notification = notification;
    }

    public void setStatus(Integer num) {
        this.status = num;
    }

    @Expose
    @SerializedName("status")
    private Integer status;
    /**
     * No default is set for either field, so callers must expect null for a key the JSON lacks.
     */
    @Expose
    @SerializedName("notification")
    private NotificationInfo notification;
}
