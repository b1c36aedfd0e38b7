package nl.zalleren.activitycoach.androidlib.project.gotit;

import nl.zalleren.activitycoach.androidlib.project.defaultproject.DefaultProjectFragment;

/**
 * The home of GotIt: the default home with the steps widget.
 */
public class GotItFragment extends DefaultProjectFragment {
	public GotItFragment() {
	}

	/**
	 * @param containerId the ID of the container where modules are shown
	 */
	public GotItFragment(int containerId) {
		super(containerId);
	}
}
