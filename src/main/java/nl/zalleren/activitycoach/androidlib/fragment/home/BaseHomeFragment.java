/*
 * Builds a home screen of widget panels for one selected date and keeps each panel's data loaded
 * for that date. When the view is created, the subclass builds the layout and one panel is added
 * per widget registered through addWidget, so widgets must be added before then. The first start
 * builds one bottom menu item per widget. Each resume registers a sync broadcast receiver and,
 * when some widget names tables, a database listener; both are removed in onPause. Each reload
 * splits the widgets by data source into a local database job and a remote client job, and results
 * are shown only if their date still equals the selected date.
 */
package nl.zalleren.activitycoach.androidlib.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.MainMenuController;
import nl.zalleren.activitycoach.androidlib.ScreenManager;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.fragment.MainFragment;
import nl.zalleren.activitycoach.androidlib.i18n.I18nDateFormatter;
import nl.zalleren.activitycoach.androidlib.model.MobileAppConfig;
import nl.zalleren.activitycoach.androidlib.project.BaseProjectUI;
import nl.zalleren.activitycoach.androidlib.project.ProjectUIRepository;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJob;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJobErrorAdapter;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJob;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJobErrorAdapter;
import nl.zalleren.activitycoach.androidlib.view.DayTabBrowserView;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledFrameLayout;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledLinearLayout;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledTextView;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.listener.DatabaseEvent;
import nl.zalleren.r2d2.dao.listener.DatabaseListener;
import nl.zalleren.r2d2.dao.listener.DatabaseListenerRepository;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Fragment containing the widget main menu ("home screen"). It shows a panel
 * for each widget in the {@link GeneralHomeWidget} list. When a widget is
 * clicked, the corresponding module fragment will be shown.<br>
 * <br>
 * This is a base class for a fragment layout that displays the selected date,
 * has a date navigation panel, and has a layout with the widget panels
 * inside.
 */
public abstract class BaseHomeFragment extends ActivityCoachFragment {
	/**
	 * Key for the container ID in the arguments bundle; the module fragments opened from this
	 * screen are added to that container.
	 */
	private final static String ARG_FRAGMENT_CONTAINER_ID =
			"fragmentContainerId";
	
	/**
	 * Saved-state key for the selected date, prefixed with the class name to keep it apart from
	 * other keys in the same bundle.
	 */
	private final static String STATE_KEY_CURRENT_DATE = BaseHomeFragment.
			class.getName() + "_currentDate";
	
	private MainActivity activity;
	/**
	 * Insertion order sets the order of the panels and the bottom menu items, and the order
	 * openModule(String) searches by name.
	 */
	private List<GeneralHomeWidget> widgets = new ArrayList<>();
	/**
	 * Handler for the thread that constructs the fragment; module opening and database events are
	 * posted to it so they run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Date shown and loaded; null until the view is created, which onSaveInstanceState checks
	 * before saving it.
	 */
	private LocalDate currentDate;
	private BroadcastReceiver broadcastReceiver = null;
	private DatabaseListener dbListener = null;
	private String project;
	private String user;
	private String token;
	private String r2d2BaseUrl;
	/**
	 * firstStart limits bottom menu creation to the first start. firstResume makes only the first
	 * resume load with animation.
	 */
	private boolean firstStart = true, firstResume = true;
	/**
	 * Module name requested by openModule(String) while the fragment was not resumed;
	 * onResumePostInit opens it. Only the latest request is kept.
	 */
	private String initModule = null;
	private int fragmentContainerId;
	
	/**
	 * Constructs a new default fragment.
	 */
	public BaseHomeFragment() {
	}
	
	/**
	 * Constructs a new fragment.
	 *
	 * @param containerId the container ID for modules opened from this screen
	 */
	public BaseHomeFragment(int containerId) {
		// Passing the container ID in the arguments lets a fragment recreated through the default
		// constructor read it back.
		Bundle args = new Bundle();
		args.putInt(ARG_FRAGMENT_CONTAINER_ID, containerId);
		setArguments(args);
	}
	
	/**
	 * Adds a new home screen widget panel.
	 *
	 * @param widget the home screen widget
	 */
	protected void addWidget(GeneralHomeWidget widget) {
		widgets.add(widget);
	}
	
