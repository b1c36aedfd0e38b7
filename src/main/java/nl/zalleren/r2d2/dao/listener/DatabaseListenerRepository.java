/*
 * Keeps one process-wide list of database-name and listener pairs behind a single shared instance.
 * Add and remove change that list under the instance lock. Notifying copies the matching listeners
 * under the same lock and then calls them outside it, so a listener can add or remove
 * registrations without changing the list being walked.
 */
package nl.zalleren.r2d2.dao.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners of each database and tells them its events.
 */
public class DatabaseListenerRepository {
	private static final DatabaseListenerRepository instance =
			new DatabaseListenerRepository();

	private final List<Registration> registrations = new ArrayList<>();

	public static DatabaseListenerRepository getInstance() {
		return instance;
	}

	public synchronized void addDatabaseListener(String database,
			DatabaseListener listener) {
		registrations.add(new Registration(database, listener));
	}

	public synchronized void removeDatabaseListener(String database,
			DatabaseListener listener) {
		// A pair is dropped only when the name matches and the listener is the very same object; a
		// listener added twice is notified twice, and one removal drops both entries.
		registrations.removeIf(reg -> reg.database.equals(database) &&
				reg.listener == listener);
	}

	/**
	 * Tells the listeners of the event's database about the event.
	 *
	 * @param event the event
	 */
	public void notifyDatabaseEvent(DatabaseEvent event) {
		List<DatabaseListener> listeners = new ArrayList<>();
		synchronized (this) {
			for (Registration reg : registrations) {
				if (reg.database.equals(event.getDatabase()))
					listeners.add(reg.listener);
			}
		}
		for (DatabaseListener listener : listeners) {
			listener.onDatabaseEvent(event);
		}
	}

	private static class Registration {
		private String database;
		private DatabaseListener listener;

		private Registration(String database, DatabaseListener listener) {
			this.database = database;
			this.listener = listener;
		}
	}
}
