/*
 * Gson response model with a status code and a Boolean "watching" flag.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WatchingFlagResponse
{
    @SerializedName ("status")
    @Expose
    private Integer status;

    /**
     * Null when the key is absent, so unboxing it unchecked throws NullPointerException.
     */
    @SerializedName ("watching")
    @Expose
    private Boolean watching;

    public Integer getStatus() { return status; }

    public Boolean getWatching() { return watching; }

    public void setStatus (final Integer status) { this.status = status; }

    public void setWatching (final Boolean watching) { this.watching = watching; }
}
