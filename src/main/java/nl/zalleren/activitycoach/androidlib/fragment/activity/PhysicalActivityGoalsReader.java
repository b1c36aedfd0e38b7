/*
 * Reads a user's daily step goals for a date range, with a source selector and local, remote and
 * direct variants shaped like the steps reader. The month chart sizes its per-day step array from
 * the returned array, so each entry must map to one day counted from fromDate.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.LocalDate;

public interface PhysicalActivityGoalsReader {
	DataSourceType getGoalsSource(LocalDate fromDate, LocalDate tillDate,
			LocalDate todayDate);
	int[] readGoalsLocal(DatabaseConnection conn, String user,
			LocalDate fromDate, LocalDate tillDate) throws DatabaseException;
	int[] readGoalsRemote(R2D2Client client, String user, LocalDate fromDate,
			LocalDate tillDate) throws R2D2ClientException, HttpClientException,
			ParseException, IOException;
	int[] readGoalsDirect(String user, LocalDate fromDate, LocalDate tillDate);
}
