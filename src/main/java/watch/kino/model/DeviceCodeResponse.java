/*
 * Gson model of a device-code response: a code, a user code, a verification URI, a polling
 * interval and an expiry. Fields are bound by their SerializedName keys, and every field is boxed,
 * so a key missing from the JSON makes its getter return null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * device code response
 */
public class DeviceCodeResponse {

	@SerializedName("code")
	@Expose
	private String code;
	@SerializedName("user_code")
	@Expose
	private String userCode;
	@SerializedName("verification_uri")
	@Expose
	private String verificationUri;
	/**
	 * This is an Integer rather than an int, so callers that unbox interval or expiresIn must
	 * check for null first.
	 */
	@SerializedName("interval")
	@Expose
	private Integer interval;
	public Integer getInterval() {
		return this.interval;
	}

	@SerializedName("expires_in")
	@Expose
	private Integer expiresIn;

	public String getCode() {
		return this.code;
	}
	public Integer getExpiresIn() {
		return this.expiresIn;
	}
	public String getUserCode() {
		return this.userCode;
	}
	public String getVerificationUri() {
		return this.verificationUri;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}
	public void setInterval(Integer interval) {
		this.interval = interval;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public void setVerificationUri(String verificationUri) {
		this.verificationUri = verificationUri;
	}

}
