package nl.zalleren.activitycoach.androidlib.model;

/**
 * The R2D2 project that the user takes part in.
 */
public class Project {
	private String code;

	public Project(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
