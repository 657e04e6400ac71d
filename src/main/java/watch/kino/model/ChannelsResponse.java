/*
 * Gson model for a response holding a status code and a list of VideoSource channels. Each field
 * is bound to the JSON key in its SerializedName and stays null when that key is absent.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * response containing a list of channels
 */
public class ChannelsResponse {

	@SerializedName("channels")
	@Expose
	private List<VideoSource> channels = null;
	public List<VideoSource> getChannels() {
		return this.channels;
	}

	@SerializedName("status")
	@Expose
	private Integer status;

	public Integer getStatus() {
		return this.status;
	}

	public void setChannels(List<VideoSource> channels) {
		this.channels = channels;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}

}
