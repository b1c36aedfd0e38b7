package nl.zalleren.activitycoach.androidlib.project.bionic;

import nl.zalleren.activitycoach.androidlib.project.defaultproject.DefaultProjectFragment;

/**
 * The home of Bionic: the default home with the simplified steps widget.
 */
public class BionicFragment extends DefaultProjectFragment {
	public BionicFragment() {
	}

	/**
	 * @param containerId the ID of the container where modules are shown
	 */
	public BionicFragment(int containerId) {
		super(containerId);
	}

	@Override
	protected boolean isSimplified() {
		return true;
	}
}
