/*
 * Drives the Bionic Suunto measurement task through Robolectric's Bluetooth shadows, with a
 * StubServer answering both the R2D2 and the Bionic paths. Two users get a linked watch and seeded
 * minute samples. bob's runtime is started directly and alice's through MainActivity, and each
 * watch is connected by connectWatch. Step counts are then pushed with notifySteps. The test
 * checks the sensor state, battery and extra info through SensorConnectionManager, and the earlier
 * days that were posted to Bionic. It also checks the minute and day rows left in the database,
 * then the disconnect on shutdown. waitFor and idle pace every step by running main-looper tasks
 * and sleeping 10 ms per round.
 */
package nl.zalleren.activitycoach.androidlib.sensor.bionicsuunto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import eu.woolplatform.utils.http.HttpClient;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.MainActivity;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.model.Project;
import nl.zalleren.activitycoach.androidlib.model.SensorConnectionState.ExtraInfo;
import nl.zalleren.activitycoach.androidlib.project.bionic.BionicRuntime;
import nl.zalleren.activitycoach.androidlib.service.SensorConnectionManager;
import nl.zalleren.r2d2.client.model.LinkedSensor;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsDayTable;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsMinuteTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseCriteria;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The watch is Robolectric's Bluetooth stand-in; alice has a Bionic link, bob has none.
 */
@RunWith(RobolectricTestRunner.class)
public class BionicSuuntoMeasurementTaskTest {
	/**
	 * Service and characteristic UUIDs the watch offers: status is written to, while steps and
	 * battery can be read and can notify.
	 */
	private static final String STATUS = "6e93e6ae-d41e-4b2b-9b9b-57017a6b7a5c";
	private static final String STATUS_C = "decac10e-84fa-45ba-afb9-2ebac0376268";
	private static final String STEPS = "e07db7ef-df1b-453e-9a6c-5d32acfe785d";
	private static final String STEPS_C = "92490d4f-8815-4f7b-bd77-6eda378c43fa";
	private static final String BATTERY = "0000180f-0000-1000-8000-00805f9b34fb";
	private static final String BATTERY_C = "00002a19-0000-1000-8000-00805f9b34fb";

	private Application app = RuntimeEnvironment.getApplication();

