package nl.zalleren.r2d2.dao.listener;

/**
 * Hears the changes of a database.
 */
public interface DatabaseListener {
	void onDatabaseEvent(DatabaseEvent event);
}
