package nl.zalleren.activitycoach.androidlib.model;

/**
 * The app's configuration. The R2D2 base URL is the system property r2d2.baseUrl if that is set,
 * so the app can be pointed at another server, such as the stand-in on this machine.
 */
public class MobileAppConfig {
	private static final MobileAppConfig instance = new MobileAppConfig();

	/**
	 * Returns the one configuration of the app.
	 */
	public static MobileAppConfig getInstance() {
		return instance;
	}

	/**
	 * Returns the base URL of the R2D2 server, without a slash at the end.
	 */
	public String getR2D2BaseUrl() {
		return System.getProperty("r2d2.baseUrl", "https://servlets.service.example/r2d2/v6.0.1");
	}
}
