/*
 * Builds a Joda-Time formatter once from the given pattern and the device locale, then prints each
 * local date with it.
 */
package nl.zalleren.activitycoach.androidlib.i18n;

import android.content.Context;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formats dates with a pattern in the device locale.
 */
public class I18nDateFormatter {
	private DateTimeFormatter formatter;

	public I18nDateFormatter(Context context, String pattern) {
		// Only the first configured locale is taken, which is the user's top choice, so month and
		// day names follow it.
		formatter = DateTimeFormat.forPattern(pattern).withLocale(
				context.getResources().getConfiguration().getLocales().get(0));
	}

	public String format(LocalDate date) {
		return formatter.print(date);
	}
}
