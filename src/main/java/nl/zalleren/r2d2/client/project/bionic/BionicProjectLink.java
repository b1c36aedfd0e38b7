package nl.zalleren.r2d2.client.project.bionic;

/**
 * The link of an R2D2 user to the Bionic project, as the R2D2 server returns it. It holds the
 * token with which the app may post the user's data to the Bionic API.
 */
public class BionicProjectLink {
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
