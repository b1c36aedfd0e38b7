package nl.zalleren.activitycoach.androidlib.project.bionic;

import android.content.Context;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.schedule.Job;
import eu.woolplatform.utils.schedule.JobListener;
import eu.woolplatform.utils.schedule.SerialJobRunner;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJob;
import nl.zalleren.activitycoach.androidlib.sensor.bionicsuunto.BionicSuuntoMeasurementTask;
import nl.zalleren.activitycoach.androidlib.service.AndroidSerialJobRunner;
import nl.zalleren.r2d2.client.model.LinkedSensor;
import nl.zalleren.r2d2.client.model.LinkedSensorTable;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.DatabaseCriteria;
import nl.zalleren.r2d2.dao.DatabaseSort;

/**
 * The Bionic state that lives while the project is loaded: the measurement task of the user's
 * linked watch.
 */
public class BionicRuntime {
	private static BionicRuntime instance = null;

	private SerialJobRunner jobRunner = new AndroidSerialJobRunner();
	private BionicSuuntoMeasurementTask measurementTask = null;
	private boolean closed = false;

	/**
	 * Returns the runtime of the loaded project, or null.
	 *
	 * @return the runtime or null
	 */
	public static BionicRuntime getInstance() {
		return instance;
	}

	/**
	 * Sets the runtime of the loaded project, or null when it unloads. A runtime that this
	 * replaces is closed.
	 *
	 * @param runtime the runtime or null
	 */
	public static void setInstance(BionicRuntime runtime) {
		if (instance != null && instance != runtime)
			instance.close();
		instance = runtime;
	}

	/**
	 * Starts the measurement task of the user's Bionic Suunto watch, if the user linked one: the
	 * latest of the user's rows in the table "linked_sensors_v1" whose sensor type is
	 * "bionic_suunto". Call it on the main thread.
	 *
	 * @param context the context
	 */
	public void startMeasurement(Context context) {
		AppState state = AppState.getInstance();
		DatabaseJob<LinkedSensor> readJob = new DatabaseJob<>(state.getProject().getCode(),
				state.getUserid()) {
			@Override
			protected LinkedSensor runDatabaseJob(DatabaseConnection con, String project,
					String user) throws DatabaseException {
				return DatabaseLoader.initSampleDatabase(con, project).selectOne(
						new LinkedSensorTable(), new DatabaseCriteria.And(
						new DatabaseCriteria.Equal("user", user),
						new DatabaseCriteria.Equal("sensorType", "bionic_suunto")),
						new DatabaseSort("utcTime", false));
			}
		};
		jobRunner.postJob(readJob, new JobListener() {
			@Override
			public void jobCompleted(Job job) {
				if (closed || readJob.getResult() == null)
					return;
				measurementTask = new BionicSuuntoMeasurementTask(context,
						readJob.getResult());
				measurementTask.start();
			}

			@Override
			public void jobCancelled(Job job) {
			}
		});
	}

	/**
	 * Stops what the runtime started: the measurement task is cancelled.
	 */
	public void close() {
		closed = true;
		jobRunner.cancelJobs();
		if (measurementTask != null)
			measurementTask.cancel("Project unloaded");
	}
}
