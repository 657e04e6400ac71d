/*
 * Gson model of subscription state: an active flag, a day count and an end time. The day count is
 * a Double, so fractional days survive parsing; all three are boxed and return null when absent.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subscription information
 */
public class Subscription {

	@SerializedName("active")
	@Expose
	private Boolean active;
	@SerializedName("days")
	@Expose
	private Double days;

	public Subscription() {
	}
	public Boolean getActive() {
		return this.active;
	}
	public Double getDays() {
		return this.days;
	}

	@SerializedName("end_time")
	@Expose
	private Integer endTime;
	public Integer getEndTime() {
		return this.endTime;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
	public void setDays(Double days) {
		this.days = days;
	}
	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

}
