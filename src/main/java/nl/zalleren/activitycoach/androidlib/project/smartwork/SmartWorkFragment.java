package nl.zalleren.activitycoach.androidlib.project.smartwork;

import nl.zalleren.activitycoach.androidlib.project.defaultproject.DefaultProjectFragment;

/**
 * The home of SmartWork: the default home with the steps widget.
 */
public class SmartWorkFragment extends DefaultProjectFragment {
	public SmartWorkFragment() {
	}

	/**
	 * @param containerId the ID of the container where modules are shown
	 */
	public SmartWorkFragment(int containerId) {
		super(containerId);
	}
}
