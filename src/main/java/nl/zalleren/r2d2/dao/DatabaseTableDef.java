package nl.zalleren.r2d2.dao;

/**
 * Defines a database table: its name and the class of its records. The columns are the fields of
 * the data class.
 */
public abstract class DatabaseTableDef<T> {
	private String name;
	private Class<T> dataClass;

	public DatabaseTableDef(String name, Class<T> dataClass) {
		this.name = name;
		this.dataClass = dataClass;
	}

	public String getName() {
		return name;
	}

	public Class<T> getDataClass() {
		return dataClass;
	}
}
