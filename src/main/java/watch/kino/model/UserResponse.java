/*
 * Wraps a status code and a UserInfo, bound by Gson to the keys "status" and "user"; neither field
 * has a default.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse {

    public Integer getStatus() {
        return this.status;
    }

    public UserInfo getUser() {
        return this.user;
    }

    public void setStatus(Integer num) {
        this.status = num;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("user")
    private UserInfo user;
}
