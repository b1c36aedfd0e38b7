package nl.zalleren.r2d2.client.project.bionic.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A named series of samples in a {@link BionicCategory}, such as "step-count": one value per
 * interval from the offset on.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BionicDataObject {
	private String name;
	private long offset;
	private List<Integer> samples = new ArrayList<>();
	private int numberOfSamples;

	public void setName(String name) {
		this.name = name;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void addSample(int sample) {
		samples.add(sample);
	}

	public void setNumberOfSamples(int numberOfSamples) {
		this.numberOfSamples = numberOfSamples;
	}
}
