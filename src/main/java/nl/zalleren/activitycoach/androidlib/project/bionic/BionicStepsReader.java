/*
 * Reads Bionic Suunto step samples, per minute and per day, from the local sample database of the
 * "bionic" project. Days before today are routed to the remote source, whose read methods return
 * empty lists, and the direct methods return null. Both local reads filter on user and on a
 * half-open localTime range written as fixed-width timestamp strings, so string comparison follows
 * time order.
 */
package nl.zalleren.activitycoach.androidlib.project.bionic;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.activitycoach.androidlib.fragment.activity.PhysicalActivityStepsReader;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsDayTable;
import nl.zalleren.r2d2.client.sensor.bionicsuunto.BionicSuuntoStepsMinuteTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.DatabaseCriteria;
import nl.zalleren.r2d2.dao.DatabaseSort;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class BionicStepsReader implements PhysicalActivityStepsReader {
	/**
	 * Project name handed to DatabaseLoader to open the sample database.
	 */
	private static final String PROJECT = "bionic";

	@Override
	public DataSourceType getMinuteDataSource(LocalDate date,
			LocalDate todayDate) {
		// Dates before todayDate go to the remote source, which returns nothing here, so those
		// days yield no minute samples. Today and later dates read locally.
		if (date.isBefore(todayDate)) {
			return DataSourceType.REMOTE_DB;
		} else {
			return DataSourceType.LOCAL_DB;
		}
	}

	@Override
	public List<IntSample> readMinuteDataLocal(DatabaseConnection dbConn,
			String userId, LocalDate date) throws DatabaseException {
		BionicSuuntoStepsMinuteTable table = new BionicSuuntoStepsMinuteTable();
		Database database = DatabaseLoader.initSampleDatabase(dbConn, PROJECT);
		// For date D the range runs from D 00:00:00.000 inclusive to D+1 00:00:00.000 exclusive,
		// covering exactly one local day.
		LocalDateTime fromDate = date.toLocalDateTime(new LocalTime(0, 0, 0));
		LocalDateTime untilDate = fromDate.plusDays(1);
		// Rows are filtered on localTime but returned in ascending utcTime order.
		return database.select(table,
				new DatabaseCriteria.And(
						new DatabaseCriteria.Equal("user", userId),
						new DatabaseCriteria.GreaterEqual("localTime",
								fromDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")),
						new DatabaseCriteria.LessThan("localTime",
								untilDate.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"))),
				0, new DatabaseSort[] { new DatabaseSort("utcTime", true) });
	}

	@Override
	public List<IntSample> readMinuteDataRemote(R2D2Client client,
			String userId, LocalDate date) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		// Not available
		return new ArrayList<>();
	}

	@Override
	public List<IntSample> readMinuteDataDirect(String userId, LocalDate date) {
		// Not available
		return null;
	}

	@Override
	public DataSourceType getDayDataSource(LocalDate fromDate,
			LocalDate tillDate, LocalDate todayDate) {
		// The source is chosen from fromDate. tillDate is not used.
		if (fromDate.isBefore(todayDate)) {
			return DataSourceType.REMOTE_DB;
		} else {
			return DataSourceType.LOCAL_DB;
		}
	}

	@Override
	public List<IntSample> readDayDataLocal(DatabaseConnection dbConn,
			String userId, LocalDate fromDate, LocalDate toDateExcl)
					throws DatabaseException {
		BionicSuuntoStepsDayTable table = new BionicSuuntoStepsDayTable();
		Database database = DatabaseLoader.initSampleDatabase(dbConn, PROJECT);
		// Both bounds start at midnight; toDateExcl is exclusive, so fromDate equal to toDateExcl
		// selects nothing.
		LocalDateTime fromTime = fromDate.toLocalDateTime(new LocalTime(0, 0, 0));
		LocalDateTime untilTime = toDateExcl.toLocalDateTime(new LocalTime(0, 0, 0));
		// Unlike the minute read, day rows are sorted by localTime ascending.
		return database.select(table,
				new DatabaseCriteria.And(
						new DatabaseCriteria.Equal("user", userId),
						new DatabaseCriteria.GreaterEqual("localTime",
								fromTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")),
						new DatabaseCriteria.LessThan("localTime",
								untilTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"))),
				0, new DatabaseSort[] { new DatabaseSort("localTime", true) });
	}

	@Override
	public List<IntSample> readDayDataRemote(R2D2Client client, String userId,
			LocalDate fromDate, LocalDate toDateExcl)
					throws R2D2ClientException, HttpClientException,
					ParseException, IOException {
		// Not available
		return new ArrayList<>();
	}

	@Override
	public List<IntSample> readDayDataDirect(String userId, LocalDate fromDate,
			LocalDate untilExcl) {
		// Not available
		return null;
	}
}
