/*
 * Reads a user's step counts, either per minute for one day or per day for a date range, from a
 * local sample database or through an R2D2Client, and returns them as rounded integer samples.
 * getMinuteDataSource and getDayDataSource choose the source: a start date more than seven days
 * before today goes remote, anything later stays local. Local reads filter by user and a half-open
 * localTime string range; remote reads pass the same dates to getRecords. The four read paths
 * share floatToIntSamples, and the project code given at construction selects both the local
 * database and the remote project.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.FloatSample;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.client.sensor.fitbit.FitbitActivitySampleTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.DatabaseCriteria;
import nl.zalleren.r2d2.dao.DatabaseSort;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class FitbitStepsReader implements PhysicalActivityStepsReader {
	/**
	 * Project code set once in the constructor and passed to both DatabaseLoader and getRecords,
	 * so local and remote reads hit the same project.
	 */
	private String project;

	public FitbitStepsReader(String project) {
		this.project = project;
	}

	@Override
	public DataSourceType getMinuteDataSource(LocalDate date,
			LocalDate todayDate) {
		// With today T, a date of T minus 7 still reads locally and T minus 8 reads remotely.
		if (date.isBefore(todayDate.minusDays(7))) return DataSourceType.REMOTE_DB;
		return DataSourceType.LOCAL_DB;
	}

	@Override
	public List<IntSample> readMinuteDataLocal(DatabaseConnection conn,
			String user, LocalDate date) throws DatabaseException {
		Database db = DatabaseLoader.initSampleDatabase(conn, project);
		
		// The day runs from its own midnight to the next midnight; GreaterEqual and LessThan make
		// the range half-open, so a sample stamped at the next day's 00:00 is left out.
		LocalDateTime timeFrom = date.toLocalDateTime(new LocalTime(0, 0, 0));
		LocalDateTime timeTill = timeFrom.plusDays(1);
		// localTime is compared as a string, which only matches time order when stored values use
		// this same fixed-width, zero-padded layout.
		String timeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		DatabaseCriteria criteria = new DatabaseCriteria.And(
				new DatabaseCriteria.Equal("user", user),
				new DatabaseCriteria.GreaterEqual("localTime", timeFrom.toString(timeFormat)),
				new DatabaseCriteria.LessThan("localTime", timeTill.toString(timeFormat)));
		DatabaseSort[] sort = new DatabaseSort[] {
				new DatabaseSort("utcTime", true) };
		
		List<FloatSample> floatSamples = db.select(
				new FitbitActivitySampleTable("steps"), criteria, 0, sort);
		
		return floatToIntSamples(floatSamples);
	}

	@Override
	public List<IntSample> readMinuteDataRemote(R2D2Client client, String user,
			LocalDate date) throws R2D2ClientException, HttpClientException,
			ParseException, IOException {
		FitbitActivitySampleTable table = new FitbitActivitySampleTable("steps");
		// The remote range is the same one-day span, from date to date plus one.
		List<FloatSample> floatSamples = client.getRecords(project,
				table.getName(), user, date, date.plusDays(1),
				table.getDataClass(), false);
		
		return floatToIntSamples(floatSamples);
	}

	@Override
	public DataSourceType getDayDataSource(LocalDate fromDate, LocalDate tillDate,
			LocalDate todayDate) {
		// Only fromDate decides: a range that starts eight days back and ends today is read
		// entirely remotely.
		if (fromDate.isBefore(todayDate.minusDays(7))) return DataSourceType.REMOTE_DB;
		return DataSourceType.LOCAL_DB;
	}

	@Override
	public List<IntSample> readDayDataLocal(DatabaseConnection conn,
			String user, LocalDate from, LocalDate till)
			throws DatabaseException {
		Database db = DatabaseLoader.initSampleDatabase(conn, project);
		
		LocalDateTime timeFrom = from.toLocalDateTime(new LocalTime(0, 0, 0));
		// till is taken at its midnight and compared with LessThan, so samples on the till day
		// itself are excluded.
		LocalDateTime timeTill = till.toLocalDateTime(new LocalTime(0, 0, 0));
		String timeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		DatabaseCriteria criteria = new DatabaseCriteria.And(
				new DatabaseCriteria.Equal("user", user),
				new DatabaseCriteria.GreaterEqual("localTime", timeFrom.toString(timeFormat)),
				new DatabaseCriteria.LessThan("localTime", timeTill.toString(timeFormat)));
		DatabaseSort[] sort = new DatabaseSort[] {
				new DatabaseSort("localTime", true) };
		
		List<FloatSample> floatSamples = db.select(
				new FitbitActivitySampleTable("steps_day"), criteria, 0, sort);
		
		return floatToIntSamples(floatSamples);
	}

	@Override
	public List<IntSample> readDayDataRemote(R2D2Client client, String user,
			LocalDate from, LocalDate till) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		FitbitActivitySampleTable table = new FitbitActivitySampleTable("steps_day");
		List<FloatSample> floatSamples = client.getRecords(project,
				table.getName(), user, from, till, table.getDataClass(),
				false);
		
		return floatToIntSamples(floatSamples);
	}

	private List<IntSample> floatToIntSamples(List<FloatSample> floatSamples) {
		List<IntSample> intSamples = new ArrayList<IntSample>();
		for (FloatSample sample : floatSamples) {
			// Math.round rounds half up, so 12.5 becomes 13 and 12.4 becomes 12.
			int value = Math.round(sample.getValue().floatValue());
			// User and timestamp are carried over unchanged and input order is kept; an empty
			// input list gives an empty result.
			IntSample intSample = new IntSample(sample.getUser(),
					sample.toDateTime(), value);
			intSamples.add(intSample);
		}
		return intSamples;
	}

	@Override
	public List<IntSample> readDayDataDirect(String user, LocalDate from,
			LocalDate till) {
		return null;
	}

	@Override
	public List<IntSample> readMinuteDataDirect(String user, LocalDate date) {
		return null;
	}

}