	@Override
	protected void onCreateViewPostInit(LayoutInflater inflater,
			ScaledFrameLayout rootView, Bundle savedInstanceState) {
		super.onCreateViewPostInit(inflater, rootView, savedInstanceState);
		// When the project's main fragment is not visible, the layout, credentials and date stay
		// unset, so the other lifecycle methods repeat this check before using them.
		if (!ScreenManager.isProjectMainFragmentVisible(getContext()))
			return;
		createHomeFragmentView(rootView);
		
		// Project, user, token and base URL are captured once here, and every job built in
		// updateData uses them.
		AppState state = AppState.getInstance();
		project = state.getProject().getCode();
		user = state.getUserid();
		token = state.getToken();
		r2d2BaseUrl = MobileAppConfig.getInstance().getR2D2BaseUrl();
		
		DayTabBrowserView dayBrowser = getDayBrowser();
		// A tapped day becomes the current date and is reloaded with animation.
		dayBrowser.setOnDayClickListener(
				(view, date) -> gotoDate(date));
		
		for (GeneralHomeWidget widget : widgets) {
			addWidgetPanel(widget);
		}
		
		Bundle args = getArguments();
		fragmentContainerId = args.getInt(ARG_FRAGMENT_CONTAINER_ID);
		
		// A fresh start selects and loads today. On restore the saved date replaces today but
		// nothing is loaded here, because onResumePostInit shows and loads currentDate.
		currentDate = new LocalDate();
		if (savedInstanceState == null) {
			dayBrowser.setSelectedDate(currentDate);
			gotoDate(currentDate);
		} else {
			if (savedInstanceState.containsKey(STATE_KEY_CURRENT_DATE)) {
				String strDate = savedInstanceState
						.getString(STATE_KEY_CURRENT_DATE);
				// Parsed with the same pattern onSaveInstanceState writes.
				currentDate = DateTimeFormat.forPattern("yyyy-MM-dd")
						.parseLocalDate(strDate);
			}
		}
		// Date changes reported through the base class listener only update currentDate and its
		// label; this path does not reload data.
		addOnDateChangedListener(
				date -> setCurrentDate(date));
	}
	
