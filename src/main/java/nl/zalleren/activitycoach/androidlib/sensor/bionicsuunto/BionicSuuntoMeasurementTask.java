/*
 * Reads step counts, battery level and heart rate from a BLE smartwatch, keeps per-minute and
 * per-day step totals in the local sample database, and uploads finished days to the Bionic API.
 * On connect it writes a status value and reads the initial step count and battery. After that,
 * each step notification becomes a minute-stamped increment held in memory. A one-minute timer
 * hands a snapshot of those increments to a database job, which merges them per day and minute,
 * adds them to stored records and then re-arms the timer. Once the initial step count is known, a
 * chain of jobs collects each finished day from the database, posts it to the Bionic API and
 * deletes the local minute samples up to the last day written.
 */
package nl.zalleren.activitycoach.androidlib.sensor.bionicsuunto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import eu.woolplatform.utils.AppComponents;
import eu.woolplatform.utils.CurrentIterator;
import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;
import eu.woolplatform.utils.schedule.Job;
import eu.woolplatform.utils.schedule.JobListener;
import eu.woolplatform.utils.schedule.SerialJobRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import nl.zalleren.activitycoach.androidlib.AppState;
import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.i18n.I18n;
import nl.zalleren.activitycoach.androidlib.model.MobileAppConfig;
import nl.zalleren.activitycoach.androidlib.model.SensorConnectionState;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJob;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJob;
import nl.zalleren.activitycoach.androidlib.sensor.BLESensorJob;
import nl.zalleren.activitycoach.androidlib.sensor.BLESensorTask;
import nl.zalleren.activitycoach.androidlib.service.AndroidSerialJobRunner;
import nl.zalleren.activitycoach.androidlib.service.SensorConnectionManager;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.LinkedSensor;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.client.project.bionic.BionicProjectLink;
import nl.zalleren.r2d2.client.project.bionic.api.BionicApi;
import nl.zalleren.r2d2.client.project.bionic.api.BionicCategory;
import nl.zalleren.r2d2.client.project.bionic.api.BionicDataObject;
import nl.zalleren.r2d2.client.project.bionic.api.BionicEvent;
import nl.zalleren.r2d2.client.project.bionic.api.BionicTask;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsDayTable;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsMinuteTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.DatabaseCriteria;
import nl.zalleren.r2d2.dao.DatabaseSort;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.slf4j.Logger;

public class BionicSuuntoMeasurementTask extends BLESensorTask {
	/**
	 * The heart rate and battery UUIDs follow the standard Bluetooth GATT assignments, while the
	 * status and step count UUIDs are custom 128-bit values.
	 */
	private static final String HEART_RATE_SERVICE =
			"0000180d-0000-1000-8000-00805f9b34fb";
	private static final String BATTERY_SERVICE =
			"0000180f-0000-1000-8000-00805f9b34fb";
	private static final String STATUS_SERVICE =
			"6e93e6ae-d41e-4b2b-9b9b-57017a6b7a5c";
	private static final String STEP_COUNT_SERVICE =
			"e07db7ef-df1b-453e-9a6c-5d32acfe785d";
	
	private static final String HEART_RATE_MEASUREMENT_CHARACTERISTIC =
			"00002a37-0000-1000-8000-00805f9b34fb";
	private static final String BATTERY_LEVEL_CHARACTERISTIC =
			"00002a19-0000-1000-8000-00805f9b34fb";
	private static final String STATUS_CHARACTERISTIC =
			"decac10e-84fa-45ba-afb9-2ebac0376268";
	private static final String STEP_COUNT_CHARACTERISTIC =
			"92490d4f-8815-4f7b-bd77-6eda378c43fa";
	
	private Context context;
	private Logger logger;
	private String macAddress;
	private String r2d2BaseUrl;
	private String project;
	private String user;
	private String token;
	/**
	 * Set once by cancel under LOCK and never cleared; callbacks return early when it is true.
	 */
	private boolean stopped = false;
	/**
	 * True from onConnected until onDisconnected; it gates callbacks and keeps the processing
	 * timer from re-arming while disconnected.
	 */
	private boolean connected = false;
	/**
	 * Baseline for turning absolute counts into increments; null until the initial read on each
	 * connection, and init completion waits on it.
	 */
	private Integer lastSteps = null;
	private List<Runnable> postInitJobs = new ArrayList<>();
	/**
	 * Becomes true once per connection when the initial step count arrives; until then step
	 * notifications are ignored and post-init jobs are queued.
	 */
	private boolean initComplete = false;
	/**
	 * Synchronized because updateStepCount appends from the Bluetooth callback path, while the
	 * Timer thread copies the list and the job listener removes processed entries.
	 */
	private List<StepsUpdate> stepsUpdates = Collections.synchronizedList(
			new ArrayList<>());
	/**
	 * Shared runner for every database and upload job posted here; cancel cancels its jobs.
	 */
	private SerialJobRunner dbJobRunner;
	/**
	 * One-shot timer for the next processing round, replaced on each reschedule.
	 */
	private Timer timer = null;
	
