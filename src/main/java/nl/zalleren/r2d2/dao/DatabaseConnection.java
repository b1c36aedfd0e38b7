package nl.zalleren.r2d2.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to the app's SQLite database.
 */
public class DatabaseConnection {
	private SQLiteDatabase db;

	public DatabaseConnection(SQLiteDatabase db) {
		this.db = db;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return db;
	}
}
