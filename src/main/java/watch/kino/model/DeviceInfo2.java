/*
 * Gson model of the device list reply; getDevices is null when the key is absent, so callers must
 * check.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of v1/device/device: {status, devices:[Device]}.
 */
public class DeviceInfo2 {

	@SerializedName("devices")
	@Expose
	private List<Device> devices = null;
	@SerializedName("status")
	@Expose
	private Integer status;

	public List<Device> getDevices() {
		return this.devices;
	}
	public Integer getStatus() {
		return this.status;
	}
}
