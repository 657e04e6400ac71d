/*
 * Gson wrapper for an item list response: the "items" array becomes a List of ItemSummary2 and
 * "status" an Integer. Both getters return null when their key is missing.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * items list response
 */
public class ItemsResponse {

	@SerializedName("items")
	@Expose
	private List<ItemSummary2> items = null;
	public List<ItemSummary2> getItems() {
		return this.items;
	}

	@SerializedName("status")
	@Expose
	private Integer status;

	public Integer getStatus() {
		return this.status;
	}

	public void setItems(List<ItemSummary2> items) {
		this.items = items;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}

}
