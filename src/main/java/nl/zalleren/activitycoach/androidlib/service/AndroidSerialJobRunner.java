package nl.zalleren.activitycoach.androidlib.service;

import android.os.Handler;
import android.os.Looper;

import eu.woolplatform.utils.schedule.SerialJobRunner;

/**
 * Runs jobs one at a time on a background thread. The listeners hear on the main thread.
 */
public class AndroidSerialJobRunner extends SerialJobRunner {
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void notifyListener(Runnable call) {
		handler.post(call);
	}
}
