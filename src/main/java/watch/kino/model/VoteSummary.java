/*
 * Gson model of a vote tally, with public fields and counts kept as strings.
 */
package watch.kino.model;

import com.google.gson.annotations.SerializedName;

public final class VoteSummary {

	@SerializedName("voted")
	public Boolean voted;
	@SerializedName("positive")
	public String positive;
	@SerializedName("negative")
	public String negative;
	@SerializedName("total")
	public String total;
	@SerializedName("rating")
	public Integer rating;
	
}
