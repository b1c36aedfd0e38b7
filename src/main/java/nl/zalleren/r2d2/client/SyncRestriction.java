package nl.zalleren.r2d2.client;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Says what a sync includes: the sample tables, a time range per sample table, and whether
 * objects and samples sync at all. Both kinds sync until they are turned off. It holds what it is
 * told and nothing more.
 */
public class SyncRestriction {
	private SampleTableRestriction sampleTableRestriction = new SampleTableRestriction();
	private boolean objectSyncEnabled = true;
	private boolean sampleSyncEnabled = true;
	private Map<String,long[]> sampleTimeRangeRestrictions = new LinkedHashMap<>();

	/**
	 * Returns the restriction on the sample tables.
	 *
	 * @return the sample table restriction
	 */
	public SampleTableRestriction getSampleTableRestriction() {
		return sampleTableRestriction;
	}

	/**
	 * Returns whether objects sync.
	 *
	 * @return true if objects sync
	 */
	public boolean isObjectSyncEnabled() {
		return objectSyncEnabled;
	}

	/**
	 * Sets whether objects sync.
	 *
	 * @param enabled true if objects sync
	 */
	public void setObjectSyncEnabled(boolean enabled) {
		objectSyncEnabled = enabled;
	}

	/**
	 * Returns whether samples sync.
	 *
	 * @return true if samples sync
	 */
	public boolean isSampleSyncEnabled() {
		return sampleSyncEnabled;
	}

	/**
	 * Sets whether samples sync.
	 *
	 * @param enabled true if samples sync
	 */
	public void setSampleSyncEnabled(boolean enabled) {
		sampleSyncEnabled = enabled;
	}

	/**
	 * Limits the samples of a table to a time range. A later range for the same table replaces
	 * the earlier one.
	 *
	 * @param table the table name
	 * @param start the start time in UTC milliseconds (inclusive)
	 * @param end the end time in UTC milliseconds (exclusive)
	 */
	public void addSampleTimeRangeRestriction(String table, long start, long end) {
		sampleTimeRangeRestrictions.put(table, new long[] { start, end });
	}

	/**
	 * Returns the time ranges by table name, in the order they were added. Each range is an
	 * array of the start and the end time in UTC milliseconds.
	 *
	 * @return the time ranges by table name
	 */
	public Map<String,long[]> getSampleTimeRangeRestrictions() {
		return sampleTimeRangeRestrictions;
	}

	/**
	 * Says which sample tables sync.
	 */
	public static class SampleTableRestriction {
		private List<String> includeTables;

		/**
		 * Returns the names of the tables that sync, or null if they were not set.
		 *
		 * @return the table names or null
		 */
		public List<String> getIncludeTables() {
			return includeTables;
		}

		/**
		 * Sets the names of the tables that sync.
		 *
		 * @param tables the table names
		 */
		public void setIncludeTables(String... tables) {
			includeTables = Arrays.asList(tables);
		}
	}
}
