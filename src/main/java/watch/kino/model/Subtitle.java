/*
 * Gson model of one subtitle track: an embed flag, a language code, an integer shift and a URL,
 * each bound by its SerializedName key and left null when missing.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subtitle/caption availability and playback information
 */
public class Subtitle {

	@SerializedName("embed")
	@Expose
	private Boolean embed;
	@SerializedName("lang")
	@Expose
	private String lang;

	public Subtitle() {
	}
	public Boolean getEmbed() {
		return this.embed;
	}
	public String getLang() {
		return this.lang;
	}

	@SerializedName("shift")
	@Expose
	private Integer shift;
	public Integer getShift() {
		return this.shift;
	}

	@SerializedName("url")
	@Expose
	private String url;
	public String getUrl() {
		return this.url;
	}

	public void setEmbed(Boolean embed) {
		this.embed = embed;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setShift(Integer shift) {
		this.shift = shift;
	}
	public void setUrl(String url) {
		this.url = url;
	}


	/**
	 * Returns the same value as getLang; both read the one lang field, so setLang changes what
	 * either returns.
	 */
	public String getLanguage() { return lang; }
}
