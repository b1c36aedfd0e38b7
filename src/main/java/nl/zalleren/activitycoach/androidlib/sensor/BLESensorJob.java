package nl.zalleren.activitycoach.androidlib.sensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * A GATT operation on a characteristic, which a {@link BLESensorTask} runs after the jobs posted
 * before it. When the sensor answered it, the task calls onComplete().
 */
public abstract class BLESensorJob {
	private String service;
	private String characteristic;

	private BLESensorJob(String service, String characteristic) {
		this.service = service;
		this.characteristic = characteristic;
	}

	/**
	 * Starts the operation.
	 *
	 * @param gatt the connection
	 * @return false if the operation could not start, for instance because the sensor has no
	 * such characteristic
	 */
	abstract boolean start(BluetoothGatt gatt);

	/**
	 * Called on the main thread when the operation completed successfully.
	 *
	 * @param characteristic the characteristic with the value that was written or read
	 */
	public abstract void onComplete(BluetoothGattCharacteristic characteristic);

	BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt) {
		BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
		return gattService == null ? null : gattService.getCharacteristic(
				UUID.fromString(characteristic));
	}

	/**
	 * Writes a value to a characteristic.
	 */
	public abstract static class WriteCharacteristic extends BLESensorJob {
		private byte[] value;

		public WriteCharacteristic(String service, String characteristic, byte[] value) {
			super(service, characteristic);
			this.value = value;
		}

		@Override
		boolean start(BluetoothGatt gatt) {
			BluetoothGattCharacteristic found = findCharacteristic(gatt);
			return found != null && found.setValue(value) && gatt.writeCharacteristic(found);
		}
	}

	/**
	 * Reads the value of a characteristic.
	 */
	public abstract static class ReadCharacteristic extends BLESensorJob {
		public ReadCharacteristic(String service, String characteristic) {
			super(service, characteristic);
		}

		@Override
		boolean start(BluetoothGatt gatt) {
			BluetoothGattCharacteristic found = findCharacteristic(gatt);
			return found != null && gatt.readCharacteristic(found);
		}
	}
}
