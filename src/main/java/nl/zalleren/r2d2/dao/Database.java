package nl.zalleren.r2d2.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.woolplatform.utils.exception.DatabaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.zalleren.r2d2.dao.listener.DatabaseEvent;
import nl.zalleren.r2d2.dao.listener.DatabaseListenerRepository;

/**
 * A database of records in SQLite tables. The columns of a table are the fields of its data
 * class, and each record has an id. The tables of a project are kept apart by a prefix. Every
 * write is told to the {@link DatabaseListenerRepository} with the name of this database.
 */
public class Database {
	private static final ObjectMapper mapper = new ObjectMapper();

	private DatabaseConnection con;
	private String name;
	private String tablePrefix;

	/**
	 * @param con the database connection
	 * @param name the name of this database, as listeners know it
	 * @param project the project whose tables this database holds
	 */
	public Database(DatabaseConnection con, String name, String project) {
		this.con = con;
		this.name = name;
		this.tablePrefix = project + "__";
	}

	/**
	 * Creates the table if it doesn't exist.
	 *
	 * @param table the table
	 * @throws DatabaseException if a database error occurs
	 */
	public void initTable(DatabaseTableDef<?> table) throws DatabaseException {
		StringBuilder columns = new StringBuilder(
				"\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Class<?> c = table.getDataClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.getName().equals("id"))
					continue;
				columns.append(", \"").append(field.getName()).append("\" ")
						.append(getSqlType(field.getType()));
			}
		}
		execute(() -> db().execSQL("CREATE TABLE IF NOT EXISTS " +
				sqlTable(table.getName()) + " (" + columns + ")"));
	}

	public <T> List<T> select(DatabaseTableDef<T> table, DatabaseCriteria criteria,
			int limit, DatabaseSort... sort) throws DatabaseException {
		List<String> args = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT * FROM " + sqlTable(table.getName()) +
				" WHERE " + criteria.toSql(args));
		for (int i = 0; i < sort.length; i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(sort[i].toSql());
		}
		if (limit > 0)
			sql.append(" LIMIT ").append(limit);
		List<T> result = new ArrayList<>();
		execute(() -> {
			try (Cursor cursor = db().rawQuery(sql.toString(), args.toArray(new String[0]))) {
				while (cursor.moveToNext()) {
					result.add(mapper.convertValue(readRow(cursor), table.getDataClass()));
				}
			}
		});
		return result;
	}

	public <T> T selectOne(DatabaseTableDef<T> table, DatabaseCriteria criteria,
			DatabaseSort... sort) throws DatabaseException {
		List<T> list = select(table, criteria, 1, sort);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> void insert(String table, T record) throws DatabaseException {
		List<T> records = new ArrayList<>();
		records.add(record);
		insert(table, records);
	}

	/**
	 * Inserts the records in one transaction.
	 *
	 * @param table the table name
	 * @param records the records
	 * @throws DatabaseException if a database error occurs
	 */
	public <T> void insert(String table, List<T> records) throws DatabaseException {
		execute(() -> {
			db().beginTransaction();
			try {
				for (T record : records) {
					db().insertOrThrow(sqlTable(table), null, toValues(record));
				}
				db().setTransactionSuccessful();
			} finally {
				db().endTransaction();
			}
		});
		notifyWrite(table);
	}

	/**
	 * Updates the record with the id of the given record.
	 *
	 * @param table the table name
	 * @param record the record
	 * @throws DatabaseException if a database error occurs
	 */
	public void update(String table, Object record) throws DatabaseException {
		ContentValues values = toValues(record);
		String id = values.getAsString("id");
		values.remove("id");
		execute(() -> db().update(sqlTable(table), values, "\"id\" = ?",
				new String[] { id }));
		notifyWrite(table);
	}

	public void delete(String table, DatabaseCriteria criteria) throws DatabaseException {
		List<String> args = new ArrayList<>();
		String where = criteria.toSql(args);
		execute(() -> db().delete(sqlTable(table), where, args.toArray(new String[0])));
		notifyWrite(table);
	}

	private SQLiteDatabase db() {
		return con.getSQLiteDatabase();
	}

	private String sqlTable(String table) {
		return "\"" + tablePrefix + table + "\"";
	}

	private void notifyWrite(String table) {
		DatabaseListenerRepository.getInstance().notifyDatabaseEvent(
				new DatabaseEvent(name, table));
	}

	private static String getSqlType(Class<?> type) {
		if (type == long.class || type == Long.class || type == int.class ||
				type == Integer.class)
			return "INTEGER";
		if (type == float.class || type == Float.class || type == double.class ||
				type == Double.class)
			return "REAL";
		return "TEXT";
	}

	private static Map<String,Object> readRow(Cursor cursor) {
		Map<String,Object> row = new LinkedHashMap<>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Object value;
			switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_INTEGER:
					value = cursor.getLong(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					value = cursor.getDouble(i);
					break;
				case Cursor.FIELD_TYPE_NULL:
					value = null;
					break;
				default:
					value = cursor.getString(i);
			}
			row.put(cursor.getColumnName(i), value);
		}
		return row;
	}

	@SuppressWarnings("unchecked")
	private static ContentValues toValues(Object record) {
		Map<String,Object> map = mapper.convertValue(record, Map.class);
		ContentValues values = new ContentValues();
		for (Map.Entry<String,Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value == null)
				values.putNull(entry.getKey());
			else if (value instanceof Float || value instanceof Double)
				values.put(entry.getKey(), ((Number)value).doubleValue());
			else if (value instanceof Number)
				values.put(entry.getKey(), ((Number)value).longValue());
			else
				values.put(entry.getKey(), value.toString());
		}
		if (values.get("id") == null)
			values.remove("id");
		return values;
	}

	private static void execute(SqlCall call) throws DatabaseException {
		try {
			call.run();
		} catch (SQLException ex) {
			throw new DatabaseException("Database error: " + ex.getMessage(), ex);
		}
	}

	private interface SqlCall {
		void run();
	}
}
