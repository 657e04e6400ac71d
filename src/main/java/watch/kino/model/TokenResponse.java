/*
 * Gson model of a token response holding an access token, its expires_in value and a refresh
 * token. Values are stored as given, with no check that tokens are present, so each getter can
 * return null.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * token response
 */
public class TokenResponse {

	@SerializedName("access_token")
	@Expose
	private String accessToken;

	@SerializedName("expires_in")
	@Expose
	private Integer expiresIn;

	@SerializedName("refresh_token")
	@Expose
	private String refreshToken;

	public String getAccessToken() {
		return this.accessToken;
	}
	public Integer getExpiresIn() {
		return this.expiresIn;
	}
	public String getRefreshToken() {
		return this.refreshToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

}