	@Override
	protected void onStartPostInit() {
		super.onStartPostInit();
		// Cached for openModule, the click handlers and the error adapters of the load jobs.
		activity = (MainActivity)getActivity();
		if (!ScreenManager.isProjectMainFragmentVisible(activity)) return;
		
		if (firstStart) {
			firstStart = false;
			
			MainMenuController controller = activity.getScreenManager()
					.getMainMenuController();
			// Existing items are cleared first, so only this fragment's widgets appear in the
			// bottom menu.
			controller.clearBottomMenuItems();
			for (GeneralHomeWidget widget : widgets) {
				// Bottom menu clicks call performWidgetClick directly, while panel clicks go
				// through postClickHandler.
				controller.createBottomMenuItem(widget.getMainMenuIconInfo(),
						() -> onMenuWidgetClick(widget));
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Must use the same pattern that is used to parse the date on restore. No date is set while
		// the view was not built.
		if (currentDate != null) {
			outState.putString(STATE_KEY_CURRENT_DATE,
					currentDate.toString("yyyy-MM-dd"));
		}
	}
	
	private void addWidgetPanel(GeneralHomeWidget generalWidget) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Context context = getContext();
		// A 16 dp margin converted to pixels: a density of 2.0 gives 32 px, and 1.5 gives 24 px.
		int margin = Math.round(context.getResources().getDisplayMetrics()
				.density * 16f);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.bottomMargin = margin;
		View widget = generalWidget.getWidget(context);
		getWidgetArea().addView(widget, layoutParams);
		widget.setOnClickListener(view -> onWidgetClick(generalWidget));
	}
	
	private void onMenuWidgetClick(GeneralHomeWidget widget) {
		performWidgetClick(widget);
	}
	
	private void onWidgetClick(GeneralHomeWidget widget) {
		postClickHandler(() -> performWidgetClick(widget));
	}
	
	private void performWidgetClick(GeneralHomeWidget widget) {
		// Visibility is checked again at click time because the click may arrive after the screen
		// has changed.
		if (!ScreenManager.isProjectMainFragmentVisible(activity)) return;
		openModule(widget);
	}
	
	/**
	 * Opens the module whose menu icon name equals module. An unknown name does nothing. Before
	 * resume, the name is stored and opened on the next resume.
	 */
	public void openModule(String module) {
		if (!isResumed()) {
			initModule = module;
			return;
		}
		
		for (GeneralHomeWidget widget : widgets) {
			if (widget.getMainMenuIconInfo().getName().equals(module)) {
				openModule(widget);
				break;
			}
		}
	}
	
	private void openModule(GeneralHomeWidget widget) {
		AppState state = AppState.getInstance();
		MainFragment mainFragment = activity.getMainFragment();
		// The project's main fragment class is used in the filter below, so that fragment and this
		// home fragment survive the removal.
		BaseProjectUI projectUI = ProjectUIRepository.findProjectByCode(
				state.getProject().getCode());
		
		// Remove the current home/module fragment (if any)
		removeChildFragments(mainFragment, true,
				fragment -> (fragment.getClass() !=
						projectUI.getMainFragment() && fragment != this));
		
		// Marks the widget's bottom menu item as checked so the menu shows which module is open.
		activity.getScreenManager().getMainMenuController()
				.setCheckedBottomMenuItem(widget.getMainMenuIconInfo().
								getName(),
						true);
		// The module fragment is added to the main fragment's child manager on the "home" back
		// stack and starts on the current date, so it opens on the day being shown.
		FragmentTransaction transaction = mainFragment
				.getChildFragmentManager().beginTransaction();
		transaction.addToBackStack("home");
		transaction.add(fragmentContainerId,
				widget.createFragment(fragmentContainerId, currentDate));
		transaction.commit();
	}
	
	public void onCloseWidget() {
		activity.getScreenManager().getMainMenuController()
				.setCheckedBottomMenuItem("home", false);
	}
	
	@Override
	public void onResumePostInit() {
		super.onResumePostInit();
		if (!ScreenManager.isProjectMainFragmentVisible(activity))
			return;
		
		if (initModule != null) {
			final String module = initModule;
			initModule = null;
			// Posted rather than run directly, so the module opens after this resume has finished.
			handler.post(() -> openModule(module));
		}
		
		// The flag is read before it is cleared, so only the first resume animates.
		boolean isFirstResume = firstResume;
		firstResume = false;
		
		LocalDate today = new LocalDate();
		// Rewrites the date label, which a restore from saved state has not set.
		setCurrentDate(currentDate);
		
		// A new receiver is registered on each resume and dropped in onPause, so it only reloads
		// while the fragment is resumed.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveBroadcast(intent);
			}
		};
		LocalBroadcastManager bm = LocalBroadcastManager
				.getInstance(getContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(
				"nl.zalleren.activitycoach.DATABASE_READ_SYNC_COMPLETE");
		bm.registerReceiver(broadcastReceiver, intentFilter);
		
		// The database listener is registered only if some widget names tables. Its events are
		// posted to the handler so onDatabaseEvent runs on the handler's thread.
		if (hasUpdateDatabaseTable()) {
			dbListener = event -> handler.post(
					() -> onDatabaseEvent(event));
			DatabaseListenerRepository.getInstance().addDatabaseListener(
					"r2d2samples", dbListener);
		}
		
		// Every resume reloads the current date. Only the first resume animates.
		updateData(currentDate, today, isFirstResume);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Null checks cover a pause after a resume that returned early without registering
		// anything.
		if (broadcastReceiver != null) {
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(
					getContext());
			bm.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (dbListener != null) {
			DatabaseListenerRepository.getInstance().removeDatabaseListener(
					"r2d2samples", dbListener);
			dbListener = null;
		}
	}
	
	/**
	 * Returns the home menu's widget area for vertically arranged widgets.
	 *
	 * @return the widget area
	 */
	protected abstract ScaledLinearLayout getWidgetArea();
	
	/**
	 * Sets the fragment content view. This should display the selected date,
	 * have a date navigation panel, and have a layout for the widget panels.
	 *
	 * @param rootView Scaled FrameLayout Root View for this fragment
	 */
	protected abstract void createHomeFragmentView(
			ScaledFrameLayout rootView);
	
	/**
	 * Returns the day browser.
	 *
	 * @return the day browser
	 */
	protected abstract DayTabBrowserView getDayBrowser();
	
	/**
	 * Returns the view that displays the current date.
	 *
	 * @return the view that displays the current date
	 */
	protected abstract ScaledTextView getCurrentDateView();
	
	private void onReceiveBroadcast(Intent intent) {
		if (intent.getAction().equals(
				"nl.zalleren.activitycoach.DATABASE_READ_SYNC_COMPLETE")) {
			updateData(currentDate, new LocalDate(), false);
		}
	}
	
	private void onDatabaseEvent(DatabaseEvent event) {
		Context context = getContext();
		// A posted event can run after a pause or a screen change, so it is ignored unless the
		// fragment is resumed and the main fragment is visible.
		if (!isResumed() || !ScreenManager.isProjectMainFragmentVisible(
				context)) {
			return;
		}
		// Only events for a table named by some widget trigger a reload.
		if (!isUpdateDatabaseTable(event.getTable())) {
			return;
		}
		updateData(currentDate, new LocalDate(), false);
	}
	
	/**
	 * A null list and an empty list both count as naming no tables.
	 */
	private boolean hasUpdateDatabaseTable() {
		for (GeneralHomeWidget widget : widgets) {
			List<String> tables = widget.getUpdateDatabaseTables();
			if (tables != null && !tables.isEmpty()) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isUpdateDatabaseTable(String table) {
		for (GeneralHomeWidget widget : widgets) {
			List<String> tables = widget.getUpdateDatabaseTables();
			if (tables == null) {
				continue;
			}
			if (tables.contains(table)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets currentDate and shows it as weekday, day, short month and year, translated through
	 * I18nDateFormatter.
	 */
	private void setCurrentDate(LocalDate date) {
		currentDate = date;
		Context context = getContext();
		I18nDateFormatter formatter = new I18nDateFormatter(context,
				"EEE, d MMM yyyy");
		String strDate = formatter.format(currentDate);
		ScaledTextView currentDateView = getCurrentDateView();
		currentDateView.setText(strDate);
		currentDateView.invalidate();
	}
	
	private void gotoDate(LocalDate date) {
		LocalDate today = new LocalDate();
		setCurrentDate(date);
		updateData(currentDate, today, true);
	}
	
	/**
	 * A widget whose source is neither REMOTE_DB nor LOCAL_DB is not loaded. At most two jobs are
	 * posted, and each carries the date its results belong to.
	 */
	private void updateData(final LocalDate date, final LocalDate today,
			final boolean animate) {
		List<GeneralHomeWidget> localDataWidgets = new ArrayList<>();
		List<GeneralHomeWidget> remoteDataWidgets = new ArrayList<>();
		for (GeneralHomeWidget widget : widgets) {
			DataSourceType source = widget.getDataSourceType(date, today);
			if (source == DataSourceType.REMOTE_DB) {
				remoteDataWidgets.add(widget);
			} else if (source == DataSourceType.LOCAL_DB) {
				localDataWidgets.add(widget);
			}
		}
		if (!localDataWidgets.isEmpty()) {
			UpdateLocalDataJob job = new UpdateLocalDataJob(localDataWidgets,
					date, animate);
			postDatabaseJob(job, new UpdateLocalDataListener());
		}
		if (!remoteDataWidgets.isEmpty()) {
			UpdateRemoteDataJob job = new UpdateRemoteDataJob(
					remoteDataWidgets, date, animate);
			postR2D2ClientJob(job, new UpdateRemoteDataListener());
		}
	}
	
	/**
	 * Runs inside the local job and fills its map with one entry per widget. A DatabaseException
	 * stops the loop and is passed to the job's error listener.
	 */
	private void runUpdateLocalData(UpdateLocalDataJob job,
			DatabaseConnection conn) throws DatabaseException {
		for (GeneralHomeWidget widget : job.widgets) {
			// Each widget reads its own data with the project and user captured when the view was
			// created.
			Object data = widget.readLocalData(conn, project, user, job.date);
			job.widgetData.put(widget, data);
		}
	}
	
	private void onUpdateLocalData(UpdateLocalDataJob job) {
		onDataLoaded(job.date, job.widgetData, job.animate);
	}
	
	/**
	 * Runs inside the remote job the same way, using the R2D2 client instead of a database
	 * connection.
	 */
	private void runUpdateRemoteData(UpdateRemoteDataJob job, R2D2Client client)
			throws R2D2ClientException, HttpClientException, ParseException,
			IOException {
		for (GeneralHomeWidget widget : job.widgets) {
			Object data = widget.readRemoteData(client, project, user, job.date);
			job.widgetData.put(widget, data);
		}
	}
	
	private void onUpdateRemoteData(UpdateRemoteDataJob job) {
		onDataLoaded(job.date, job.widgetData, job.animate);
	}
	
	/**
	 * Drops stale results. If the user moves from day A to day B before A's job finishes, A's data
	 * is ignored.
	 */
	private void onDataLoaded(LocalDate date,
			Map<GeneralHomeWidget, Object> widgetData, boolean animate) {
		if (!date.isEqual(currentDate)) {
			return;
		}
		// The map is a LinkedHashMap, so widgets are updated in the order they were read.
		for (GeneralHomeWidget widget : widgetData.keySet()) {
			Object data = widgetData.get(widget);
			widget.showLoadedData(date, data, animate);
		}
	}
	
	/**
	 * Carries its own widget list, date and animate flag. widgetData is filled while the job runs
	 * and read back in the success callback.
	 */
	private class UpdateLocalDataJob extends DatabaseJob<Object> {
		private Map<GeneralHomeWidget, Object> widgetData =
				new LinkedHashMap<>();
		private List<GeneralHomeWidget> widgets;
		private LocalDate date;
		private boolean animate;
		
		public UpdateLocalDataJob(List<GeneralHomeWidget> widgets,
				LocalDate date, boolean animate) {
			super(BaseHomeFragment.this.project, BaseHomeFragment.this.user);
			this.widgets = widgets;
			this.date = date;
			this.animate = animate;
		}

		@Override
		protected Object runDatabaseJob(DatabaseConnection conn,
				String project, String userId) throws DatabaseException {
			runUpdateLocalData(this, conn);
			// The result is unused; the data travels in widgetData.
			return null;
		}
	}
	
	/**
	 * The cast in onSuccess holds because updateData registers this listener only with
	 * UpdateLocalDataJob instances.
	 */
	private class UpdateLocalDataListener extends DatabaseJobErrorAdapter<Object> {
		public UpdateLocalDataListener() {
			super(activity);
		}
		
		@Override
		public void onSuccess(DatabaseJob<Object> job, Object result) {
			onUpdateLocalData((UpdateLocalDataJob)job);
		}
	}
	
	/**
	 * Like the local job, but built with the base URL, user and token for the remote client.
	 */
	private class UpdateRemoteDataJob extends R2D2ClientJob<Object> {
		private Map<GeneralHomeWidget, Object> widgetData =
				new LinkedHashMap<>();
		private List<GeneralHomeWidget> widgets;
		private LocalDate date;
		private boolean animate;
		
		public UpdateRemoteDataJob(List<GeneralHomeWidget> widgets,
				LocalDate date, boolean animate) {
			super(BaseHomeFragment.this.r2d2BaseUrl, BaseHomeFragment.this.user,
					BaseHomeFragment.this.token);
			this.widgets = widgets;
			this.date = date;
			this.animate = animate;
		}

		@Override
		protected Object runR2D2ClientJob(R2D2Client client,
				String userId) throws R2D2ClientException, HttpClientException,
				ParseException, IOException {
			runUpdateRemoteData(this, client);
			return null;
		}
	}
	
	/**
	 * The cast in onSuccess holds because updateData registers this listener only with
	 * UpdateRemoteDataJob instances.
	 */
	private class UpdateRemoteDataListener extends R2D2ClientJobErrorAdapter<Object> {
		public UpdateRemoteDataListener() {
			super(activity);
		}
		
		@Override
		public void onSuccess(R2D2ClientJob<Object> job, Object result) {
			onUpdateRemoteData((UpdateRemoteDataJob)job);
		}
	}
}