	@Test
	public void watchStepsBecomeSamplesAndCompleteDaysGoToBionic() throws Exception {
		// The server knows token t1 for alice and t2 for bob, and a Bionic token b1 only for
		// alice.
		StubServer server = StubServer.start("port=0", "token=t1:alice", "token=t2:bob",
				"bionic=b1:alice");
		// Points the R2D2 and Bionic clients at paths on this server; both are set before any
		// runtime starts.
		System.setProperty("r2d2.baseUrl", server.getBaseUrl() + "/r2d2");
		System.setProperty("bionic.baseUrl", server.getBaseUrl() + "/bionic");
		DatabaseLoader.init(app);
		Database db = DatabaseLoader.initSampleDatabase(DatabaseLoader.openConnection(), "bionic");
		DateTime today = new LocalDate().toDateTimeAtStartOfDay();
		DateTime yesterday = today.minusDays(1);
		// The link stores the MAC in lower case, while connectWatch looks the device up in upper
		// case.
		LinkedSensor alice = linkWatch(db, "alice", "AA:BB:CC:DD:EE:01");
		LinkedSensor bob = linkWatch(db, "bob", "AA:BB:CC:DD:EE:02");
		BionicSuuntoStepsMinuteTable minutes = new BionicSuuntoStepsMinuteTable();
		BionicSuuntoStepsDayTable days = new BionicSuuntoStepsDayTable();
		// Seeded minutes: alice has 3 at 23:59 the day before yesterday, 12 at 10:00 and 5 at
		// 10:03 yesterday, and 7 at today's midnight. bob has 9 at yesterday's midnight and 4 at
		// 23:59 today.
		db.insert(minutes.getName(), List.of(new IntSample("alice", yesterday.minusMinutes(1), 3),
				new IntSample("alice", yesterday.plusHours(10), 12),
				new IntSample("alice", yesterday.plusMinutes(603), 5),
				new IntSample("alice", today, 7), new IntSample("bob", yesterday, 9),
				new IntSample("bob", today.plusDays(1).minusMinutes(1), 4)));

		// bob's watch has no battery service and bob no Bionic link
		AppState.getInstance().setUser("bob", "t2", "bob@example.com", new Project("bionic"));
		// bob's runtime is started directly while he is the current user, before alice becomes the
		// user that MainActivity loads.
		BionicRuntime bobRuntime = new BionicRuntime();
		bobRuntime.startMeasurement(app);
		BluetoothGatt bobGatt = connectWatch("AA:BB:CC:DD:EE:02", false);
		AppState.getInstance().setUser("alice", "t1", "alice@example.com",
				new Project("bionic"));
		ActivityController<MainActivity> activity =
				Robolectric.buildActivity(MainActivity.class).setup();
		BluetoothGatt gatt = connectWatch("AA:BB:CC:DD:EE:01", true);

		SensorConnectionManager manager = new SensorConnectionManager(app);
		// The task is expected to have written RUNNING to alice's status characteristic.
		assertEquals("RUNNING", new String(shadowOf(gatt).getLatestWrittenBytes()));
		assertEquals("connected", manager.getSensorStateMessage(alice));
		// The 80 is the battery characteristic's initial value. bob's watch offers no battery
		// service, and his battery is expected to be null.
		assertEquals(Integer.valueOf(80), manager.getSensorBattery(alice));
		assertEquals(List.of(app.getString(R.string.project_bionic_suunto_heart_service_failed)),
				texts(manager.getSensorExtraInfo(alice)));
		assertEquals(List.of(app.getString(R.string.project_bionic_suunto_heart_service_failed),
				app.getString(R.string.project_bionic_suunto_battery_service_failed)),
				texts(manager.getSensorExtraInfo(bob)));
		assertEquals(null, manager.getSensorBattery(bob));

		// Each count is sent as a steps notification in the byte layout that notifySteps builds.
		for (int count : new int[] { 1010, 1005, 1030 }) {
			notifySteps(gatt, count);
		}
		// bob's new minute is older than his newest stored minute
		notifySteps(bobGatt, 1100);
		DatabaseCriteria aliceCrit = new DatabaseCriteria.Equal("user", "alice");
		DatabaseCriteria bobCrit = new DatabaseCriteria.Equal("user", "bob");
		// alice's minutes before today's midnight, which are the seeded ones from yesterday and
		// the day before.
		DatabaseCriteria aliceBeforeToday = new DatabaseCriteria.And(aliceCrit,
				new DatabaseCriteria.LessThan("utcTime", today.getMillis()));
		// This set is expected to empty once alice's earlier days have been posted to Bionic.
		waitFor(() -> db.select(minutes, aliceBeforeToday, 0).isEmpty(), 500);
		HttpClient client = new HttpClient(server.getBaseUrl() + "/bionic/bsn-data");
		String posted = client.addHeader("Authorization", "Bearer b1").readString();
		// Splitting on the task marker counts its occurrences: two suunto tasks, one per earlier
		// day.
		assertEquals(2, posted.split("\"task\":\"suunto\"").length - 1);
		// The 23:59 minute alone gives one sample. Yesterday's minutes from 10:00 to 10:03 give
		// four samples, with the two missing minutes as zeros.
		assertTrue(posted, posted.contains("\"samples\":[3],\"numberOfSamples\":1"));
		assertTrue(posted, posted.contains("\"samples\":[12,0,0,5],\"numberOfSamples\":4"));

		// the one wait for the 60-second processing
		waitFor(() -> db.select(minutes, aliceCrit, 0).size() > 1 &&
				db.selectOne(days, bobCrit) != null, 8000);
		// alice's day row is for today and holds 30.
		IntSample day = db.selectOne(days, aliceCrit);
		assertEquals(today, day.toDateTime());
		assertEquals(Integer.valueOf(30), day.getValue());
		int sum = 0;
		// After the earlier wait only today's minutes remain, so the sum is the seeded 7 plus 30
		// new steps, the same 30 as the day row.
		for (IntSample minute : db.select(minutes, aliceCrit, 0)) {
			sum += minute.getValue();
		}
		assertEquals(37, sum);
		// bob keeps only his two seeded minutes: the 1100 notification adds none.
		assertEquals(2, db.select(minutes, bobCrit, 0).size());
		// bob still gets a day row, with 0 steps.
		assertEquals(Integer.valueOf(0), db.selectOne(days, bobCrit).getValue());

		activity.destroy();
		bobRuntime.close();
		// After the activity is destroyed and bob's runtime is closed, alice's watch reads
		// disconnected and its GATT is closed.
		assertEquals("disconnected", manager.getSensorStateMessage(alice));
		assertTrue(shadowOf(gatt).isClosed());
		server.stop();
	}

