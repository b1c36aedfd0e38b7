/*
 * Runs MainActivity under Robolectric against a local stub R2D2 server and the default sample
 * database, then checks what the home, the day strip, the steps module and the settings show. Each
 * test first seeds step data, either locally with putDay or db.insert, or only on the server with
 * post. It then calls start and polls the view tree with waitFor until the expected text appears.
 * The view helpers walk the whole tree depth first, so find returns the first match in that order.
 */
package nl.zalleren.activitycoach.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.woolplatform.utils.AppComponents;
import eu.woolplatform.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityDayChartFragment;
import nl.zalleren.activitycoach.androidlib.fragment.home.BaseHomeFragment;
import nl.zalleren.activitycoach.androidlib.model.Project;
import nl.zalleren.activitycoach.androidlib.questionnaire.QuestionnaireManager;
import nl.zalleren.activitycoach.androidlib.view.HomeSummaryPanel;
import nl.zalleren.activitycoach.androidlib.view.ProjectViewUtils;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.BarChartPainter;
import nl.zalleren.activitycoach.androidlib.view.scaled.chart.ChartView;
import nl.zalleren.r2d2.client.model.sample.FloatSample;
import nl.zalleren.r2d2.dao.Database;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Computed once when the class loads, so every test and the time helper share the same date.
	 */
	private static final LocalDate TODAY = new LocalDate();

	private StubServer server;
	private Database db;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The base URL is read back from the running server instead of being built from a fixed
		// port; the t1:alice token argument matches the t1 token and alice user that start and
		// post use.
		server = StubServer.start("port=0", "token=t1:alice");
		System.setProperty("r2d2.baseUrl", server.getBaseUrl() + "/r2d2");
		DatabaseLoader.init(RuntimeEnvironment.getApplication());
		// This sample database is where putDay and db.insert put their local records.
		db = DatabaseLoader.initSampleDatabase(DatabaseLoader.openConnection(), "default");
	}

	@After
	public void tearDown() {
		System.clearProperty("r2d2.baseUrl");
		server.stop();
	}

	@Test
	public void showsTheHomeWithTheStepsWidget() throws Exception {
		// Only the local day total for today is seeded, so the home must show 7 250 of the 10 000
		// goal with no server data; the day strip is found by its LocalDate tag.
		putDay(TODAY, 7250);
		start("alice@example.com");
		waitFor(() -> homeText().contains("7 250 / 10 000"));
		assertTrue(texts(root()).contains(TODAY.toString("EEE, d MMM yyyy")));
		assertNotNull(root().findViewWithTag(TODAY));
		assertNotNull(root().findViewWithTag("physical_activity"));
	}

	@Test
	public void loadsTheClickedDayAndReloadsAfterASync() throws Exception {
		// The old day exists only on the server, so the home first shows 0 for today, and only a
		// click on that day brings up 4 321.
		LocalDate oldDay = TODAY.minusDays(10);
		post("fitbit_steps_day", new FloatSample("alice", oldDay.toDateTimeAtStartOfDay(),
				4321f));
		start("alice@example.com");
		waitFor(() -> homeText().contains("0 / 10 000"));
		root().findViewWithTag(oldDay).performClick();
		waitFor(() -> homeText().contains("4 321 / 10 000"));
		root().findViewWithTag(TODAY).performClick();
		waitFor(() -> homeText().contains("0 / 10 000"));
		// The local row is added after today is shown again, so only the broadcast can make the
		// home reread and show 7 250; no click follows.
		putDay(TODAY, 7250);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(
				"nl.zalleren.activitycoach.DATABASE_READ_SYNC_COMPLETE"));
		waitFor(() -> homeText().contains("7 250 / 10 000"));
	}

	@Test
	public void opensTheStepsModuleWithItsCharts() throws Exception {
		putDay(TODAY, 7250);
		// Two samples fall in the 8 o'clock hour and one at 13:15; the first chart's non-zero bars
		// are expected as 300.0 at hour 8, not the raw sum of 300.4, and 50.0 at hour 13.
		db.insert("fitbit_steps", Arrays.asList(
				new FloatSample("alice", time(8, 0), 100.4f),
				new FloatSample("alice", time(8, 30), 200f),
				new FloatSample("alice", time(13, 15), 50f)));
		// Two day totals for the 2nd and 3rd of this month go only to the server; the asserts
		// expect 12500 in layer 1 at index 1 and 3000 in layer 0 at index 2, so the index is the
		// day of the month minus one.
		LocalDate month = TODAY.withDayOfMonth(1);
		post("fitbit_steps_day", new FloatSample("alice", month.plusDays(1)
				.toDateTimeAtStartOfDay(), 12500f));
		post("fitbit_steps_day", new FloatSample("alice", month.plusDays(2)
				.toDateTimeAtStartOfDay(), 3000f));
		start("alice@example.com");
		waitFor(() -> homeText().contains("7 250"));
		find(root(), HomeSummaryPanel.class).performClick();
		// Also requiring layers on the third chart keeps the assertions below from reading a chart
		// that has no data yet.
		waitFor(() -> module() != null && texts(module().getView()).contains(
				"7 250 / 10 000") && charts().get(2).getLayers().size() > 0);
		List<ChartView> charts = charts();
		assertEquals("[8=300.0, 13=50.0]", bars(charts.get(0), 0).getValues().entrySet()
				.stream().filter(e -> e.getValue() > 0).toList().toString());
		// The week chart starts on Monday: Joda's getDayOfWeek gives 1 for Monday, so today's bar
		// sits at getDayOfWeek minus 1.
		assertEquals(Float.valueOf(7250f), bars(charts.get(1), 0).getValues().get(
				TODAY.getDayOfWeek() - 1));
		int barColor = ProjectViewUtils.getProjectColor(activity, "week_chart_bar");
		assertEquals(barColor, bars(charts.get(2), 0).getColor());
		assertEquals(Float.valueOf(3000f), bars(charts.get(2), 0).getValues().get(2));
		assertEquals(Float.valueOf(12500f), bars(charts.get(2), 1).getValues().get(1));
		assertEquals(14000f, charts.get(2).getYAxisPainter().getValueTop(), 0f);
		assertEquals(1f, root().findViewWithTag("physical_activity").getAlpha(), 0f);

		// The rest leaves and reopens the module in several ways: back, the home tab, the
		// physical_activity tab, and openModule while the activity is paused, after which the
		// module is expected once the activity resumes.
		activity.onBackPressed();
		waitFor(() -> module() == null);
		assertEquals(1f, root().findViewWithTag("home").getAlpha(), 0f);
		root().findViewWithTag("physical_activity").performClick();
		waitFor(() -> module() != null);
		root().findViewWithTag("home").performClick();
		waitFor(() -> module() == null);
		controller.pause();
		home().openModule("physical_activity");
		controller.resume();
		waitFor(() -> module() != null);
	}

	@Test
	public void aDemoUserTriggersTheQuestionnaireFromTheSettings() throws Exception {
		// The demo. email is the only difference from the later start of the same user alice; only
		// with it does settings offer Trigger questionnaire, which schedules demo_questionnaire
		// for alice and closes the settings.
		start("demo.anna@example.com");
		waitFor(() -> home() != null);
		openSettings();
		// The click goes to the label's parent view, the row holding the text, for each label with
		// that exact text.
		for (View view : all(root())) {
			if (view instanceof TextView && ((TextView)view).getText().toString().equals(
					"Trigger questionnaire"))
				((View)view.getParent()).performClick();
		}
		assertEquals(Arrays.asList("demo_questionnaire"), AppComponents.get(
				QuestionnaireManager.class).getScheduledQuestionnaires(activity, "alice"));
		assertFalse(texts(root()).contains("Settings"));
		// The first activity is fully torn down before a second one is built for the plain email,
		// so the second settings screen starts fresh.
		controller.pause().stop().destroy();
		start("alice@example.com");
		waitFor(() -> home() != null);
		openSettings();
		assertTrue(texts(root()).contains("Settings"));
		assertFalse(texts(root()).contains("Trigger questionnaire"));
	}

	/**
	 * Clicks every view whose content description is Settings, not only the first; String.valueOf
	 * turns a missing description into the text null, so such views are skipped without a null
	 * check.
	 */
	private void openSettings() {
		for (View view : all(root())) {
			if ("Settings".equals(String.valueOf(view.getContentDescription())))
				view.performClick();
		}
	}

	/**
	 * The user must be set before buildActivity, because setup runs create, start and resume in
	 * one go; the user id is always alice, and only the email varies.
	 */
	private void start(String email) {
		AppState.getInstance().setUser("alice", "t1", email, new Project("default"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void putDay(LocalDate date, float steps) throws Exception {
		db.insert("fitbit_steps_day", new FloatSample("alice", date.toDateTimeAtStartOfDay(),
				steps));
	}

	/**
	 * Stores a sample only on the stub server through its table endpoint with token t1; readString
	 * waits for the response, so the record is stored before the call returns.
	 */
	private void post(String table, FloatSample sample) throws Exception {
		HttpClient http = new HttpClient(server.getBaseUrl() + "/r2d2/project/default/table/" +
				table);
		http.setMethod("POST").addHeader("X-Auth-Token", "t1").writeJson(Arrays.asList(sample))
				.readString();
		http.close();
	}

	/**
	 * Today at the given clock time in the JVM's default time zone.
	 */
	private static org.joda.time.DateTime time(int hour, int minute) {
		return TODAY.toLocalDateTime(new LocalTime(hour, minute)).toDateTime();
	}

	private View root() {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Gives an empty string while the summary panel does not exist yet, so waitFor can poll before
	 * the home is built.
	 */
	private String homeText() {
		HomeSummaryPanel panel = find(root(), HomeSummaryPanel.class);
		return panel == null ? "" : texts(panel).toString();
	}

	private BaseHomeFragment home() {
		return (BaseHomeFragment)fragment(BaseHomeFragment.class);
	}

	private Fragment module() {
		return fragment(PhysicalActivityDayChartFragment.class);
	}

	/**
	 * Looks only among the child fragments of the main fragment and gives null when none is of the
	 * type.
	 */
	private Fragment fragment(Class<?> type) {
		for (Fragment fragment : activity.getMainFragment().getChildFragmentManager()
				.getFragments()) {
			if (type.isInstance(fragment))
				return fragment;
		}
		return null;
	}

	/**
	 * Charts come in view-tree order; the asserts treat index 0 as hourly, 1 as weekly and 2 as
	 * monthly. Call only while module() is not null.
	 */
	private List<ChartView> charts() {
		List<ChartView> result = new ArrayList<>();
		for (View view : all(module().getView())) {
			if (view instanceof ChartView)
				result.add((ChartView)view);
		}
		return result;
	}

	private static BarChartPainter bars(ChartView chart, int index) {
		return (BarChartPainter)chart.getLayers().get(index);
	}

	/**
	 * Runs pending main-looper tasks and sleeps 10 ms between checks, for at most 300 rounds, then
	 * checks once more so that a timeout fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static <T> T find(View view, Class<T> type) {
		for (View child : all(view)) {
			if (type.isInstance(child))
				return type.cast(child);
		}
		return null;
	}

	/**
	 * contains on this list needs a whole entry to match, while homeText's toString form also
	 * matches part of an entry.
	 */
	static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		for (View child : all(view)) {
			if (child instanceof TextView)
				result.add(((TextView)child).getText().toString());
		}
		return result;
	}

	/**
	 * Pre-order: the view itself, then each child's subtree in index order.
	 */
	private static List<View> all(View view) {
		List<View> result = new ArrayList<>();
		result.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				result.addAll(all(((ViewGroup)view).getChildAt(i)));
			}
		}
		return result;
	}
}
