/*
 * Gson model of an item's running time. Gson builds it through the no-arg constructor, so a
 * missing key leaves 0.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Running time of an item in seconds: average per video and total.
 */
public class Duration {

	@SerializedName("average")
	@Expose
	private Integer average = 0;
	@SerializedName("total")
	@Expose
	private Integer total = 0;

	/**
	 * The length of one video, which for a film is the whole film.
	 */
	public Integer getValue() {
		return this.average;
	}
	/**
	 * Returns the same average as getValue; the two are interchangeable.
	 */
	public Integer getSeconds() {
		return this.average;
	}
	public Integer getTotalSeconds() {
		return this.total;
	}
}
