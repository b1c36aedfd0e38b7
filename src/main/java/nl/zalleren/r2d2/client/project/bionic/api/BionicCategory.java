package nl.zalleren.r2d2.client.project.bionic.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A named category of data in a {@link BionicEvent}, such as "physiological".
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class BionicCategory {
	private String name;
	private List<BionicDataObject> data = new ArrayList<>();

	public void setName(String name) {
		this.name = name;
	}

	public void addData(BionicDataObject data) {
		this.data.add(data);
	}
}
