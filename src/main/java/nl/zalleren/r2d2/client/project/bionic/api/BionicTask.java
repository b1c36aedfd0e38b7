package nl.zalleren.r2d2.client.project.bionic.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a task that the app posts to the Bionic API: the task name, its start time (UTC
 * milliseconds) and time zone, and its events.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BionicTask {
	private String task;
	private long date;
	private String timezone;
	private List<BionicEvent> events = new ArrayList<>();

	public void setTask(String task) {
		this.task = task;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void addEvent(BionicEvent event) {
		events.add(event);
	}
}
