package nl.zalleren.activitycoach.androidlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import eu.woolplatform.utils.exception.DatabaseException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import nl.zalleren.r2d2.client.model.LinkedSensorTable;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoalTable;
import nl.zalleren.r2d2.client.model.wool.WoolVariableTable;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsDayTable;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsMinuteTable;
import nl.zalleren.r2d2.client.sensor.fitbit.FitbitActivitySampleTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.DatabaseTableDef;

/**
 * Owns the app's SQLite file and loads the sample database from it.
 */
public class DatabaseLoader {
	private static final String SAMPLE_DATABASE = "r2d2samples";

	private static SQLiteDatabase sqliteDb = null;

	/**
	 * Opens the app's SQLite file of this context, unless it is open already. A file of another
	 * context that was open is closed.
	 *
	 * @param context the context
	 */
	public static synchronized void init(Context context) {
		File file = context.getDatabasePath("activitycoach.db");
		if (sqliteDb != null && sqliteDb.isOpen() &&
				sqliteDb.getPath().equals(file.getPath()))
			return;
		if (sqliteDb != null)
			sqliteDb.close();
		file.getParentFile().mkdirs();
		sqliteDb = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/**
	 * Returns a connection to the app's SQLite file.
	 *
	 * @return the connection
	 * @throws DatabaseException if the file was not opened
	 */
	public static synchronized DatabaseConnection openConnection()
			throws DatabaseException {
		if (sqliteDb == null || !sqliteDb.isOpen())
			throw new DatabaseException("Database not initialised");
		return new DatabaseConnection(sqliteDb);
	}

	/**
	 * Returns the sample database of the project, with its sample tables created if missing.
	 *
	 * @param con the database connection
	 * @param project the project code
	 * @return the sample database
	 * @throws DatabaseException if a database error occurs
	 */
	public static Database initSampleDatabase(DatabaseConnection con,
			String project) throws DatabaseException {
		Database db = new Database(con, SAMPLE_DATABASE, project);
		List<DatabaseTableDef<?>> tables = Arrays.asList(
				new FitbitActivitySampleTable("steps"),
				new FitbitActivitySampleTable("steps_day"),
				new AutomaticGoalTable("weekday_steps"),
				new WoolVariableTable(),
				new LinkedSensorTable(),
				new BionicSuuntoStepsDayTable(),
				new BionicSuuntoStepsMinuteTable());
		for (DatabaseTableDef<?> table : tables) {
			db.initTable(table);
		}
		return db;
	}
}
