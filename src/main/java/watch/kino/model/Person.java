/*
 * Gson model of a person shown by name and avatar.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person
{
    /**
     * Both fields start empty, so a reply that omits a key yields "" rather than null.
     */
    @SerializedName ("avatar")
    @Expose
    private String avatar = "";

    @SerializedName ("name")
    @Expose
    private String name = "";

    public String getAvatar() { return avatar; }

    public String getName() { return name; }

    public void setAvatar (final String avatar) { this.avatar = avatar; }

    public void setName (final String name) { this.name = name; }
}
