package nl.zalleren.r2d2.client.project.paco.pharaon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The access token that the Pharaon API gives for an authorization code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PharaonAccessToken {
	@JsonProperty("access_token")
	private String accessToken;

	/**
	 * Returns the token to send as a Bearer token.
	 */
	public String getAccessToken() {
		return accessToken;
	}
}
