package nl.zalleren.r2d2.client.model.sample;

import org.joda.time.DateTime;

/**
 * A sample with a float value at a time of a user.
 */
public class FloatSample extends Sample {
	private Float value;

	public FloatSample() {
	}

	public FloatSample(String user, DateTime time, float value) {
		super(user, time);
		this.value = value;
	}

	public Float getValue() {
		return value;
	}
}
