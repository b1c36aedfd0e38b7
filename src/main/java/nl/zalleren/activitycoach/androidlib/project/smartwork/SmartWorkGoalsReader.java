/*
 * Reads automatic step goals as its parent does, then replaces the goals of the days before the
 * user's program start with one long-term goal taken from the user's wool variables. The local and
 * remote read paths both pass their parent's result through the same adjustment. The program start
 * date and the goal come from the user service in the static ACWoolState; if its initialisation
 * failed, the parent's goals are returned unchanged.
 */
package nl.zalleren.activitycoach.androidlib.project.smartwork;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.expressions.EvaluationException;
import eu.woolplatform.utils.expressions.Value;
import eu.woolplatform.utils.http.HttpClientException;
import eu.woolplatform.wool.execution.WoolVariableStore;

import java.io.IOException;
import java.util.Arrays;

import nl.zalleren.activitycoach.androidlib.fragment.activity.AGSGoalsReader;
import nl.zalleren.activitycoach.androidlib.wool.ACWoolState;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SmartWorkGoalsReader extends AGSGoalsReader {
	private static final int DEFAULT_GOAL = 10000;

	public SmartWorkGoalsReader() {
		super("smartwork", DEFAULT_GOAL);
	}

	@Override
	public int[] readGoalsLocal(DatabaseConnection dbConn, String userid,
			LocalDate startDate, LocalDate endDate) throws DatabaseException {
		int[] goals = super.readGoalsLocal(dbConn, userid, startDate, endDate);
		return getSmartWorkGoals(startDate, goals);
	}

	@Override
	public int[] readGoalsRemote(R2D2Client client, String userid,
			LocalDate startDate, LocalDate endDate)
			throws R2D2ClientException, HttpClientException, ParseException,
			IOException {
		int[] goals = super.readGoalsRemote(client, userid, startDate, endDate);
		return getSmartWorkGoals(startDate, goals);
	}

	private int[] getSmartWorkGoals(LocalDate startDate, int[] originalGoals) {
		// Works on a copy, so the array returned by the parent is never modified.
		int[] result = Arrays.copyOf(originalGoals, originalGoals.length);
		if (ACWoolState.isInitFailed()) return result;
		LocalDate initialStartDate = getUserStartDate();
		// First Monday on or after the user start date
		LocalDate programStartDate = initialStartDate.plusDays(
				(8 - initialStartDate.getDayOfWeek()) % 7);
		programStartDate = programStartDate.plusDays(7); // Skip week 1
		WoolVariableStore variables = ACWoolState.getUserService()
				.variableStore;
		Value goalValue = new Value(
				variables.getValue("paLongTermStepsDayGoal"));
		// A null variable, or one that can't be read as a number, leaves the default of 10000; a
		// numeric value is cut to an int.
		int goal = DEFAULT_GOAL;
		if (!goalValue.isNull()) {
			try {
				goal = goalValue.asNumber().intValue();
			} catch (EvaluationException e) {
				// Ignore and use default
			}
		}
		// Index i matches the requested start date plus i days, and the loop stops at the first
		// day on or after the program start; for example, a range that begins 3 days before it
		// gets 3 goals overwritten and keeps the parent's values for the rest.
		for (int i=0; i<result.length; i++) {
			if (startDate.isBefore(programStartDate)) {
				result[i] = goal;
				startDate = startDate.plusDays(1);
			} else {
				break;
			}
		}
		return result;
	}

	private LocalDate getUserStartDate() {
		WoolVariableStore variables = ACWoolState.getUserService()
				.variableStore;
		String dateStr = (String)variables.getValue("userStartDate");
		DateTimeFormatter formatter =
				DateTimeFormat.forPattern("yyyy-MM-dd");
		return formatter.parseLocalDate(dateStr);
	}
}
