/*
 * Gson model pairing a numeric id with a title, with plain accessors and no defaults, so either
 * field may be null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaRef {
	@Expose
	@SerializedName("id")
	private Integer id;
	@Expose
	@SerializedName("title")
	private String title;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