	private static LinkedSensor linkWatch(Database db, String user, String mac)
			throws Exception {
		// Sensor type bionic_suunto, with the MAC lower-cased in its JSON config.
		LinkedSensor sensor = new LinkedSensor(user, new DateTime(), "bionic_suunto",
				"{\"mac_address\":\"" + mac.toLowerCase() + "\"}");
		db.insert("linked_sensors_v1", sensor);
		return sensor;
	}

	/**
	 * Waits for the task to connect to the watch, which has the status and step count services,
	 * and the battery service if battery is true, and tells it that the watch connected.
	 */
	private BluetoothGatt connectWatch(String mac, boolean battery) throws Exception {
		BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter()
				.getRemoteDevice(mac);
		// Waits up to 500 rounds for the task to open a GATT on this device. The services are
		// added only after that, and before the connection is reported.
		waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty(), 500);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		addService(gatt, STATUS, STATUS_C, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
		// The steps value starts in the same layout that notifySteps writes.
		addService(gatt, STEPS, STEPS_C, BluetoothGattCharacteristic.PROPERTY_READ |
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[] { 0, (byte)0xe8, 3 });
		if (battery) {
			addService(gatt, BATTERY, BATTERY_C, BluetoothGattCharacteristic.PROPERTY_READ |
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[] { 80 });
		}
		// Reports the connection through the shadow; idle then runs the main-thread tasks that
		// follow.
		shadowOf(gatt).notifyConnection(mac);
		idle();
		return gatt;
	}

	private static void notifySteps(BluetoothGatt gatt, int count) throws Exception {
		BluetoothGattCharacteristic steps = gatt.getService(UUID.fromString(STEPS))
				.getCharacteristic(UUID.fromString(STEPS_C));
		// Byte 0 is zero, followed by the count's low and high bytes. For example, 1030 is 0x0406,
		// giving { 0, 0x06, 0x04 }. Counts above 65535 lose their upper bits.
		steps.setValue(new byte[] { 0, (byte)count, (byte)(count >> 8) });
		// Calls the GATT callback directly, as a change notification from the watch would.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, steps);
		idle();
	}

	private static void addService(BluetoothGatt gatt, String uuid, String characteristicUuid,
			int properties, byte[] value) {
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
				UUID.fromString(characteristicUuid), properties, 0);
		characteristic.setValue(value);
		// Every characteristic gets a descriptor with this UUID, and notification is allowed on
		// it.
		characteristic.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
		service.addCharacteristic(characteristic);
		shadowOf(gatt).allowCharacteristicNotification(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
	}

	private static List<String> texts(List<ExtraInfo> infos) {
		return infos.stream().map(info -> {
			// Each extra info must have an icon; the texts come back in the order of the list.
			assertTrue(info.getIcon() != null);
			return info.getText();
		}).collect(Collectors.toList());
	}

	private static void waitFor(Callable<Boolean> condition, int times) throws Exception {
		// Up to the given number of idle rounds. The condition is checked once more afterwards, so
		// a timeout fails the test.
		for (int i = 0; i < times && !condition.call(); i++) {
			idle();
		}
		assertTrue(condition.call());
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Gives other threads 10 ms per round, after the main looper's queued tasks have run.
		Thread.sleep(10);
	}
}
