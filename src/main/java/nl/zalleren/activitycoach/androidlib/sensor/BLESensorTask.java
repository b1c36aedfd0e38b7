package nl.zalleren.activitycoach.androidlib.sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import eu.woolplatform.utils.AppComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.zalleren.activitycoach.androidlib.model.SensorConnectionState;
import nl.zalleren.activitycoach.androidlib.service.SensorConnectionManager;
import nl.zalleren.r2d2.client.model.LinkedSensor;

import org.slf4j.Logger;

/**
 * A task that connects to a linked Bluetooth LE sensor and keeps the connection until it is
 * cancelled. After start() it connects, discovers the services, enables the notifications that
 * getConfigServiceSpecs() names, and calls onConnected() with the services that it could not set
 * up. It runs posted jobs one at a time, each until its GATT callback, passes notifications to
 * onCharacteristicChanged(), and after a disconnection calls onDisconnected() and connects
 * again. The GATT callbacks are handed to the main thread, so all of this runs there. The
 * connection state message goes to the {@link SensorConnectionManager}.
 */
public abstract class BLESensorTask {
	private static final UUID CLIENT_CONFIG_DESCRIPTOR =
			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private LinkedSensor sensor;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Logger logger = AppComponents.getLogger(BLESensorTask.class.getSimpleName());
	private BluetoothGatt gatt = null;
	private boolean cancelled = false;
	private List<ServiceSpec> failedServices = new ArrayList<>();
	private Map<BluetoothGattDescriptor,ServiceSpec> descriptors = new LinkedHashMap<>();
	private List<BLESensorJob> jobs = new ArrayList<>();
	private BLESensorJob currentJob = null;

	public BLESensorTask(Context context, LinkedSensor sensor) {
		this.context = context;
		this.sensor = sensor;
	}

	/**
	 * Starts to connect to the sensor at getMacAddress(). Call it on the main thread.
	 */
	public void start() {
		setState(SensorConnectionState.State.CONNECTING);
		BluetoothManager manager = (BluetoothManager)context.getSystemService(
				Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null) {
			logger.warn(getName() + ": no Bluetooth on this device");
			return;
		}
		BluetoothDevice device = adapter.getRemoteDevice(getMacAddress().toUpperCase());
		logger.info(getName() + ": connect to " + getSensorSpecs(device));
		gatt = device.connectGatt(context, false, new Callback());
	}

	/**
	 * Stops the task: it disconnects and acts on no more callbacks. Later calls do nothing.
	 *
	 * @param reason why the task stops, for the log
	 */
	public void cancel(Object reason) {
		if (cancelled)
			return;
		logger.info(getName() + ": cancelled: " + reason);
		cancelled = true;
		jobs.clear();
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		setState(SensorConnectionState.State.DISCONNECTED);
	}

	public LinkedSensor getSensor() {
		return sensor;
	}

	/**
	 * Returns the name of the task, for the log.
	 *
	 * @return the name
	 */
	public abstract String getName();

	/**
	 * Returns the MAC address of the sensor, in upper or lower case.
	 *
	 * @return the MAC address
	 */
	public abstract String getMacAddress();

	/**
	 * Returns the specs of a Bluetooth device, for the log.
	 *
	 * @param device the device
	 * @return the specs
	 */
	public abstract Map<String,String> getSensorSpecs(BluetoothDevice device);

	/**
	 * Returns the services whose notifications the task enables on each connection.
	 *
	 * @return the services
	 */
	protected abstract List<ServiceSpec> getConfigServiceSpecs();

	/**
	 * Returns the message that tells the app a connection state.
	 *
	 * @param state the connection state
	 * @return the message
	 */
	protected abstract String getConnectionStateMessage(SensorConnectionState.State state);

	/**
	 * Called when the task connected and set up the notifications.
	 *
	 * @param gatt the connection
	 * @param failedServices the services that are not required and could not be set up
	 */
	protected abstract void onConnected(BluetoothGatt gatt, List<ServiceSpec> failedServices);

	/**
	 * Called when the connection was lost. The task then connects again.
	 */
	protected abstract void onDisconnected();

	/**
	 * Called when the sensor notified a new value of a characteristic.
	 *
	 * @param characteristic the characteristic with the value
	 */
	protected abstract void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

	/**
	 * Runs a job after the jobs posted before it. A job that can't start is dropped, and so are
	 * the waiting jobs when the connection is lost. Call it on the main thread.
	 *
	 * @param job the job
	 */
	protected void postJob(BLESensorJob job) {
		jobs.add(job);
		runNextJob();
	}

	private void runNextJob() {
		while (currentJob == null && !jobs.isEmpty()) {
			currentJob = jobs.remove(0);
			if (!currentJob.start(gatt)) {
				logger.warn(getName() + ": a job could not start");
				currentJob = null;
			}
		}
	}

