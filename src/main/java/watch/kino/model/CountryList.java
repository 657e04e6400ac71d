/*
 * Gson model of the countries reply; getItems is null when the key is absent, so callers must
 * check before iterating.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of v1/countries: {status, items:[Country]}.
 */
public class CountryList {

	@SerializedName("items")
	@Expose
	private List<Country> items = null;
	@SerializedName("status")
	@Expose
	private Integer status;

	public List<Country> getItems() {
		return this.items;
	}
	public Integer getStatus() {
		return this.status;
	}
}
