package nl.zalleren.activitycoach.androidlib;

import nl.zalleren.activitycoach.androidlib.model.Project;

/**
 * The state of the logged-in user: user ID, token, email address and project. Login is not part
 * of this library, so the app sets the state as its login left it.
 */
public class AppState {
	private static final AppState instance = new AppState();

	private String userid;
	private String token;
	private String email;
	private Project project;

	public static AppState getInstance() {
		return instance;
	}

	/**
	 * Sets the logged-in user.
	 *
	 * @param userid the R2D2 user ID
	 * @param token the R2D2 token
	 * @param email the email address
	 * @param project the project
	 */
	public void setUser(String userid, String token, String email, Project project) {
		this.userid = userid;
		this.token = token;
		this.email = email;
		this.project = project;
	}

	public String getUserid() {
		return userid;
	}

	public String getToken() {
		return token;
	}

	public String getEmail() {
		return email;
	}

	public Project getProject() {
		return project;
	}
}
