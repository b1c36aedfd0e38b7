package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.ScreenManager;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.model.MobileAppConfig;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJob;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJobErrorAdapter;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJob;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJobErrorAdapter;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.LocalDate;

/**
 * This class loads and processes data for a physical activity chart showing
 * data for one day.
 * 
 */
public abstract class AbstractPhysicalActivityDayChartViewController {
	/**
	 * The default value for {@link #prefTickCount}.
	 */
	private static final int DEFAULT_PREF_TICK_COUNT = 8;
	
	/**
	 * The start hour.
	 */
	private static final int START_HOUR = 0;
	
	/**
	 * The fragment interacting with this view controller.
	 */
	private ActivityCoachFragment fragment;
	
	/**
	 * The main activity.
	 */
	private MainActivity activity;
	
	/**
	 * The step reader.
	 */
	private PhysicalActivityStepsReader stepsReader;
	
	/**
	 * The goals reader.
	 */
	private PhysicalActivityGoalsReader goalsReader;
	
	/**
	 * The R2D2 user ID.
	 */
	private String user;
	
	/**
	 * The R2D2 token.
	 */
	private String token;
	
	/**
	 * The R2D2 database project.
	 */
	private String project;
	
	/**
	 * The R2D2 base URL.
	 */
	private String r2d2BaseUrl;
	
	/**
	 * The callback for the chart view controller.
	 */
	private OnLoadDataListener onLoadDataListener;
	
	/**
	 * The preferred number of x axis ticks to display.
	 */
	private int prefTickCount = DEFAULT_PREF_TICK_COUNT;
	
	/**
	 * Constructs a new instance.
	 * 
	 * @param activity the main activity
	 * @param fragment the fragment interacting with this view controller
	 * @param onLoadDataListener the callback for the chart view controller
	 */
	public AbstractPhysicalActivityDayChartViewController(MainActivity activity,
			ActivityCoachFragment fragment, OnLoadDataListener onLoadDataListener) {
		// Both checks come before any field is set, so a failed constructor leaves no partly
		// initialised controller.
		if (!ScreenManager.isProjectMainFragmentVisible(activity)) {
			throw new RuntimeException("ChartViewController can only be " +
					"constructed if a project is loaded");
		}
		AppState appState = AppState.getInstance();
		PhysicalActivityProject physicalActivityProject =
				PhysicalActivityUtils.getPhysicalActivityProject(activity);
		if (physicalActivityProject == null) {
			throw new RuntimeException("ChartViewController can only be " +
					"constructed if a PhysicalActivityProject is loaded");
		}

		this.activity = activity;
		this.fragment = fragment;
		this.onLoadDataListener = onLoadDataListener;
		this.stepsReader =
				physicalActivityProject.getPhysicalActivityStepsReader();
		this.goalsReader =
				physicalActivityProject.getPhysicalActvitiyGoalsReader();
		// Project, user, token and base URL are captured once here. Jobs posted later use these
		// values even if AppState changes.
		this.project = appState.getProject().getCode();
		this.user = appState.getUserid();
		this.token = appState.getToken();
		MobileAppConfig config = MobileAppConfig.getInstance();
		this.r2d2BaseUrl = config.getR2D2BaseUrl();
	}
	
	public int getPrefTickCount() {
		return prefTickCount;
	}

	/**
	 * Sets the preferred number of x axis ticks.
	 * 
	 * @param prefTickCount the preferred number of ticks
	 */
	public void setPrefTickCount(int prefTickCount) {
		this.prefTickCount = prefTickCount;
	}

