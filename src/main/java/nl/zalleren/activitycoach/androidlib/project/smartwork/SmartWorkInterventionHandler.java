package nl.zalleren.activitycoach.androidlib.project.smartwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shows the SmartWork interventions that arrive as local broadcasts, such as those of the
 * {@link SmartWorkFcmHandler}, until it is closed.
 */
public class SmartWorkInterventionHandler {
	/**
	 * The action of the broadcasts, which is also the type of their FCM messages.
	 */
	public static final String ACTION = "smartwork_intervention";

	private Context context;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Starts to receive the broadcasts.
	 *
	 * @param context the context
	 */
	public SmartWorkInterventionHandler(Context context) {
		this(context, ACTION);
	}

	/**
	 * Starts to receive the broadcasts with the given action.
	 *
	 * @param context the context
	 * @param action the action
	 */
	protected SmartWorkInterventionHandler(Context context, String action) {
		this.context = context;
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				new IntentFilter(action));
	}

	/**
	 * Stops receiving the broadcasts.
	 */
	public void close() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
