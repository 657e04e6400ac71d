/*
 * Gson model of an id and URL pair read from the "id" and "url" keys; the id is kept as a String,
 * and absent keys leave null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * external id
 */
public class ExternalRef {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("url")
	@Expose
	private String url;

	public String getId() {
		return this.id;
	}
	public String getUrl() {
		return this.url;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
