/*
 * Reads a user's step samples, either per minute for a single day or per day across a date range.
 * Each granularity has a method that picks a DataSourceType from the requested dates and today's
 * date, and three read variants: local database, remote client, and direct. The month chart calls
 * readDayDataRemote with a one-month range and places each returned sample by its day offset from
 * the start date.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.sample.IntSample;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.LocalDate;

public interface PhysicalActivityStepsReader {
	DataSourceType getMinuteDataSource(LocalDate date, LocalDate todayDate);

	List<IntSample> readMinuteDataLocal(DatabaseConnection conn, String user,
			LocalDate date) throws DatabaseException;

	List<IntSample> readMinuteDataRemote(R2D2Client client, String user,
			LocalDate date) throws R2D2ClientException, HttpClientException,
			ParseException, IOException;

	List<IntSample> readMinuteDataDirect(String user, LocalDate date);

	DataSourceType getDayDataSource(LocalDate fromDate, LocalDate tillDate,
			LocalDate todayDate);

	List<IntSample> readDayDataLocal(DatabaseConnection conn, String user,
			LocalDate from, LocalDate till) throws DatabaseException;

	List<IntSample> readDayDataRemote(R2D2Client client, String user,
			LocalDate from, LocalDate till) throws R2D2ClientException,
			HttpClientException, ParseException, IOException;
	
	List<IntSample> readDayDataDirect(String user, LocalDate from,
			LocalDate till);
}
