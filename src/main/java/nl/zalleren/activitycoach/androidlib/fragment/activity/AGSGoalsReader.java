/*
 * Looks up a user's daily step goals for a date range whose end date is excluded, in records of
 * the "weekday_steps" table in the project. getGoalsSource chooses the local database for ranges
 * near today and the remote R2D2 service otherwise. The local and remote reads both pass a record
 * list to getGoals, which walks it once alongside the days. Any day with no record keeps
 * defaultGoal. The direct read gives null.
 */
package nl.zalleren.activitycoach.androidlib.fragment.activity;

import eu.woolplatform.utils.CurrentIterator;
import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.db.DatabaseLoader;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoal;
import nl.zalleren.r2d2.client.model.idss.automaticgoalsetting.AutomaticGoalTable;
import nl.zalleren.r2d2.dao.Database;
import nl.zalleren.r2d2.dao.DatabaseConnection;
import nl.zalleren.r2d2.dao.DatabaseCriteria;
import nl.zalleren.r2d2.dao.DatabaseSort;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Reads the goals determined by the Automatic Goal Setting (AGS) service.
 * 
 */
public class AGSGoalsReader implements PhysicalActivityGoalsReader {
	/**
	 * The code of the R2D2 project containing the automatic goals.
	 */
	private String project;
	/**
	 * The default goal (applied if no goals could be retrieved for a certain
	 * day).
	 */
	private int defaultGoal;

	/**
	 * @param project the code of the R2D2 project containing the automatic
	 * goals
	 * @param defaultGoal the default goal (applied if no goals could be
	 * retrieved for a certain day)
	 */
	public AGSGoalsReader(String project, int defaultGoal) {
		this.project = project;
		this.defaultGoal = defaultGoal;
	}

	@Override
	public DataSourceType getGoalsSource(LocalDate firstDate,
			LocalDate lastDate, LocalDate todayDate) {
		// The local window runs from seven days before today to tomorrow. Callers pass an
		// exclusive end, so a one-day view of today has lastDate equal to tomorrow and stays
		// local, while a range starting eight days back goes remote.
		LocalDate localStartDate = todayDate.minusDays(7);
		LocalDate localEndDate = todayDate.plusDays(1);
		if (firstDate.isBefore(localStartDate) || lastDate.isAfter(localEndDate)) {
			return DataSourceType.REMOTE_DB;
		}
		return DataSourceType.LOCAL_DB;
	}

	@Override
	public int[] readGoalsLocal(DatabaseConnection con, String user,
			LocalDate fromDate, LocalDate toDate) throws DatabaseException {
		AutomaticGoalTable table = new AutomaticGoalTable("weekday_steps");
		Database db = DatabaseLoader.initSampleDatabase(con, project);
		// Records are selected from midnight of fromDate (inclusive) to midnight of toDate
		// (exclusive), sorted ascending on localTime; moveToGoal depends on that order.
		LocalDateTime startTime = fromDate.toLocalDateTime(new LocalTime(0, 0,
				0));
		LocalDateTime endTime = toDate.toLocalDateTime(new LocalTime(0, 0, 0));
		return getGoals(fromDate, toDate, db.select(table,
				new DatabaseCriteria.And(
						new DatabaseCriteria.Equal("user", user),
						new DatabaseCriteria.GreaterEqual("localTime", startTime
								.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")),
						new DatabaseCriteria.LessThan("localTime", endTime
								.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"))), 0,
				new DatabaseSort[] { new DatabaseSort("localTime", true) }));
	}

	@Override
	public int[] readGoalsRemote(R2D2Client client, String user,
			LocalDate fromDate, LocalDate toDate) throws R2D2ClientException,
			HttpClientException, ParseException, IOException {
		AutomaticGoalTable table = new AutomaticGoalTable("weekday_steps");
		return getGoals(fromDate, toDate, client.getRecords(project,
				table.getName(), user, fromDate, toDate, table.getDataClass(),
				false));
	}

	@Override
	public int[] readGoalsDirect(String user, LocalDate fromDate,
			LocalDate toDate) {
		// There are no default goals
		return null;
	}

	/**
	 * Builds one goal per day, starting from defaultGoal and overwriting each day that has a
	 * matching record.
	 */
	private int[] getGoals(LocalDate fromDate, LocalDate toDate,
			List<AutomaticGoal> goalList) {
		// For example, fromDate Monday and toDate the next Monday give 7 entries, and equal dates
		// give an empty array.
		int numDays = Days.daysBetween(fromDate, toDate).getDays();
		int[] result = new int[numDays];
		Arrays.fill(result, defaultGoal);

		CurrentIterator<AutomaticGoal> goalIt =
				new CurrentIterator<AutomaticGoal>(goalList.iterator());
		// Advances to the first record so that getCurrent has a value; moveToGoal reads a null
		// current as the end of the list.
		goalIt.moveNext();
		LocalDate date = fromDate;
		for (int i=0; i<numDays; i++) {
			AutomaticGoal goal = moveToGoal(goalIt, date);
			if (goal != null) {
				result[i] = goal.getGoal();
			}
			date = date.plusDays(1);
		}
		
		return result;
	}
	
	/**
	 * Skips records dated before the day, returns a record on that day without consuming it, and
	 * returns null if the current record is later or none is left. Because each call asks for the
	 * next day, a second record on the same day is skipped on the following call as too early, so
	 * only the first record for a day counts.
	 */
	private AutomaticGoal moveToGoal(CurrentIterator<AutomaticGoal> it,
			LocalDate date) {
		while (true) {
			AutomaticGoal goal = it.getCurrent();
			if (goal == null) return null;
			LocalDate goalDate = goal.toLocalDateTime().toLocalDate();
			if (goalDate.isEqual(date)) {
				return goal;
			} else if (goalDate.isAfter(date)) {
				return null;
			}
			it.moveNext();
		}
	}
}