	/**
	 * Loads and updates the data for this chart view.
	 * 
	 * @param date the datum
	 * @param today the current date
	 * @param animate whether animation should be used
	 */
	public void updateData(LocalDate date, LocalDate today, boolean animate) {
		DataSourceType stepsSource = stepsReader.getMinuteDataSource(date,
				today);
		DataSourceType goalsSource = goalsReader.getGoalsSource(date,
				date.plusDays(1), today);
		// The source with the higher enum ordinal wins, so this depends on the declaration order
		// of DataSourceType. Only a LOCAL_DB result runs the local job. Any other result, DIRECT
		// included, runs the remote job.
		DataSourceType source = (goalsSource.ordinal() >
				stepsSource.ordinal()) ? goalsSource : stepsSource;
		if (source == DataSourceType.LOCAL_DB) {
			fragment.postDatabaseJob(new UpdateLocalDataJob(date, animate),
					new UpdateLocalDataListener());
		} else {
			fragment.postR2D2ClientJob(new UpdateRemoteDataJob(date,
					animate), new UpdateRemoteDataListener());
		}
	}
	
	/**
	 * Updates the view of the chart.
	 * 
	 * @param date the date to display
	 * @param steps the graph data (one value per hour starting at 
	 * {@link #START_HOUR}:00)
	 * @param animate whether the view update should animate
	 */
	protected abstract void updateChartView(LocalDate date, int[] steps,
			boolean animate);
	
	/**
	 * Runs the update local data job. It reads the local databases to determine
	 * the actual and expected number of steps, then updates the view.
	 *  
	 * @param job the job
	 * @param connection the database connection
	 * @throws DatabaseException if a database error occurs
	 */
	private void runUpdateLocalData(UpdateLocalDataJob job,
			DatabaseConnection connection) throws DatabaseException {
		// This runs on the job's thread. Results are stored on the job so that onSuccess can pass
		// them on.
		job.samples = stepsReader.readMinuteDataLocal(connection, user,
				job.date);
		List<IntSample> daySamples = stepsReader.readDayDataLocal(connection,
				user, job.date, job.date.plusDays(1));
		job.daySample = daySamples.isEmpty() ? null : daySamples.get(0);
		// The range [date, date+1) yields a one-element array, and element 0 is that day's goal.
		job.goal = goalsReader.readGoalsLocal(connection, user, job.date,
				job.date.plusDays(1))[0];
	}
	
	/**
	 * After the data has been loaded, this method processes the data and
	 * updates the chart view.
	 * 
	 * @param job the job
	 */
	private void onUpdateLocalData(UpdateLocalDataJob job) {
		onLoadData(job.date, job.samples, job.daySample, job.goal, job.animate);
	}

