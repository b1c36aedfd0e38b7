package nl.zalleren.r2d2.dao.listener;

/**
 * Tells that records of a table in a database were inserted, updated or deleted.
 */
public class DatabaseEvent {
	private String database;
	private String table;

	public DatabaseEvent(String database, String table) {
		this.database = database;
		this.table = table;
	}

	public String getDatabase() {
		return database;
	}

	public String getTable() {
		return table;
	}
}
