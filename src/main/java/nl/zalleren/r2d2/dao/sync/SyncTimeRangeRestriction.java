package nl.zalleren.r2d2.dao.sync;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Time ranges of the sync.
 */
public class SyncTimeRangeRestriction {
	/**
	 * Returns the start of the local day.
	 *
	 * @param date the date
	 * @return the start of the day
	 */
	public static DateTime getStartTimeForDate(LocalDate date) {
		return date.toDateTimeAtStartOfDay();
	}

	/**
	 * Returns the end of the local day, which is the start of the next day.
	 *
	 * @param date the date
	 * @return the end of the day
	 */
	public static DateTime getEndTimeForDate(LocalDate date) {
		return date.plusDays(1).toDateTimeAtStartOfDay();
	}
}
