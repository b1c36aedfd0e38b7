/*
 * Gives a fixed goal of 10000 steps for each day in a date range, computed without any database.
 * The source is always reported as DIRECT. The local and remote reads ignore their connection or
 * client and return the same array as the direct read.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.Arrays;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DefaultGoalsReader implements PhysicalActivityGoalsReader {
	@Override
	public DataSourceType getGoalsSource(LocalDate firstDate,
			LocalDate lastDate, LocalDate todayDate) {
		return DataSourceType.DIRECT;
	}

	@Override
	public int[] readGoalsDirect(String user, LocalDate fromDate,
			LocalDate toDate) {
		// The end date is excluded: Monday to the next Monday yields seven entries of 10000, and
		// equal dates yield an empty array.
		int numDays = Days.daysBetween(fromDate, toDate).getDays();
		int[] result = new int[numDays];
		Arrays.fill(result, 10000);
		return result;
	}

	@Override
	public int[] readGoalsLocal(DatabaseConnection con, String user,
			LocalDate fromDate, LocalDate toDate) throws DatabaseException {
		// Ignores the connection, so this never touches the database.
		return readGoalsDirect(user, fromDate, toDate);
	}

	@Override
	public int[] readGoalsRemote(R2D2Client client, String user,
			LocalDate fromDate, LocalDate toDate) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		return readGoalsDirect(user, fromDate, toDate);
	}
}
