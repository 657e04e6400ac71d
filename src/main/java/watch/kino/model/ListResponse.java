/*
 * Gson model of a paged list reply: a status code, page info and a list of MediaItem3 entries,
 * each reachable through plain getters and setters.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ListResponse {

	@SerializedName("status")
	@Expose
	private Integer status;
	@SerializedName("pagination")
	@Expose
	private PageInfo pagination;
	@SerializedName("items")
	@Expose
	private List<MediaItem3> items = null;

	public List<MediaItem3> getItems() {
		return items;
	}

	public PageInfo getPagination() {
		return pagination;
	}

	public Integer getStatus() {
		return status;
	}

	public void setItems(List<MediaItem3> items) {
		this.items = items;
	}

	public void setPagination(PageInfo pagination) {
		this.pagination = pagination;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
