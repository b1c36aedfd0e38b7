package nl.zalleren.r2d2.client.model.sample;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Base of the sample records. A record stores its user, the UTC time in milliseconds, the local
 * time as text "yyyy-MM-dd'T'HH:mm:ss.SSS" (which sorts in time order) and the time zone, and the
 * database gives it an id. The fields are what the database and the R2D2 server store.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
		getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Sample {
	public static final String LOCAL_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	private Long id;
	private String user;
	private long utcTime;
	private String localTime;
	private String timezone;

	public Sample() {
	}

	public Sample(String user, DateTime time) {
		this.user = user;
		this.utcTime = time.getMillis();
		this.localTime = time.toLocalDateTime().toString(LOCAL_TIME_FORMAT);
		this.timezone = time.getZone().getID();
	}

	public String getUser() {
		return user;
	}

	public DateTime toDateTime() {
		return new DateTime(utcTime, DateTimeZone.forID(timezone));
	}

	public LocalDateTime toLocalDateTime() {
		return LocalDateTime.parse(localTime);
	}
}
