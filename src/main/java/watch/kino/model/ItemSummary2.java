/*
 * Gson model holding only an item's string id and title, the element type of ItemsResponse's list;
 * missing keys leave the fields null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * item
 */
public class ItemSummary2 {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("title")
	@Expose
	private String title;

	public String getId() {
		return this.id;
	}
	public String getTitle() {
		return this.title;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
