/*
 * A plain mutable holder: the constructor sets what the channel shows, and channelId starts at its
 * sentinel and is assigned separately.
 */
package channels;

/** A home-screen preview channel of the app: what is shown and the provider's id once created. */
public final class ChannelInfo {

    public int type;
    public String name;
    public String description;
    public String appLinkUri;
    /**
     * A drawable resource id, not a URI.
     */
    public int logoResId;
    /** -1 until the TV provider has the channel. */
    public long channelId = -1;

    public ChannelInfo(int type, String name, String description, String appLinkUri, int logoResId) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.appLinkUri = appLinkUri;
        this.logoResId = logoResId;
    }
}
