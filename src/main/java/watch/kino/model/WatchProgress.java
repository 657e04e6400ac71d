/*
 * Gson model of watch progress as a status and a time, both null unless the JSON or a setter
 * supplies them.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class WatchProgress {

	@SerializedName("status")
	@Expose
	private Integer status;
	@SerializedName("time")
	@Expose
	private Integer time;

	public Integer getStatus() {
		return status;
	}

	public Integer getTime() {
		return time;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

}
