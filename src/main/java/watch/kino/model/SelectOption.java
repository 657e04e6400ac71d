/*
 * Pairs a display label with an integer value, bound by Gson to the keys "label" and "value";
 * either may be null after parsing.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectOption {
    public String getLabel() {
        return this.label;
    }

    public Integer getValue() {
        return this.value;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setValue(Integer num) {
        this.value = num;
    }

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("value")
    private Integer value;
}
