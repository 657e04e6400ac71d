/*
 * Gson wrapper that pairs an integer status with one nested Device read from the "device" key;
 * either getter returns null when its key is absent.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * device response model
 */
public class DeviceResponse {

	@SerializedName("status")
	@Expose
	private Integer status;

	public Integer getStatus() {
		return this.status;
	}

	@SerializedName("device")
	@Expose
	private Device device;

	public Device getDevice() {
		return this.device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}

}
