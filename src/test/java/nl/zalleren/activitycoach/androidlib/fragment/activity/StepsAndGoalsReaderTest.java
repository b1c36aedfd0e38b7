/*
 * Checks the step and goal readers against data placed in the local sample database and on a stub
 * R2D2 server, so each local read can be compared with its remote read. put writes the same
 * records to both stores, while the Bionic test writes only locally. Another test checks which
 * source, local, remote or direct, each reader picks for dates set against a fixed today, so the
 * rules don't depend on the clock.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import eu.woolplatform.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.project.bionic.BionicStepsReader;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoal;
import nl.zalleren.r2d2.client.model.sample.FloatSample;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsDayTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StepsAndGoalsReaderTest {
	/**
	 * A fixed day keeps the expected values independent of when the test runs.
	 */
	private static final LocalDate DAY = new LocalDate(2024, 3, 1);

	private StubServer server;
	private R2D2Client client;
	private DatabaseConnection con;

	@Before
	public void setUp() throws Exception {
		// The client and the stub share token t1, which the stub ties to user alice.
		server = StubServer.start("port=0", "token=t1:alice");
		client = new R2D2Client(server.getBaseUrl() + "/r2d2", "t1");
		DatabaseLoader.init(RuntimeEnvironment.getApplication());
		con = DatabaseLoader.openConnection();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fitbitStepsAreReadLocallyAndRemotely() throws Exception {
		// Only alice's samples on DAY count: the ones at 8:00 and 8:01 come back in time order as
		// 10 and 21 (10.4 and 20.6 rounded), and the next day's midnight sample and bob's are left
		// out.
		put("default", "fitbit_steps", Arrays.asList(
				new FloatSample("alice", time(DAY, 8, 1), 20.6f),
				new FloatSample("alice", time(DAY, 8, 0), 10.4f),
				new FloatSample("alice", time(DAY.plusDays(1), 0, 0), 99f),
				new FloatSample("bob", time(DAY, 9, 0), 5f)));
		// The range from DAY to DAY plus 7 leaves out its end: 1000.5 comes back as 1001, the
		// total six days later stays 2000, and the one on DAY plus 7 is dropped.
		put("default", "fitbit_steps_day", Arrays.asList(
				new FloatSample("alice", time(DAY, 0, 0), 1000.5f),
				new FloatSample("alice", time(DAY.plusDays(6), 0, 0), 2000f),
				new FloatSample("alice", time(DAY.plusDays(7), 0, 0), 3000f),
				new FloatSample("bob", time(DAY, 0, 0), 5f)));
		FitbitStepsReader reader = new FitbitStepsReader("default");
		assertValues(reader.readMinuteDataLocal(con, "alice", DAY), 10, 21);
		assertValues(reader.readMinuteDataRemote(client, "alice", DAY), 10, 21);
		assertValues(reader.readDayDataLocal(con, "alice", DAY, DAY.plusDays(7)), 1001, 2000);
		assertValues(reader.readDayDataRemote(client, "alice", DAY, DAY.plusDays(7)), 1001,
				2000);
	}

	@Test
	public void bionicStepsAreReadFromTheLocalDatabase() throws Exception {
		Database db = DatabaseLoader.initSampleDatabase(con, "bionic");
		db.insert(new BionicSuuntoStepsDayTable().getName(), Arrays.asList(
				new IntSample("alice", time(DAY, 0, 0), 4000),
				new IntSample("bob", time(DAY, 0, 0), 5)));
		BionicStepsReader reader = new BionicStepsReader();
		assertValues(reader.readDayDataLocal(con, "alice", DAY, DAY.plusDays(1)), 4000);
		// The 4000 total is put only in the local bionic database, so the remote read is expected
		// to return nothing.
		assertEquals(0, reader.readDayDataRemote(client, "alice", DAY, DAY.plusDays(1)).size());
	}

	@Test
	public void theSourceFollowsTheDateRules() {
		// With today on 10 March, minute data for 3 March, seven days back, is read locally and
		// for 2 March, eight back, remotely, and day data from 2 March is also remote. Goals for 3
		// to 11 March are local, but remote when the range starts on 2 March or ends on 12 March.
		LocalDate today = new LocalDate(2024, 3, 10);
		FitbitStepsReader steps = new FitbitStepsReader("default");
		assertEquals(DataSourceType.LOCAL_DB, steps.getMinuteDataSource(new LocalDate(2024, 3,
				3), today));
		assertEquals(DataSourceType.REMOTE_DB, steps.getMinuteDataSource(new LocalDate(2024,
				3, 2), today));
		assertEquals(DataSourceType.REMOTE_DB, steps.getDayDataSource(new LocalDate(2024, 3,
				2), today, today));
		AGSGoalsReader goals = new AGSGoalsReader("gotit", 10000);
		assertEquals(DataSourceType.LOCAL_DB, goals.getGoalsSource(new LocalDate(2024, 3, 3),
				new LocalDate(2024, 3, 11), today));
		assertEquals(DataSourceType.REMOTE_DB, goals.getGoalsSource(new LocalDate(2024, 3, 2),
				today, today));
		assertEquals(DataSourceType.REMOTE_DB, goals.getGoalsSource(today,
				new LocalDate(2024, 3, 12), today));
		assertEquals(DataSourceType.DIRECT, new DefaultGoalsReader().getGoalsSource(today,
				today, today));
	}

	@Test
	public void goalsFillGapsWithTheDefaultAndTakeTheFirstGoalOfADay() throws Exception {
		put("gotit", "ags_weekday_steps", Arrays.asList(
				new AutomaticGoal("alice", time(DAY, 0, 0), 5000),
				new AutomaticGoal("alice", time(DAY, 6, 0), 6000),
				new AutomaticGoal("alice", time(DAY.plusDays(2), 0, 0), 7000),
				new AutomaticGoal("bob", time(DAY.plusDays(1), 0, 0), 1)));
		AGSGoalsReader reader = new AGSGoalsReader("gotit", 10000);
		// Alice has 5000 and 6000 on DAY, nothing the next day, 7000 two days on, and bob's goal
		// must not count. Over four days this gives 5000 (the first goal of the day, not 6000),
		// 10000 (the default from the constructor), 7000 and 10000.
		int[] expected = { 5000, 10000, 7000, 10000 };
		assertArrayEquals(expected, reader.readGoalsLocal(con, "alice", DAY, DAY.plusDays(4)));
		assertArrayEquals(expected, reader.readGoalsRemote(client, "alice", DAY,
				DAY.plusDays(4)));
		// The default reader needs no data: a two-day range gives two entries of 10000.
		assertArrayEquals(new int[] { 10000, 10000 }, new DefaultGoalsReader().readGoalsLocal(
				con, "alice", DAY, DAY.plusDays(2)));
	}

	/**
	 * Puts the records in the local sample database of the project and on the server.
	 */
	private void put(String project, String table, List<?> records) throws Exception {
		// The records go to the project's sample database on the shared connection and are also
		// posted as JSON to the project's table on the server.
		DatabaseLoader.initSampleDatabase(con, project).insert(table, records);
		HttpClient http = new HttpClient(server.getBaseUrl() + "/r2d2/project/" + project +
				"/table/" + table);
		http.setMethod("POST").addHeader("X-Auth-Token", "t1").writeJson(records).readString();
		http.close();
	}

	/**
	 * Builds the time in the JVM's default time zone.
	 */
	private static DateTime time(LocalDate date, int hour, int minute) {
		return date.toLocalDateTime(new org.joda.time.LocalTime(hour, minute)).toDateTime();
	}

	/**
	 * Compares the values as the text of the whole list, so their order and count must both match.
	 */
	private static void assertValues(List<IntSample> samples, int... expected) {
		List<Integer> values = new ArrayList<>();
		for (IntSample sample : samples) {
			values.add(sample.getValue());
		}
		assertEquals(Arrays.toString(expected), values.toString());
	}
}