	/**
	 * Static, so it is shared by all instances; only cancel uses it.
	 */
	private final static Object LOCK = new Object();
	
	/**
	 * Server URL, project, user and token are copied once here, so later changes in AppState do
	 * not reach this task.
	 */
	public BionicSuuntoMeasurementTask(Context context, LinkedSensor sensor) {
		super(context, sensor);
		this.context = context;
		MobileAppConfig config = MobileAppConfig.getInstance();
		r2d2BaseUrl = config.getR2D2BaseUrl();
		AppState state = AppState.getInstance();
		project = state.getProject().getCode();
		user = state.getUserid();
		token = state.getToken();
		logger = AppComponents.getLogger(getClass().getSimpleName());
		
		// Lower-cased once here; getMacAddress returns this form.
		macAddress = ((String)BionicSuuntoSensorUI.getSensorSpecs(sensor)
				.get("mac_address")).toLowerCase();
		dbJobRunner = new AndroidSerialJobRunner();
	}
	
	/**
	 * The stopped check makes repeated calls harmless, although the superclass cancel still runs
	 * every time. Cancelling the timer ends the processing loop, because only a completed
	 * processing job re-arms it.
	 */
	@Override
	public void cancel(Object reason) {
		super.cancel(reason);
		synchronized (LOCK) {
			if (stopped) {
				return;
			}
			stopped = true;
			dbJobRunner.cancelJobs();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	@Override
	public String getMacAddress() {
		return macAddress;
	}

	@Override
	public Map<String, String> getSensorSpecs(BluetoothDevice device) {
		return BionicSuuntoSensorUI.getSensorSpecs(device);
	}

	/**
	 * Each service is marked not required, and onWriteRunning checks failedServices for each of
	 * them. The status service is not listed; it is only written in onConnected.
	 */
	@Override
	protected List<ServiceSpec> getConfigServiceSpecs() {
		List<ServiceSpec> result = new ArrayList<>();
		ServiceSpec spec = new ServiceSpec("Battery Service", BATTERY_SERVICE);
		spec.addNotifyCharacteristic("Battery Level",
				BATTERY_LEVEL_CHARACTERISTIC);
		spec.setRequired(false);
		result.add(spec);
		spec = new ServiceSpec("Heart Rate Service", HEART_RATE_SERVICE);
		spec.addNotifyCharacteristic("Heart Rate Measurement Characteristic",
				HEART_RATE_MEASUREMENT_CHARACTERISTIC);
		spec.setRequired(false);
		result.add(spec);
		spec = new ServiceSpec("Step Count Service", STEP_COUNT_SERVICE);
		spec.addNotifyCharacteristic("Step Count", STEP_COUNT_CHARACTERISTIC);
		spec.setRequired(false);
		result.add(spec);
		return result;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Builds a translation key from the state name. For example, a state printing as CONNECTED
	 * gives "smartwatch_sensor_state_connected".
	 */
	@Override
	protected String getConnectionStateMessage(
			SensorConnectionState.State connectionState) {
		return I18n.ts(context, "smartwatch_sensor_state_" +
				connectionState.toString().toLowerCase());
	}

	/**
	 * Marks the connection live and first writes "RUNNING" to the status characteristic; all other
	 * setup waits for that write to complete and continues in onWriteRunning.
	 */
	@Override
	protected void onConnected(BluetoothGatt gatt,
			List<ServiceSpec> failedServices) {
		connected = true;
		postJob(new BLESensorJob.WriteCharacteristic(STATUS_SERVICE,
				STATUS_CHARACTERISTIC, "RUNNING".getBytes()) {
			@Override
			public void onComplete(BluetoothGattCharacteristic characteristic) {
				onWriteRunning(failedServices);
			}
		});
	}
	
	/**
	 * Shows one warning per failed service, reads initial values only from services that were set
	 * up, and starts the processing timer. If the step count service failed, lastSteps stays null,
	 * so initComplete never becomes true on this connection and onCharacteristicChanged ignores
	 * every notification, battery included.
	 */
	private void onWriteRunning(List<ServiceSpec> failedServices) {
		SensorConnectionManager mgr = new SensorConnectionManager(context);
		List<SensorConnectionState.ExtraInfo> extraInfo = new ArrayList<>();
		Drawable warningIcon = ContextCompat.getDrawable(context,
				R.drawable.icon_warning);
		boolean stepCountNotSetUp =
				containsService(STEP_COUNT_SERVICE, failedServices);
		boolean heartRateNotSetUp =
				containsService(HEART_RATE_SERVICE, failedServices);
		boolean batteryNotSetUp =
				containsService(BATTERY_SERVICE, failedServices);
		if (stepCountNotSetUp) {
			String text = I18n.ts(context,
					"project_bionic_suunto_steps_service_failed");
			extraInfo.add(new SensorConnectionState.ExtraInfo(warningIcon,
					text));
		}
		if (heartRateNotSetUp) {
			String text = I18n.ts(context,
					"project_bionic_suunto_heart_service_failed");
			extraInfo.add(new SensorConnectionState.ExtraInfo(warningIcon,
					text));
		}
		if (batteryNotSetUp) {
			String text = I18n.ts(context,
					"project_bionic_suunto_battery_service_failed");
			extraInfo.add(new SensorConnectionState.ExtraInfo(warningIcon,
					text));
		}
		if (!extraInfo.isEmpty()) {
			mgr.setSensorExtraInfo(getSensor(), extraInfo);
		}
		// The initial step read sets the lastSteps baseline and completes init; the battery read
		// is independent and does not gate init.
		if (!stepCountNotSetUp) {
			postJob(new BLESensorJob.ReadCharacteristic(STEP_COUNT_SERVICE,
					STEP_COUNT_CHARACTERISTIC) {
				@Override
				public void onComplete(
						BluetoothGattCharacteristic characteristic) {
					onReadInitialSteps(characteristic);
				}
			});
		}
		if (!batteryNotSetUp) {
			postJob(new BLESensorJob.ReadCharacteristic(BATTERY_SERVICE,
					BATTERY_LEVEL_CHARACTERISTIC) {
				@Override
				public void onComplete(
						BluetoothGattCharacteristic characteristic) {
					onReadInitialBattery(characteristic);
				}
			});
		}
		scheduleProcessStepsUpdates();
	}
	
	/**
	 * Compares case-insensitively, so it matches however the spec stores the UUID.
	 */
	private boolean containsService(String serviceUUID,
			List<ServiceSpec> failedServices) {
		for (ServiceSpec spec : failedServices) {
			if (serviceUUID.equalsIgnoreCase(spec.getServiceUuid())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Arms a one-shot timer 60 s ahead; each later round is armed by the listener of the previous
	 * processing job. Returns without arming when stopped or disconnected, which ends the loop.
	 */
	private void scheduleProcessStepsUpdates() {
		if (stopped || !connected) {
			return;
		}
		// Cancels a leftover timer so that two are never pending at once.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				processStepsUpdates(null);
			}
		}, 1000*60);
	}

	/**
	 * Resets per-connection state so the next connection reads a fresh baseline. Queued post-init
	 * jobs are dropped, but stepsUpdates is kept, so recorded increments are still written by a
	 * timer round that is still pending.
	 */
	@Override
	protected void onDisconnected() {
		connected = false;
		lastSteps = null;
		postInitJobs.clear();
		initComplete = false;
	}
	
	/**
	 * Ignores a read result that arrives after cancel or disconnect.
	 */
	private void onReadInitialSteps(BluetoothGattCharacteristic characteristic) {
		if (stopped || !connected) {
			return;
		}
		Integer steps = readStepCount(characteristic);
		logger.info("Initial step count: " + steps);
		lastSteps = steps;
		checkReadInitValuesComplete();
	}
	
	private void onReadInitialBattery(BluetoothGattCharacteristic characteristic) {
		if (stopped || !connected) {
			return;
		}
		int batteryLevel = readBatteryLevel(characteristic);
		logger.info("Initial battery level: " + batteryLevel);
		SensorConnectionManager mgr =
				new SensorConnectionManager(context);
		mgr.setSensorBattery(getSensor(), batteryLevel);
	}
	
	/**
	 * Runs only once per connection. It starts the Bionic sync with today's date, then runs the
	 * jobs queued by runPostInitJob in arrival order.
	 */
	private void checkReadInitValuesComplete() {
		if (!initComplete && lastSteps != null) {
			initComplete = true;
			dbJobRunner.postJob(new StartSyncToBionicJob(new LocalDate()),
					new StartSyncToBionicListener());
			for (Runnable job : postInitJobs) {
				job.run();
			}
			postInitJobs.clear();
		}
	}
	
	/**
	 * Walks this user's minute samples day by day, from the earliest stored date to the latest,
	 * and stops before today so the current incomplete day is not uploaded. For example, if
	 * samples span Monday to Wednesday and today is Wednesday, Monday and Tuesday become sessions
	 * and Wednesday is left. Days without samples are skipped, and results go into job.sessions
	 * for the listener.
	 */
	private void runStartSyncToBionic(StartSyncToBionicJob job,
			DatabaseConnection dbConn) throws DatabaseException {
		logger.info("Start sync to Bionic");
		Database sampleDb = DatabaseLoader.initSampleDatabase(dbConn, project);
		BionicSuuntoStepsMinuteTable minuteTable =
				new BionicSuuntoStepsMinuteTable();
		DatabaseCriteria userCrit = new DatabaseCriteria.Equal("user", user);
		IntSample firstSample = sampleDb.selectOne(minuteTable, userCrit,
				new DatabaseSort("utcTime", true));
		if (firstSample == null) {
			// There is nothing to sync yet
			return;
		}
		IntSample lastSample = sampleDb.selectOne(minuteTable, userCrit,
				new DatabaseSort("utcTime", false));
		LocalDate date = firstSample.toDateTime().toLocalDate();
		LocalDate lastDate = lastSample.toDateTime().toLocalDate();
		while (date.isBefore(job.today) && !date.isAfter(lastDate)) {
			List<IntSample> samples = readSessionData(sampleDb, date);
			if (!samples.isEmpty()) {
				logger.info("Found complete session for date {}",
						date.toString("yyyy-MM-dd"));
				job.sessions.add(new DateSession(date, samples));
			}
			date = date.plusDays(1);
		}
		if (job.sessions.isEmpty()) {
			logger.info("No new sessions found");
		}
	}
	
	/**
	 * Called by the listener after a successful scan; nothing is posted when no session was found.
	 */
	private void onStartSyncToBionic(StartSyncToBionicJob job) {
		if (job.sessions.isEmpty()) {
			return;
		}
		dbJobRunner.postJob(new SyncWriteSessionsJob(job.sessions),
				new SyncWriteSessionsListener());
	}
	
	/**
	 * Selects one local day's minute samples by UTC millis, from midnight to the next midnight in
	 * the default zone, sorted by time.
	 */
	private List<IntSample> readSessionData(Database sampleDb, LocalDate date)
			throws DatabaseException {
		BionicSuuntoStepsMinuteTable minuteTable =
				new BionicSuuntoStepsMinuteTable();
		DateTime startTime = date.toDateTimeAtStartOfDay();
		DateTime endTime = date.plusDays(1).toDateTimeAtStartOfDay();
		return sampleDb.select(minuteTable,
				new DatabaseCriteria.And(
						new DatabaseCriteria.Equal("user", user),
						new DatabaseCriteria.GreaterEqual("utcTime",
								startTime.getMillis()),
						new DatabaseCriteria.LessThan("utcTime",
								endTime.getMillis())), 0,
				new DatabaseSort("utcTime", true));
	}
	
	/**
	 * Gets the Bionic link and its access token through the R2D2 client. Without a link nothing is
	 * written and lastWrittenDate stays null, so nothing is deleted.
	 */
	private void runSyncWriteSessions(SyncWriteSessionsJob job,
			R2D2Client client)
			throws R2D2ClientException, HttpClientException, ParseException,
			IOException {
		BionicProjectLink link = client.sensorBionicGetLink(null, true);
		if (link == null) {
			logger.warn("Bionic project link not found");
			return;
		}
		BionicApi api = new BionicApi(link.getAccessToken());
		// Sessions are in date order, and lastWrittenDate advances only after each successful
		// write. The first HTTP, parse or I/O failure stops the loop and is logged rather than
		// thrown, so the job still completes and the listener deletes only days that were sent.
		try {
			for (DateSession session : job.sessions) {
				logger.info("Write session for date {} to Bionic API",
						session.date.toString("yyyy-MM-dd"));
				writeSession(api, session.samples);
				job.lastWrittenDate = session.date;
			}
		}
		catch (HttpClientException | ParseException | IOException ex) {
			logger.error("Failed to write session to Bionic API: " +
					ex.getMessage(), ex);
		}
	}
	
	/**
	 * Sends one day as a task with one event, one category and one "step-count" data object
	 * holding one value per minute from the first sample on. Gaps are filled with 0: samples at
	 * 10:00 (5) and 10:03 (7) give 5, 0, 0, 7 and numberOfSamples 4. steps must be non-empty,
	 * which runStartSyncToBionic ensures by skipping empty days.
	 */
	private void writeSession(BionicApi bionicApi, List<IntSample> steps)
			throws HttpClientException, ParseException, IOException {
		BionicTask bionicTask = new BionicTask();
		DateTime startDate = steps.get(0).toDateTime();
		CurrentIterator<IntSample> stepsIt = new CurrentIterator<>(
				steps.iterator());
		// Positions on the first sample; the loop below ends when getCurrent returns null after
		// the last sample.
		stepsIt.moveNext();
		DateTime currentDate = startDate;
		bionicTask.setTask("suunto");
		bionicTask.setDate(startDate.getMillis());
		bionicTask.setTimezone(startDate.getZone().getID());
		BionicEvent event = new BionicEvent();
		bionicTask.addEvent(event);
		event.setTime(0);
		BionicCategory category = new BionicCategory();
		event.addCategory(category);
		category.setName("physiological");
		BionicDataObject data = new BionicDataObject();
		category.addData(data);
		data.setName("step-count");
		data.setOffset(0);
		int numSamples = 0;
		// one sample per minute, with 0 for minutes without a stored sample
		while (stepsIt.getCurrent() != null) {
			// A sample later than the current minute means that minute had no record, so the
			// sample stays current for a later minute.
			if (currentDate.isBefore(stepsIt.getCurrent().toDateTime())) {
				data.addSample(0);
			}
			else {
				data.addSample(stepsIt.getCurrent().getValue());
				stepsIt.moveNext();
			}
			currentDate = currentDate.plusMinutes(1);
			numSamples++;
		}
		data.setNumberOfSamples(numSamples);
		bionicApi.postBsnData(bionicTask);
	}
	
	/**
	 * Deletion follows only when at least one session was written.
	 */
	private void onSyncWriteSessions(SyncWriteSessionsJob job) {
		if (job.lastWrittenDate == null) {
			return;
		}
		dbJobRunner.postJob(new SyncDeleteWrittenSamplesJob(job.lastWrittenDate),
				null);
	}
	
	/**
	 * Deletes this user's minute samples whose localTime falls before midnight after the last
	 * written day, that is, through the end of that day; day totals are kept. The fixed-width,
	 * zero-padded format makes text comparison match time order.
	 */
	private void runSyncDeleteWrittenSamples(SyncDeleteWrittenSamplesJob job,
			DatabaseConnection dbConn) throws DatabaseException {
		logger.info("Delete local samples until last written date {}",
				job.lastWrittenDate.toString("yyyy-MM-dd"));
		Database sampleDb = DatabaseLoader.initSampleDatabase(dbConn, project);
		LocalDateTime untilTime = job.lastWrittenDate.plusDays(1)
				.toLocalDateTime(new LocalTime(0, 0, 0));
		DatabaseCriteria.And criteria = new DatabaseCriteria.And(
				new DatabaseCriteria.Equal("user", user),
				new DatabaseCriteria.LessThan("localTime",
						untilTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")));
		sampleDb.delete(new BionicSuuntoStepsMinuteTable().getName(), criteria);
	}
	
	/**
	 * Drops every notification before init completes or after cancel or disconnect, then
	 * dispatches by characteristic UUID.
	 */
	@Override
	protected void onCharacteristicChanged(
			BluetoothGattCharacteristic characteristic) {
		if (stopped || !connected || !initComplete) {
			return;
		}
		String characteristicUuid = characteristic.getUuid().toString();
		if (characteristicUuid.equalsIgnoreCase(BATTERY_LEVEL_CHARACTERISTIC)) {
			onBatteryLevelChanged(characteristic);
		}
		else if (characteristicUuid.equalsIgnoreCase(
				HEART_RATE_MEASUREMENT_CHARACTERISTIC)) {
			onHeartRateMeasurementChanged(characteristic);
		}
		else if (characteristicUuid.equalsIgnoreCase(
				STEP_COUNT_CHARACTERISTIC)) {
			onStepCountChanged(characteristic);
		}
	}
	
	private void onBatteryLevelChanged(
			BluetoothGattCharacteristic characteristic) {
		int batteryLevel = readBatteryLevel(characteristic);
		logger.info("Battery level: " + batteryLevel);
		SensorConnectionManager mgr =
				new SensorConnectionManager(context);
		mgr.setSensorBattery(getSensor(), batteryLevel);
	}
	
	/**
	 * The standard heart rate measurement starts with a flags byte, so the value is read as one
	 * unsigned byte at offset 1. It is only logged, not stored.
	 */
	private void onHeartRateMeasurementChanged(
			BluetoothGattCharacteristic characteristic) {
		Integer heartRate = characteristic.getIntValue(
				BluetoothGattCharacteristic.FORMAT_UINT8, 1);
		logger.info("Heart rate: " + heartRate);
	}
	
	/**
	 * The timestamp is taken at notification time, not when a deferred update runs, so queued
	 * updates keep their real minute.
	 */
	private void onStepCountChanged(
			BluetoothGattCharacteristic characteristic) {
		DateTime dateTime = new DateTime();
		int stepCount = readStepCount(characteristic);
		logger.info("Step count: " + stepCount);
		runPostInitJob(() -> updateStepCount(dateTime, stepCount));
	}
	
	/**
	 * Unsigned 16-bit value starting at byte 1, range 0 to 65535.
	 */
	private Integer readStepCount(BluetoothGattCharacteristic characteristic) {
		return characteristic.getIntValue(
				BluetoothGattCharacteristic.FORMAT_UINT16, 1);
	}
	
	/**
	 * Standard battery level: one unsigned byte at offset 0, a percentage.
	 */
	private Integer readBatteryLevel(
			BluetoothGattCharacteristic characteristic) {
		return characteristic.getIntValue(
				BluetoothGattCharacteristic.FORMAT_UINT8, 0);
	}
	
	/**
	 * Runs immediately after init; otherwise it waits in postInitJobs until
	 * checkReadInitValuesComplete.
	 */
	private void runPostInitJob(Runnable job) {
		if (initComplete) {
			job.run();
		}
		else {
			postInitJobs.add(job);
		}
	}
	
	/**
	 * Turns an absolute count into an increment against lastSteps, and counts at or below the
	 * baseline are ignored without changing it. For example, lastSteps 1200 and count 1250 at
	 * 10:15:42.300 store (10:15:00.000, 50) and move lastSteps to 1250. Needs lastSteps non-null,
	 * which holds once init has completed.
	 */
	private void updateStepCount(DateTime dateTime, int stepCount) {
		if (stepCount <= lastSteps) {
			return;
		}
		dateTime = dateTime.withSecondOfMinute(0);
		dateTime = dateTime.withMillisOfSecond(0);
		int stepsDiff = stepCount - lastSteps;
		lastSteps = stepCount;
		stepsUpdates.add(new StepsUpdate(dateTime, stepsDiff));
	}
	
	/**
	 * Hands a snapshot to a database job so notifications can keep appending meanwhile. onSuccess
	 * runs after the snapshot is stored; the Timer passes null.
	 */
	private void processStepsUpdates(Runnable onSuccess) {
		logger.info("Process steps updates: " + stepsUpdates.size());
		List<StepsUpdate> stepsUpdatesCopy = new ArrayList<>(stepsUpdates);
		dbJobRunner.postJob(
				new ProcessStepsUpdatesJob(stepsUpdatesCopy, onSuccess),
				new ProcessStepsUpdatesListener());
	}
	
	/**
	 * Merges first, so each day and minute is read and written once per round.
	 */
	private void runProcessStepsUpdates(ProcessStepsUpdatesJob job,
			DatabaseConnection dbConn) throws DatabaseException {
		Database sampleDb = DatabaseLoader.initSampleDatabase(dbConn, project);
		List<DayStepsUpdates> mergedUpdates =
				mergeStepsUpdates(job.stepsUpdates);
		for (DayStepsUpdates dayUpdates : mergedUpdates) {
			processDayStepsUpdates(sampleDb, dayUpdates);
		}
	}
	
	/**
	 * Adds one day's merged minute increments to the stored day total and minute records, matching
	 * rows by that day's localTime text range. Minutes before the last stored minute are skipped
	 * and not counted, a minute equal to it is added to that record, and later minutes become new
	 * records. For example, with 10:15 stored at 30 and updates 10:14 (8), 10:15 (70) and 10:16
	 * (12): 10:14 is dropped, 10:15 becomes 100, 10:16 is inserted with 12, and the day total
	 * grows by 82.
	 */
	private void processDayStepsUpdates(Database sampleDb,
			DayStepsUpdates dayUpdates) throws DatabaseException {
		BionicSuuntoStepsDayTable dayTable =
				new BionicSuuntoStepsDayTable();
		BionicSuuntoStepsMinuteTable minuteTable =
				new BionicSuuntoStepsMinuteTable();
		LocalDate dbDate = dayUpdates.date;
		LocalDateTime dbStartTime = dbDate.toLocalDateTime(
				new LocalTime(0, 0, 0));
		LocalDateTime dbEndTime = dbStartTime.plusDays(1);
		DatabaseCriteria timeCrit = 
				new DatabaseCriteria.And(
						new DatabaseCriteria.Equal("user", user),
						new DatabaseCriteria.GreaterEqual("localTime",
								dbStartTime.toString(
								"yyyy-MM-dd'T'HH:mm:ss.SSS")),
						new DatabaseCriteria.LessThan("localTime",
								dbEndTime.toString(
								"yyyy-MM-dd'T'HH:mm:ss.SSS")));
		DatabaseSort lastSort = new DatabaseSort("utcTime", false);
		// The latest day record by UTC time is the one updated; if there is none, a new record at
		// local midnight holds just this round's increment.
		IntSample dayRecord = sampleDb.selectOne(dayTable, timeCrit, lastSort);
		IntSample newDayRecord = null;
		IntSample newMinuteRecord = null;
		if (dayRecord == null) {
			DateTime dayTime = dayUpdates.date.toDateTimeAtStartOfDay();
			newDayRecord = new IntSample(user, dayTime, 0);
		}
		IntSample minuteRecord = sampleDb.selectOne(minuteTable,
				timeCrit, lastSort);
		DateTime lastMinuteTime;
		if (minuteRecord == null) {
			lastMinuteTime = null;
		}
		else {
			lastMinuteTime = minuteRecord.toDateTime();
		}
		List<IntSample> newMinuteRecords = new ArrayList<>();
		int newDayStepsIncrement = 0;
		int newMinuteStepsIncrement = 0;
		for (StepsUpdate minuteUpdate : dayUpdates.minuteUpdates) {
			if (lastMinuteTime != null &&
					minuteUpdate.minuteTime.isBefore(lastMinuteTime)) {
				continue;
			}
			if (lastMinuteTime != null &&
					minuteUpdate.minuteTime.isEqual(lastMinuteTime)) {
				minuteRecord.setValue(minuteRecord.getValue() +
						minuteUpdate.stepsIncrement);
				// Merged minutes are unique, so at most one update matches the stored minute, and
				// this keeps its increment for the log.
				newMinuteStepsIncrement = minuteUpdate.stepsIncrement;
				newMinuteRecord = minuteRecord;
			}
			else {
				newMinuteRecords.add(new IntSample(user,
						minuteUpdate.minuteTime, minuteUpdate.stepsIncrement));
			}
			newDayStepsIncrement += minuteUpdate.stepsIncrement;
		}
		if (dayRecord != null) {
			dayRecord.setValue(dayRecord.getValue() + newDayStepsIncrement);
			sampleDb.update(dayTable.getName(), dayRecord);
			logger.info(String.format("Updated steps for day %s: " +
					"added %s steps",
					dayRecord.toLocalDateTime().toLocalDate().toString(
							"yyyy-MM-dd"),
					newDayStepsIncrement) + ": " + dayRecord);
		}
		else {
			newDayRecord.setValue(newDayStepsIncrement);
			sampleDb.insert(dayTable.getName(), newDayRecord);
			logger.info(String.format("Created steps for day %s: %s steps",
					newDayRecord.toLocalDateTime().toLocalDate().toString(
							"yyyy-MM-dd"),
					newDayStepsIncrement) + ": " + newDayRecord);
		}
		if (newMinuteRecord != null) {
			sampleDb.update(minuteTable.getName(), newMinuteRecord);
			logger.info(String.format("Updated steps for minute %s: " +
					"added %s steps",
					newMinuteRecord.toDateTime().toString(
							"yyyy-MM-dd'T'HH:mm:ss"),
					newMinuteStepsIncrement) + ": " + newMinuteRecord);
		}
		if (!newMinuteRecords.isEmpty()) {
			sampleDb.insert(minuteTable.getName(), newMinuteRecords);
		}
		for (IntSample newRecord : newMinuteRecords) {
			logger.info(String.format("Created steps for minute %s: %s steps",
					newRecord.toDateTime().toString("yyyy-MM-dd'T'HH:mm:ssZZ"),
					newRecord.getValue()) + ": " + newRecord);
		}
	}
	
	/**
	 * Groups increments into days sorted by date and, within each day, minutes sorted by time,
	 * summing repeats and dropping zero increments. New StepsUpdate objects are built here, so the
	 * originals stay untouched for removeAll. For example, (10:15, 50), (10:15, 20) and (09:59, 5)
	 * give one day with 09:59 → 5 and 10:15 → 70.
	 */
	private List<DayStepsUpdates> mergeStepsUpdates(List<StepsUpdate> updates) {
		List<DayStepsUpdates> result = new ArrayList<>();
		for (StepsUpdate update : updates) {
			if (update.stepsIncrement == 0) {
				continue;
			}
			LocalDate date = update.minuteTime.toLocalDate();
			DayStepsUpdates dayUpdates = getDayStepsUpdates(date, result);
			StepsUpdate minuteUpdate =
					getMinuteStepsUpdate(dayUpdates, update.minuteTime);
			minuteUpdate.stepsIncrement += update.stepsIncrement;
		}
		return result;
	}
	
	/**
	 * Linear search of the date-sorted list; a new day is inserted before the first later date or
	 * appended, keeping the list sorted.
	 */
	private DayStepsUpdates getDayStepsUpdates(LocalDate date,
			List<DayStepsUpdates> updates) {
		for (int i=0; i<updates.size(); i++) {
			DayStepsUpdates dayUpdate = updates.get(i);
			if (date.isEqual(dayUpdate.date)) {
				return dayUpdate;
			}
			else if (date.isBefore(dayUpdate.date)) {
				DayStepsUpdates result = new DayStepsUpdates(date);
				updates.add(i, result);
				return result;
			}
		}
		DayStepsUpdates result = new DayStepsUpdates(date);
		updates.add(result);
		return result;
	}
	
	/**
	 * Same sorted find-or-insert for minutes; a new entry starts at 0 and the caller adds the
	 * increment.
	 */
	private StepsUpdate getMinuteStepsUpdate(DayStepsUpdates dayUpdates,
			DateTime time) {
		for (int i=0; i<dayUpdates.minuteUpdates.size(); i++) {
			StepsUpdate minuteUpdate = dayUpdates.minuteUpdates.get(i);
			if (time.isEqual(minuteUpdate.minuteTime)) {
				return minuteUpdate;
			}
			else if (time.isBefore(minuteUpdate.minuteTime)) {
				StepsUpdate result = new StepsUpdate(time, 0);
				dayUpdates.minuteUpdates.add(i, result);
				return result;
			}
		}
		StepsUpdate result = new StepsUpdate(time, 0);
		dayUpdates.minuteUpdates.add(result);
		return result;
	}
	
	/**
	 * Removes exactly the processed snapshot entries, because StepsUpdate has no equals and
	 * removeAll therefore matches by identity, keeping increments added during the job. Then
	 * re-arms the timer.
	 */
	private void onProcessStepsUpdatesSuccess(ProcessStepsUpdatesJob job) {
		stepsUpdates.removeAll(job.stepsUpdates);
		if (job.onSuccess != null) {
			job.onSuccess.run();
		}
		scheduleProcessStepsUpdates();
	}
	
	/**
	 * Leaves stepsUpdates intact, so the same increments are retried in the next round.
	 */
	private void onProcessStepsUpdatesFailed() {
		scheduleProcessStepsUpdates();
	}
	
	/**
	 * A step increment for one minute; updateStepCount sets seconds and millis to zero.
	 */
	private static class StepsUpdate {
		public DateTime minuteTime;
		public int stepsIncrement;
		
		public StepsUpdate(DateTime minuteTime, int stepsIncrement) {
			this.minuteTime = minuteTime;
			this.stepsIncrement = stepsIncrement;
		}
	}
	
	/**
	 * One day's minute increments, kept sorted by getMinuteStepsUpdate.
	 */
	private static class DayStepsUpdates {
		public LocalDate date;
		public List<StepsUpdate> minuteUpdates = new ArrayList<>();
		
		public DayStepsUpdates(LocalDate date) {
			this.date = date;
		}
	}
	
	/**
	 * One finished day of minute samples, ready for upload.
	 */
	private static class DateSession {
		public LocalDate date;
		public List<IntSample> samples;
		
		public DateSession(LocalDate date, List<IntSample> samples) {
			this.date = date;
			this.samples = samples;
		}
	}
	
	/**
	 * Carries the cut-off date in and the found sessions out to StartSyncToBionicListener.
	 */
	private class StartSyncToBionicJob extends DatabaseJob<Object> {
		private LocalDate today;
		private List<DateSession> sessions = new ArrayList<>();
		
		public StartSyncToBionicJob(LocalDate today) {
			super(project, user);
			this.today = today;
		}

		@Override
		protected Object runDatabaseJob(DatabaseConnection dbConn,
				String project, String user) throws DatabaseException {
			runStartSyncToBionic(this, dbConn);
			return null;
		}
	}
	
	/**
	 * lastWrittenDate is filled by runSyncWriteSessions and read by its listener to choose what to
	 * delete.
	 */
	private class SyncWriteSessionsJob extends R2D2ClientJob<Object> {
		private List<DateSession> sessions;
		private LocalDate lastWrittenDate = null;
		
		public SyncWriteSessionsJob(List<DateSession> sessions) {
			super(r2d2BaseUrl, user, token);
			this.sessions = sessions;
		}

		@Override
		protected Object runR2D2ClientJob(R2D2Client client, String userid)
				throws R2D2ClientException, HttpClientException,
				ParseException, IOException {
			runSyncWriteSessions(this, client);
			return null;
		}
	}
	
	/**
	 * Carries the last uploaded day; minute rows through the end of that day are deleted.
	 */
	private class SyncDeleteWrittenSamplesJob extends DatabaseJob<Object> {
		private LocalDate lastWrittenDate;
		
		public SyncDeleteWrittenSamplesJob(LocalDate lastWrittenDate) {
			super(project, user);
			this.lastWrittenDate = lastWrittenDate;
		}

		@Override
		protected Object runDatabaseJob(DatabaseConnection dbConn,
				String project, String user) throws DatabaseException {
			runSyncDeleteWrittenSamples(this, dbConn);
			return null;
		}
	}
	
	/**
	 * Holds the snapshot so the success handler removes exactly these entries.
	 */
	private class ProcessStepsUpdatesJob extends DatabaseJob<Object> {
		private List<StepsUpdate> stepsUpdates;
		private Runnable onSuccess;
		
		public ProcessStepsUpdatesJob(List<StepsUpdate> stepsUpdates,
				Runnable onSuccess) {
			super(project, user);
			this.stepsUpdates = stepsUpdates;
			this.onSuccess = onSuccess;
		}

		@Override
		protected Object runDatabaseJob(DatabaseConnection dbConn,
				String project, String user) throws DatabaseException {
			runProcessStepsUpdates(this, dbConn);
			return null;
		}
	}
	
	/**
	 * Only a successful scan leads to an upload; cancellation does nothing.
	 */
	private class StartSyncToBionicListener implements JobListener {
		@Override
		public void jobCompleted(Job job) {
			StartSyncToBionicJob startSyncJob = (StartSyncToBionicJob)job;
			if (startSyncJob.isSuccess()) {
				onStartSyncToBionic(startSyncJob);
			}
		}

		@Override
		public void jobCancelled(Job job) {
		}
	}
	
	/**
	 * Acts whether or not the job succeeded; onSyncWriteSessions relies on lastWrittenDate
	 * instead.
	 */
	private class SyncWriteSessionsListener implements JobListener {
		@Override
		public void jobCompleted(Job job) {
			onSyncWriteSessions((SyncWriteSessionsJob)job);
		}

		@Override
		public void jobCancelled(Job job) {
		}
	}
	
	/**
	 * Both success and failure re-arm the timer, but a cancelled job does not, which ends the loop
	 * after cancel.
	 */
	private class ProcessStepsUpdatesListener implements JobListener {
		@Override
		public void jobCompleted(Job job) {
			ProcessStepsUpdatesJob processStepsJob =
					(ProcessStepsUpdatesJob)job;
			if (processStepsJob.isSuccess()) {
				onProcessStepsUpdatesSuccess(processStepsJob);
			}
			else {
				onProcessStepsUpdatesFailed();
			}
		}

		@Override
		public void jobCancelled(Job job) {
		}
	}
}