	/**
	 * Runs the update remote data job. It performs HTTP requests to the R2D2
	 * database to determine the actual and expected number of steps. When the
	 * job finished successfully it calls {@link #onUpdateRemoteData(UpdateRemoteDataJob)}.
	 * 
	 * @param job the job
	 * @param client the R2D2 client
	 * @throws R2D2ClientException if the R2D2 database returns an error
	 * @throws HttpClientException if a connection problem occurs
	 * @throws ParseException if an error occurs while parsing the HTTP response
	 * @throws IOException if a JSON writing error occurs
	 */
	private void runUpdateRemoteData(UpdateRemoteDataJob job,
			R2D2Client client) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		job.samples = stepsReader.readMinuteDataRemote(client, user, job.date);
		// Without a day sample, daySample stays null and onLoadData reports 0 daily steps.
		job.daySample = null;
		List<IntSample> daySamples = stepsReader.readDayDataRemote(client, user,
				job.date, job.date.plusDays(1));
		if (!daySamples.isEmpty()) {
			job.daySample = daySamples.get(0);
		}
		job.goal = goalsReader.readGoalsRemote(client, user, job.date,
				job.date.plusDays(1))[0];
	}
	
	/**
	 * After the data has been loaded, this method processes the data and
	 * updates the chart view.
	 * 
	 * @param job the job
	 */
	private void onUpdateRemoteData(UpdateRemoteDataJob job) {
		onLoadData(job.date, job.samples, job.daySample, job.goal, job.animate);
	}
	
	/**
	 * Called when the {@link #updateData(LocalDate, LocalDate, boolean)}
	 * method has obtained the necessary data. The data should be updated in
	 * the chart view.
	 * 
	 * @param date the day of the data
	 * @param samples the minute step samples
	 * @param daySample the daily step sample or null
	 * @param goal the goal value
	 * @param animate whether the view update should animate if possible
	 */
	private void onLoadData(final LocalDate date,
			List<IntSample> samples, IntSample daySample, int goal,
			final boolean animate) {
		// A missing day total counts as 0 steps, not as an error.
		final int daySteps = (daySample == null) ? 0 : daySample.getValue();
		// There are 24 hourly buckets counted from START_HOUR. With START_HOUR 6, a sample at
		// 03:00 goes to bucket 21 and one at 06:00 to bucket 0. With the current 0, the hour is
		// used as is.
		final int[] steps = new int[24];
		for (IntSample sample : samples) {
			int hour = sample.toLocalDateTime().getHourOfDay();
			if (hour < START_HOUR) {
				hour += 24 - START_HOUR;
			} else {
				hour -= START_HOUR;
			}
			// Several minute samples in the same hour add up into one bucket.
			steps[hour] += Math.round(sample.getValue());
		}
		// The listener can veto the update. If it returns false, the chart view is left unchanged.
		boolean success = onLoadDataListener.onLoadData(date, daySteps, steps,
				goal, animate);
		if (success) {
			updateChartView(date, steps, animate);
		}
	}
	
	/**
	 * Carries the request (date, animate) into the background run and the loaded results back out
	 * to onSuccess.
	 */
	private class UpdateLocalDataJob extends DatabaseJob<Object> {
		private LocalDate date;
		private boolean animate;
		private List<IntSample> samples;
		private IntSample daySample;
		private int goal;
		
		public UpdateLocalDataJob(LocalDate date, boolean animate) {
			super(project, user);
			this.date = date;
			this.animate = animate;
		}
		
		@Override
		protected Object runDatabaseJob(DatabaseConnection con,
				String project, String user) throws DatabaseException {
			runUpdateLocalData(this, con);
			return null;
		}
	}
	
	private class UpdateLocalDataListener extends
			DatabaseJobErrorAdapter<Object> {
		public UpdateLocalDataListener() {
			super(activity);
		}

		@Override
		public void onSuccess(DatabaseJob<Object> job, Object result) {
			// This listener is only posted together with an UpdateLocalDataJob in updateData,
			// which the cast relies on.
			onUpdateLocalData((UpdateLocalDataJob)job);
		}
	}
	
	private class UpdateRemoteDataJob extends R2D2ClientJob<Object> {
		private LocalDate date;
		private boolean animate;
		private List<IntSample> samples;
		private IntSample daySample;
		private int goal;
		
		public UpdateRemoteDataJob(LocalDate date, boolean animate) {
			super(r2d2BaseUrl, user, token);
			this.date = date;
			this.animate = animate;
		}
		
		@Override
		protected Object runR2D2ClientJob(R2D2Client client, String user)
				throws R2D2ClientException, HttpClientException,
				ParseException, IOException {
			runUpdateRemoteData(this, client);
			return null;
		}
	}
	
	private class UpdateRemoteDataListener extends
			R2D2ClientJobErrorAdapter<Object> {
		public UpdateRemoteDataListener() {
			super(activity);
		}

		@Override
		public void onSuccess(R2D2ClientJob<Object> job, Object result) {
			// This listener is only posted together with an UpdateRemoteDataJob in updateData,
			// which the cast relies on.
			onUpdateRemoteData((UpdateRemoteDataJob)job);
		}
	}
	
	/**
	 * Objects implementing this interface get notified when chart view data has
	 * been loaded.
	 * 
	 */
	public static interface OnLoadDataListener {
		/**
		 * This method gets called when data has been loaded. If the return
		 * value is true, the data should be displayed in the chart view.
		 * 
		 * @param date the date that the data is for
		 * @param daySteps the daily number of steps
		 * @param steps the graph data (one value per hour starting at 
		 * {@link #START_HOUR}:00)
		 * @param goal the goal value
		 * @param animate whether the view update should animate if possible
		 * @return true if the data should be displayed
		 */
		public boolean onLoadData(LocalDate date, int daySteps, int[] steps,
				int goal, boolean animate);
	}
}
