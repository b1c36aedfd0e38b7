/*
 * Turns a column and a direction into SQL text for one sort key, quoting the column, such as
 * "time" DESC.
 */
package nl.zalleren.r2d2.dao;

/**
 * Sort order on a column.
 */
public class DatabaseSort {
	private String column;
	private boolean ascending;

	public DatabaseSort(String column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	String toSql() {
		return "\"" + column + "\" " + (ascending ? "ASC" : "DESC");
	}
}
