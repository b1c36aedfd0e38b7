package nl.zalleren.r2d2.client.project.bionic.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * An event of a {@link BionicTask}: its time from the start of the task, and its categories of
 * data.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BionicEvent {
	private long time;
	private List<BionicCategory> categories = new ArrayList<>();

	public void setTime(long time) {
		this.time = time;
	}

	public void addCategory(BionicCategory category) {
		categories.add(category);
	}
}
