package nl.zalleren.activitycoach.androidlib.wool;

import android.content.Context;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.wool.execution.WoolUserService;
import eu.woolplatform.wool.execution.WoolVariableStore;

import java.util.List;

import nl.zalleren.activitycoach.androidlib.ProjectInitJob;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.r2d2.client.model.wool.WoolVariableSample;
import nl.zalleren.r2d2.client.model.wool.WoolVariableTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseCriteria;
import nl.zalleren.r2d2.dao.DatabaseSort;

/**
 * Loads the WOOL variables of the user into {@link ACWoolState}. The variables reach the phone
 * as samples in the "wool_variables" table of the project's sample database, where the sync
 * leaves them; the latest sample of each variable gives its value. If the user has no samples or
 * the database fails, the WOOL init is marked failed.
 */
public class ACWoolProjectInitJob extends ProjectInitJob {
	private Context context;
	private String projectCode;
	private String userid;

	/**
	 * @param context the context
	 * @param projectCode the project whose sample database holds the variables
	 * @param userid the user ID
	 * @param config the settings of the project's WOOL service manager. This library runs no
	 * WOOL dialogues, so the job reads none of them.
	 */
	public ACWoolProjectInitJob(Context context, String projectCode, String userid,
			Object config) {
		this.context = context;
		this.projectCode = projectCode;
		this.userid = userid;
	}

	@Override
	protected void runJob() throws DatabaseException {
		ACWoolState.clear();
		DatabaseLoader.init(context);
		Database db = DatabaseLoader.initSampleDatabase(DatabaseLoader.openConnection(),
				projectCode);
		List<WoolVariableSample> samples = db.select(new WoolVariableTable(),
				new DatabaseCriteria.Equal("user", userid), 0,
				new DatabaseSort("utcTime", true), new DatabaseSort("id", true));
		if (samples.isEmpty())
			return;
		WoolVariableStore store = new WoolVariableStore();
		for (WoolVariableSample sample : samples) {
			store.setValue(sample.getName(), sample.getValue());
		}
		ACWoolState.setUserService(new WoolUserService(store));
	}
}
