package nl.zalleren.r2d2.client.project.paco.pharaon;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The Pharaon user of an access token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PharaonUser {
	private String id;

	/**
	 * Returns the user ID, which the interest calls take.
	 */
	public String getId() {
		return id;
	}
}
