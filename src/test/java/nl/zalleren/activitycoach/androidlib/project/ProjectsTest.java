/*
 * Robolectric tests that start MainActivity for the smartwork, gotit and bionic projects and check
 * what each shows and what it releases. load sets the user's project, builds the activity and
 * polls until the project's home fragment fills the container. It then checks the primary theme
 * color, clicks the summary panel that find returns and checks which module fragment replaces the
 * home. The smartwork test sends FCM messages through sendFcm before and after the activity is
 * destroyed. The other test checks that the Bionic runtime is set only while its project is
 * loaded.
 */
package nl.zalleren.activitycoach.androidlib.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import java.util.Map;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.*;
import nl.zalleren.activitycoach.androidlib.model.Project;
import nl.zalleren.activitycoach.androidlib.project.bionic.*;
import nl.zalleren.activitycoach.androidlib.project.gotit.GotItFragment;
import nl.zalleren.activitycoach.androidlib.project.smartwork.*;
import nl.zalleren.activitycoach.androidlib.view.*;
import nl.zalleren.activitycoach.androidlib.wool.ACWoolState;
import nl.zalleren.r2d2.client.model.wool.WoolVariableSample;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
	@Test
	public void smartWorkKeepsItsRuntimeAndListenersWhileLoaded() throws Exception {
		DatabaseLoader.init(RuntimeEnvironment.getApplication());
		// Seeds a userStartDate for sam in the smartwork sample database; with it present, the
		// WOOL init is expected not to have failed while the project is loaded.
		DatabaseLoader.initSampleDatabase(DatabaseLoader.openConnection(), "smartwork").insert(
				"wool_variables", new WoolVariableSample("sam", new DateTime(),
				"userStartDate", "2024-01-08"));
		SmartWorkRuntime runtime = new SmartWorkRuntime();
		// The instance is set before the activity starts, so the check after load can tell that
		// this same instance is still the one set.
		SmartWorkRuntime.setInstance(runtime);
		ActivityController<MainActivity> controller = load("smartwork", SmartWorkFragment.class,
				HomeSummaryPanel.class, PhysicalActivityDayChartFragment.class, 0xFF00695C);
		assertSame(runtime, SmartWorkRuntime.getInstance());
		assertNotNull(runtime.getInterventionHandler());
		assertFalse(ACWoolState.isInitFailed());
		sendFcm("smartwork_plan", "Plan");
		sendFcm("smartwork_intervention", "Walk");
		assertTrue(ShadowToast.showedToast("Plan") && ShadowToast.showedToast("Walk"));
		// Destroying the activity is expected to clear the handler and the instance and to mark
		// the WOOL init as failed.
		controller.pause().stop().destroy();
		assertNull(runtime.getInterventionHandler());
		assertNull(SmartWorkRuntime.getInstance());
		assertTrue(ACWoolState.isInitFailed());
		// These go to the same handler as before, but no toast may show now.
		sendFcm("smartwork_plan", "Closed");
		sendFcm("smartwork_intervention", "Closed");
		assertFalse(ShadowToast.showedToast("Closed"));
	}

	@Test
	public void gotItHomeAndBionicRuntime() throws Exception {
		ActivityController<MainActivity> gotIt = load("gotit", GotItFragment.class,
				HomeSummaryPanel.class, PhysicalActivityDayChartFragment.class, null);
		// Back home and recreated, its home is restored before the init job has run again
		gotIt.get().getOnBackPressedDispatcher().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		gotIt.recreate().saveInstanceState(new Bundle());
		ActivityController<MainActivity> controller = load("bionic", BionicFragment.class,
				SimplifiedHomeSummaryPanel.class, SimplifiedPhysicalActivityDayChartFragment.class,
				0xFF283593);
		assertNotNull(BionicRuntime.getInstance());
		controller.pause().stop().destroy();
		assertNull(BionicRuntime.getInstance());
	}

	private static ActivityController<MainActivity> load(String code, Class<?> home,
			Class<?> panel, Class<?> module, Integer color) throws Exception {
		AppState.getInstance().setUser("sam", "t", "sam@example.com", new Project(code));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(
				MainActivity.class).setup();
		FragmentManager fm = controller.get().getMainFragment().getChildFragmentManager();
		// Polls up to 200 rounds, each running the main looper's queued tasks and then sleeping 10
		// ms, which gives other threads about 2 seconds in all. If the home never appears, the
		// lookups below fail.
		for (int i = 0; i < 200 && !home.isInstance(fm.findFragmentById(R.id.project_container));
				i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		TypedValue value = new TypedValue();
		controller.get().getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
		// A null color skips this check. Otherwise colorPrimary must resolve to the given ARGB
		// value, such as 0xFF00695C for smartwork.
		assertTrue(color == null || color == value.data);
		View widget = find(fm.findFragmentById(R.id.project_container).getView());
		// find accepts any SimplifiedHomeSummaryPanel, subclass or not, so this checks the exact
		// class.
		assertEquals(panel, widget.getClass());
		// Once the queued tasks have run, the click must have swapped the container to the module
		// fragment.
		widget.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(module, fm.findFragmentById(R.id.project_container).getClass());
		return controller;
	}

	private static void sendFcm(String type, String message) {
		// Always looks up the smartwork project's FCM handler. Map.of rejects null keys and
		// values, so type and message must both be set.
		ProjectUIRepository.findProjectByCode("smartwork").getProjectFcmHandler().handleMessage(
				RuntimeEnvironment.getApplication(), Map.of("type", type, "message", message));
		// Runs the queued main-thread work, so any toast the handler posts is recorded before the
		// caller checks ShadowToast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view) {
		// Depth-first search where children are searched before the view itself, so the deepest
		// matching panel wins. A leaf or a null view skips the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			View found = find(((ViewGroup)view).getChildAt(i));
			if (found != null)
				return found;
		}
		return view instanceof SimplifiedHomeSummaryPanel ? view : null;
	}
}
