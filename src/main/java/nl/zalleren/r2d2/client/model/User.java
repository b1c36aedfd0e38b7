package nl.zalleren.r2d2.client.model;

import java.util.Locale;

/**
 * A user of the R2D2 platform.
 */
public class User {
	/**
	 * Returns whether the email address is that of a demo user: its local part starts with
	 * "demo", ignoring case, as in "demo@example.com" or "demo.anna@example.com".
	 *
	 * @param email the email address or null
	 * @return true if it is a demo user, false if not or if the email is null
	 */
	public static boolean isDemoUser(String email) {
		return email != null && email.toLowerCase(Locale.ROOT).startsWith("demo");
	}
}
