/*
 * Gson-mapped account record holding a username, a registration value, a subscription, a profile
 * and settings, each read from its JSON key. No field has a default, so any key absent from the
 * reply leaves its field null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @Expose
    @SerializedName("username")
    private String username;
    /**
     * Mapped from the reg_date key and kept as the raw Integer that was sent.
     */
    @Expose
    @SerializedName("reg_date")
    private Integer regDate;
    @Expose
    @SerializedName("subscription")
    private Subscription subscription;
    /**
     * The profile key is mapped onto a Person object.
     */
    @Expose
    @SerializedName("profile")
    private Person profile;

    /**
     * The JSON key settings is mapped onto a ServerCapabilities object, so the getter and setter
     * keep the name settings while the type differs.
     */
    @Expose
    @SerializedName("settings")
    private ServerCapabilities settings;

    public Person getProfile() {
        return profile;
    }

    /**
     * 
     * @return
     *     The regDate
     */
    public Integer getRegDate() {
        return regDate;
    }

    public ServerCapabilities getSettings() {
        return settings;
    }

    /**
     * 
     * @return
     *     The subscription
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * 
     * @return
     *     The username
     */
    public String getUsername() {
        return username;
    }

    public void setProfile(Person profile) {
        this.profile = profile;
    }

    /**
     * 
     * @param regDate
     *     The reg_date
     */
    public void setRegDate(Integer regDate) {
        this.regDate = regDate;
    }

    public void setSettings(ServerCapabilities settings) {
        this.settings = settings;
    }

    /**
     * 
     * @param subscription
     *     The subscription
     */
    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * 
     * @param username
     *     the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

}
