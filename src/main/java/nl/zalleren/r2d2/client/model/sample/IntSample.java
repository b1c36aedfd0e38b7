package nl.zalleren.r2d2.client.model.sample;

import org.joda.time.DateTime;

/**
 * A sample with an integer value, such as a step count, at a time of a user.
 */
public class IntSample extends Sample {
	private Integer value;

	public IntSample() {
	}

	public IntSample(String user, DateTime time, int value) {
		super(user, time);
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
