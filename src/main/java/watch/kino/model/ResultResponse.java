/*
 * Carries a boolean result and an integer status, bound by Gson to the keys "result" and "status";
 * both are boxed and null when missing.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultResponse {

    public Boolean getResult() {
        return this.result;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setResult(Boolean bool) {
        this.result = bool;
    }

    public void setStatus(Integer num) {
        this.status = num;
    }

    @Expose
    @SerializedName("result")
    private Boolean result;
    @Expose
    @SerializedName("status")
    private Integer status;
}
