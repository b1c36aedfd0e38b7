package nl.zalleren.activitycoach.androidlib.fragment.home;

import android.content.Context;
import android.view.View;

import eu.woolplatform.utils.exception.DatabaseException;
import eu.woolplatform.utils.exception.ParseException;
import eu.woolplatform.utils.http.HttpClientException;

import java.io.IOException;
import java.util.List;

import nl.zalleren.activitycoach.androidlib.DataSourceType;
import nl.zalleren.activitycoach.androidlib.fragment.ActivityCoachFragment;
import nl.zalleren.activitycoach.androidlib.view.MainMenuIconInfo;
import nl.zalleren.r2d2.client.R2D2Client;
import nl.zalleren.r2d2.client.exception.R2D2ClientException;
import nl.zalleren.r2d2.dao.DatabaseConnection;

import org.joda.time.LocalDate;

/**
 * A widget on the home screen. It shows a summary panel of a day's data and opens its module
 * fragment when it is clicked.
 */
public interface GeneralHomeWidget {
	View getWidget(Context context);

	MainMenuIconInfo getMainMenuIconInfo();

	ActivityCoachFragment createFragment(int containerId, LocalDate initialDate);

	DataSourceType getDataSourceType(LocalDate date, LocalDate today);

	Object readLocalData(DatabaseConnection conn, String project, String user, LocalDate date)
			throws DatabaseException;

	Object readRemoteData(R2D2Client client, String project, String user, LocalDate date)
			throws R2D2ClientException, HttpClientException, ParseException, IOException;

	void showLoadedData(LocalDate date, Object data, boolean animate);

	/**
	 * Returns the tables whose changes reload the widget, or null.
	 *
	 * @return the tables or null
	 */
	List<String> getUpdateDatabaseTables();
}
