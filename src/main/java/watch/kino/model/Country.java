/*
 * Gson model of one catalogue country; the JSON key "title" fills name.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country of the catalogue: {id, title}.
 */
public class Country {

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("title")
	@Expose
	private String name;

	public Integer getId() {
		return this.id;
	}
	public String getName() {
		return this.name;
	}
}
