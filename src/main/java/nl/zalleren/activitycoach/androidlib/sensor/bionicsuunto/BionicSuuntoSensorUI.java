package nl.zalleren.activitycoach.androidlib.sensor.bionicsuunto;

import android.bluetooth.BluetoothDevice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import nl.zalleren.r2d2.client.model.LinkedSensor;

/**
 * The specs of the Bionic Suunto watch: what the app knows of a linked watch and of a device.
 */
public class BionicSuuntoSensorUI {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Returns the specs of a linked watch, with at least "mac_address".
	 *
	 * @param sensor the linked watch
	 * @return the specs
	 */
	public static Map<String,Object> getSensorSpecs(LinkedSensor sensor) {
		try {
			return MAPPER.readValue(sensor.getSpecs(), new TypeReference<>() {});
		} catch (JsonProcessingException ex) {
			throw new IllegalArgumentException("Invalid sensor specs: " + sensor.getSpecs(), ex);
		}
	}

	/**
	 * Returns the specs of a Bluetooth device: "mac_address" in lower case.
	 *
	 * @param device the device
	 * @return the specs
	 */
	public static Map<String,String> getSensorSpecs(BluetoothDevice device) {
		Map<String,String> result = new HashMap<>();
		result.put("mac_address", device.getAddress().toLowerCase());
		return result;
	}
}
