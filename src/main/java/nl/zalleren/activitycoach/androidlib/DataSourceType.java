package nl.zalleren.activitycoach.androidlib;

/**
 * Where data is read: computed directly, from the local database or from the remote R2D2
 * database. Callers take the later one as the stronger need.
 */
public enum DataSourceType {
	DIRECT,
	LOCAL_DB,
	REMOTE_DB
}
