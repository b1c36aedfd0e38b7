package nl.zalleren.r2d2.client.model.wool;

import org.joda.time.DateTime;

import nl.zalleren.r2d2.client.model.sample.Sample;

/**
 * The value of a WOOL variable of a user, set at a time. A later sample of the same variable
 * replaces the value.
 */
public class WoolVariableSample extends Sample {
	private String name;
	private String value;

	public WoolVariableSample() {
	}

	public WoolVariableSample(String user, DateTime time, String name, String value) {
		super(user, time);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