	private void onJobDone(BluetoothGattCharacteristic characteristic, int status) {
		BLESensorJob job = currentJob;
		currentJob = null;
		if (job != null && status == BluetoothGatt.GATT_SUCCESS)
			job.onComplete(characteristic);
		runNextJob();
	}

	private void onConnectionState(int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			jobs.clear();
			currentJob = null;
			descriptors.clear();
			onDisconnected();
			setState(SensorConnectionState.State.CONNECTING);
			gatt.connect();
		}
	}

	private void onServicesDiscovered(int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			gatt.disconnect();
			return;
		}
		failedServices = new ArrayList<>();
		for (ServiceSpec spec : getConfigServiceSpecs()) {
			BluetoothGattService service = gatt.getService(UUID.fromString(spec.uuid));
			if (service == null && spec.required) {
				cancel("Required service missing: " + spec.name);
				return;
			} else if (service == null) {
				addFailed(spec);
				continue;
			}
			for (Map.Entry<String,String> entry : spec.notifyCharacteristics.entrySet()) {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(
						UUID.fromString(entry.getValue()));
				if (characteristic == null ||
						!gatt.setCharacteristicNotification(characteristic, true)) {
					logger.warn(getName() + ": can't enable " + entry.getKey());
					addFailed(spec);
				} else if (characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR) != null) {
					descriptors.put(characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR), spec);
				}
			}
		}
		enableNextNotification();
	}

	/**
	 * Writes the client configuration descriptors one at a time, each after the callback of
	 * the one before, and calls onConnected() after the last.
	 */
	private void enableNextNotification() {
		while (!descriptors.isEmpty()) {
			BluetoothGattDescriptor descriptor = descriptors.keySet().iterator().next();
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (gatt.writeDescriptor(descriptor))
				return;
			addFailed(descriptors.remove(descriptor));
		}
		setState(SensorConnectionState.State.CONNECTED);
		onConnected(gatt, failedServices);
	}

	private void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
		ServiceSpec spec = descriptors.remove(descriptor);
		if (spec == null)
			return;
		if (status != BluetoothGatt.GATT_SUCCESS)
			addFailed(spec);
		enableNextNotification();
	}

	private void addFailed(ServiceSpec spec) {
		if (!failedServices.contains(spec))
			failedServices.add(spec);
	}

	private void setState(SensorConnectionState.State state) {
		new SensorConnectionManager(context).setSensorStateMessage(sensor,
				getConnectionStateMessage(state));
	}

	/**
	 * Runs a callback on the main thread unless the task was cancelled by then.
	 */
	private void post(Runnable callback) {
		handler.post(() -> {
			if (!cancelled)
				callback.run();
		});
	}

	/**
	 * Copies a characteristic with its value as it is now, as the sensor may change the value
	 * before the main thread reads it.
	 */
	private static BluetoothGattCharacteristic copy(BluetoothGattCharacteristic characteristic) {
		BluetoothGattCharacteristic result = new BluetoothGattCharacteristic(
				characteristic.getUuid(), characteristic.getProperties(),
				characteristic.getPermissions());
		result.setValue(characteristic.getValue());
		return result;
	}

	private class Callback extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			post(() -> onConnectionState(newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			post(() -> BLESensorTask.this.onServicesDiscovered(status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor,
				int status) {
			post(() -> BLESensorTask.this.onDescriptorWrite(descriptor, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g,
				BluetoothGattCharacteristic characteristic, int status) {
			BluetoothGattCharacteristic value = copy(characteristic);
			post(() -> onJobDone(value, status));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g,
				BluetoothGattCharacteristic characteristic, int status) {
			BluetoothGattCharacteristic value = copy(characteristic);
			post(() -> onJobDone(value, status));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g,
				BluetoothGattCharacteristic characteristic) {
			BluetoothGattCharacteristic value = copy(characteristic);
			post(() -> BLESensorTask.this.onCharacteristicChanged(value));
		}
	}

	/**
	 * A service of the sensor whose notify characteristics the task enables. A service is
	 * required unless setRequired(false) is called: without a required service the task can't
	 * work, so it cancels itself.
	 */
	public static class ServiceSpec {
		private String name;
		private String uuid;
		private boolean required = true;
		private Map<String,String> notifyCharacteristics = new LinkedHashMap<>();

		public ServiceSpec(String name, String uuid) {
			this.name = name;
			this.uuid = uuid;
		}

		public void addNotifyCharacteristic(String name, String uuid) {
			notifyCharacteristics.put(name, uuid);
		}

		public void setRequired(boolean required) {
			this.required = required;
		}

		public String getServiceUuid() {
			return uuid;
		}
	}
}
