package nl.zalleren.activitycoach.androidlib.project;

import java.util.Arrays;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.project.bionic.BionicProjectUI;
import nl.zalleren.activitycoach.androidlib.project.defaultproject.DefaultProjectUI;
import nl.zalleren.activitycoach.androidlib.project.gotit.GotItProjectUI;
import nl.zalleren.activitycoach.androidlib.project.smartwork.SmartWorkProjectUI;

/**
 * Knows the user interfaces of the projects.
 */
public class ProjectUIRepository {
	private static final List<BaseProjectUI> projects = Arrays.asList(
			new DefaultProjectUI(), new SmartWorkProjectUI(), new GotItProjectUI(),
			new BionicProjectUI());

	/**
	 * Returns the project with the given code, or null.
	 *
	 * @param code the project code
	 * @return the project or null
	 */
	public static BaseProjectUI findProjectByCode(String code) {
		for (BaseProjectUI project : projects) {
			if (project.getCode().equals(code))
				return project;
		}
		return null;
	}
}
