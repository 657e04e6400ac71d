/*
 * Gson model of one device record: a numeric id, title, hardware and software strings, three
 * integer timestamps, a browser flag, and a nested ServerCapabilities object under the "settings"
 * key. Gson fills the private fields by their SerializedName keys, and the getters and setters
 * only read and write them.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * device model
 */
public class Device {

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("hardware")
	@Expose
	private String hardware;
	@SerializedName("software")
	@Expose
	private String software;
	@SerializedName("created")
	@Expose
	private Integer created;
	@SerializedName("updated")
	@Expose
	private Integer updated;
	@SerializedName("last_seen")
	@Expose
	private Integer lastSeen;
	/**
	 * This is a boxed Boolean, so when "is_browser" is missing or null, getIsBrowser returns null,
	 * and unboxing that into a boolean throws NullPointerException.
	 */
	@SerializedName("is_browser")
	@Expose
	private Boolean isBrowser;
	/**
	 * The whole nested object is parsed from "settings" and stays null when the response has no
	 * such key.
	 */
	@SerializedName("settings")
	@Expose
	private ServerCapabilities settings;

	public Integer getCreated() {
		return this.created;
	}
	public String getHardware() {
		return this.hardware;
	}
	public Integer getId() {
		return this.id;
	}
	public Boolean getIsBrowser() {
		return this.isBrowser;
	}
	public Integer getLastSeen() {
		return this.lastSeen;
	}
	public ServerCapabilities getSettings() {
		return this.settings;
	}
	public String getSoftware() {
		return this.software;
	}
	public String getTitle() {
		return this.title;
	}
	public Integer getUpdated() {
		return this.updated;
	}

	public void setCreated(Integer created) {
		this.created = created;
	}
	public void setHardware(String hardware) {
		this.hardware = hardware;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setIsBrowser(Boolean isBrowser) {
		this.isBrowser = isBrowser;
	}
	public void setLastSeen(Integer lastSeen) {
		this.lastSeen = lastSeen;
	}
	public void setSettings(ServerCapabilities settings) {
		this.settings = settings;
	}
	public void setSoftware(String software) {
		this.software = software;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUpdated(Integer updated) {
		this.updated = updated;
	}

}
