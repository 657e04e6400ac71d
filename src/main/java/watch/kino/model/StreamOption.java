/*
 * Binds the short JSON keys "m" and "s" to mode and source strings, both null when the key is
 * absent.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamOption {

    public String getMode() {
        return this.mode;
    }

    public String getSource() {
        return this.source;
    }

    public void setMode(String str) {
        this.mode = str;
    }

    public void setSource(String str) {
        this.source = str;
    }

    @Expose
    @SerializedName("m")
    private String mode;
    @Expose
    @SerializedName("s")
    private String source;
}
