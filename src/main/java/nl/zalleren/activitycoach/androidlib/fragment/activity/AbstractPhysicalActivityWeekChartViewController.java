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
 * Loads daily step totals and goals for the seven days starting at the given date, and hands them
 * to the listener and the chart view.
 */
public abstract class AbstractPhysicalActivityWeekChartViewController {
	/**
	 * The main activity.
	 */
	private MainActivity activity;
	/**
	 * The fragment interacting with this view controller.
	 */
	private ActivityCoachFragment fragment;
	/**
	 * The callback for the chart view controller.
	 */
	private OnLoadDataListener onLoadDataListener;
	/**
	 * The step reader.
	 */
	private PhysicalActivityStepsReader stepsReader;
	/**
	 * The goals reader.
	 */
	private PhysicalActivityGoalsReader goalsReader;
	/**
	 * The R2D2 database project.
	 */
	private String project;
	/**
	 * The R2D2 user ID.
	 */
	private String user;
	/**
	 * The R2D2 token.
	 */
	private String token;
	/**
	 * The R2D2 base URL.
	 */
	private String r2d2BaseUrl;
	
	public AbstractPhysicalActivityWeekChartViewController(MainActivity activity,
			ActivityCoachFragment fragment,
			OnLoadDataListener onLoadDataListener) {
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
		this.project = appState.getProject().getCode();
		this.user = appState.getUserid();
		this.token = appState.getToken();
		MobileAppConfig config = MobileAppConfig.getInstance();
		this.r2d2BaseUrl = config.getR2D2BaseUrl();
	}
	
	/**
	 * Loads and updates the data for this chart view.
	 * 
	 * @param week the week
	 * @param today the current date
	 * @param animate whether animation should be used
	 */
	public void updateData(LocalDate week, LocalDate today, boolean animate) {
		// The week covers [week, week+7), so readers receive an exclusive end date.
		DataSourceType stepsSource = stepsReader.getDayDataSource(week,
				week.plusDays(7), today);
		DataSourceType goalsSource = goalsReader.getGoalsSource(week,
				week.plusDays(7), today);
		// The higher ordinal wins, as in the day controller. Here, though, only REMOTE_DB runs the
		// remote job. LOCAL_DB and DIRECT both run the local job.
		DataSourceType source = (goalsSource.ordinal() >
				stepsSource.ordinal()) ? goalsSource : stepsSource;
		if (source == DataSourceType.REMOTE_DB) {
			fragment.postR2D2ClientJob(new UpdateRemoteDataJob(week, animate),
					new UpdateRemoteDataListener());
		} else {
			fragment.postDatabaseJob(new UpdateLocalDataJob(week, animate),
					new UpdateLocalDataListener());
		}
	}
	
	/**
	 * Runs the update local data job. It reads the local database to determine
	 * the actual and expected number of steps, then updates the view.
	 *  
	 * @param job the job
	 * @param connection the database connection
	 * @throws DatabaseException if a database error occurs
	 */
	private void runUpdateLocalData(UpdateLocalDataJob job,
			DatabaseConnection connection) throws DatabaseException {
		job.samples = stepsReader.readDayDataLocal(connection, user, job.week,
				job.week.plusDays(7));
		// The range gives seven goals, where goals[i] is the goal for week plus i days.
		job.goals = goalsReader.readGoalsLocal(connection, user, job.week,
				job.week.plusDays(7));
	}
	
	/**
	 * After the data has been loaded, this method processes the data and
	 * updates the chart view.
	 * 
	 * @param job the job
	 */
	private void onUpdateLocalData(UpdateLocalDataJob job) {
		onLoadData(job.week, job.samples, job.goals, job.animate);
	}

	/**
	 * Runs the update remote data job. It performs HTTP requests to the R2D2
	 * database to determine the actual and expected number of steps. When the
	 * job finished successfully it calls
	 * {@link #onUpdateRemoteData(UpdateRemoteDataJob)}.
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
		job.samples = stepsReader.readDayDataRemote(client, user, job.week,
				job.week.plusDays(7));
		job.goals = goalsReader.readGoalsRemote(client, user, job.week,
				job.week.plusDays(7));
	}

	/**
	 * After the data has been loaded, this method processes the data and
	 * updates the chart view.
	 * 
	 * @param job the job
	 */
	private void onUpdateRemoteData(UpdateRemoteDataJob job) {
		onLoadData(job.week, job.samples, job.goals, job.animate);
	}
	
	/**
	 * Called when the {@link #updateData(LocalDate, LocalDate, boolean)}
	 * method has obtained the necessary data. The data should be updated in
	 * the chart view.
	 *
	 * @param week the first day of the week
	 * @param samples the daily step samples
	 * @param goals the daily goals
	 * @param animate whether the view update should animate if possible
	 */
	private void onLoadData(final LocalDate week,
			List<IntSample> samples, int[] goals, boolean animate) {
		// Steps are indexed by Joda day of week, so Monday (1) lands at index 0. They only line up
		// with goals[i] when week is a Monday. Days without a sample stay 0, and a later sample on
		// the same weekday overwrites an earlier one.
		final int[] steps = new int[7];
		for (IntSample sample : samples) {
			steps[sample.toLocalDateTime().getDayOfWeek()-1] =
					Math.round(sample.getValue());
		}
		// A false return from the listener skips updateChartView.
		boolean success = onLoadDataListener.onLoadData(week, steps, goals,
				animate);
		if (success) updateChartView(week, steps, goals, animate);
	}

	/**
	 * Updates the view of the chart.
	 *
	 * @param week the date to display
	 * @param steps daily number of steps
	 * @param goals the daily goals
	 * @param animate whether the view update should animate
	 */
	protected abstract void updateChartView(LocalDate week, int[] steps,
			int[] goals, boolean animate);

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
		 * @param week the date that the data is for
		 * @param steps daily number of steps
		 * @param goals the daily goals
		 * @param animate whether the view update should animate if possible
		 * @return true if the data should be displayed
		 */
		public boolean onLoadData(LocalDate week, int[] steps, int[] goals,
				boolean animate);
	}
	
	/**
	 * Carries the week and animate flag into the background run, and the samples and goals back to
	 * onSuccess.
	 */
	private class UpdateLocalDataJob extends DatabaseJob<Object> {
		private LocalDate week;
		private boolean animate;
		private List<IntSample> samples;
		private int[] goals;
		
		public UpdateLocalDataJob(LocalDate week, boolean animate) {
			super(project, user);
			this.week = week;
			this.animate = animate;
		}

		@Override
		protected Object runDatabaseJob(DatabaseConnection con, String project,
				String user) throws DatabaseException {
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
			// This listener is only posted together with an UpdateLocalDataJob, which the cast
			// relies on.
			onUpdateLocalData((UpdateLocalDataJob)job);
		}
	}
	
	private class UpdateRemoteDataJob extends R2D2ClientJob<Object> {
		private LocalDate week;
		private boolean animate;
		private List<IntSample> samples;
		private int[] goals;
		
		public UpdateRemoteDataJob(LocalDate week, boolean animate) {
			super(r2d2BaseUrl, user, token);
			this.week = week;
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
			onUpdateRemoteData((UpdateRemoteDataJob)job);
		}
	}
}
