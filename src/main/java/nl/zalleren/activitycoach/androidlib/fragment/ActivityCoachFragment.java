package nl.zalleren.activitycoach.androidlib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import eu.woolplatform.utils.schedule.Job;
import eu.woolplatform.utils.schedule.JobListener;
import eu.woolplatform.utils.schedule.SerialJobRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJob;
import nl.zalleren.activitycoach.androidlib.schedule.DatabaseJobErrorAdapter;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJob;
import nl.zalleren.activitycoach.androidlib.schedule.R2D2ClientJobErrorAdapter;
import nl.zalleren.activitycoach.androidlib.service.AndroidSerialJobRunner;
import nl.zalleren.activitycoach.androidlib.view.scaled.ScaledFrameLayout;

import org.joda.time.LocalDate;

/**
 * Base of the app's fragments. Its root view is a {@link ScaledFrameLayout} that subclasses fill
 * in onCreateViewPostInit(). It runs database and R2D2 jobs one at a time in the background and
 * hands their results to the listeners on the main thread while the fragment is added.
 */
public abstract class ActivityCoachFragment extends Fragment {
	private SerialJobRunner jobRunner = new AndroidSerialJobRunner();
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<Consumer<LocalDate>> dateListeners = new ArrayList<>();
	private BroadcastReceiver dateReceiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ScaledFrameLayout rootView = new ScaledFrameLayout(getContext());
		onCreateViewPostInit(inflater, rootView, savedInstanceState);
		return rootView;
	}

	/**
	 * Fills in the root view.
	 *
	 * @param inflater the layout inflater
	 * @param rootView the root view
	 * @param savedInstanceState the saved state or null
	 */
	protected void onCreateViewPostInit(LayoutInflater inflater, ScaledFrameLayout rootView,
			Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartPostInit();
	}

	/**
	 * Called at the end of onStart().
	 */
	protected void onStartPostInit() {
	}

	@Override
	public void onResume() {
		super.onResume();
		dateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (Consumer<LocalDate> listener : dateListeners) {
					listener.accept(new LocalDate());
				}
			}
		};
		requireContext().registerReceiver(dateReceiver,
				new IntentFilter(Intent.ACTION_DATE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
		onResumePostInit();
	}

	/**
	 * Called at the end of onResume().
	 */
	public void onResumePostInit() {
	}

	@Override
	public void onPause() {
		super.onPause();
		requireContext().unregisterReceiver(dateReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		jobRunner.cancelJobs();
	}

	/**
	 * Adds a listener that hears the new date when the date changes.
	 *
	 * @param listener the listener
	 */
	public void addOnDateChangedListener(Consumer<LocalDate> listener) {
		dateListeners.add(listener);
	}

	public <T> void postDatabaseJob(DatabaseJob<T> job, DatabaseJobErrorAdapter<T> listener) {
		postJob(job, listener);
	}

	public <T> void postR2D2ClientJob(R2D2ClientJob<T> job,
			R2D2ClientJobErrorAdapter<T> listener) {
		postJob(job, listener);
	}

	private void postJob(Job job, JobListener listener) {
		jobRunner.postJob(job, new JobListener() {
			@Override
			public void jobCompleted(Job job) {
				if (isAdded())
					listener.jobCompleted(job);
			}

			@Override
			public void jobCancelled(Job job) {
				listener.jobCancelled(job);
			}
		});
	}

	/**
	 * Removes the child fragments of the parent that the filter accepts.
	 *
	 * @param parent the parent fragment
	 * @param popBackStack true if the parent's back stack is popped first
	 * @param filter the filter
	 */
	public void removeChildFragments(Fragment parent, boolean popBackStack,
			Predicate<Fragment> filter) {
		FragmentManager fm = parent.getChildFragmentManager();
		if (popBackStack)
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = fm.beginTransaction();
		for (Fragment fragment : fm.getFragments()) {
			if (filter.test(fragment))
				transaction.remove(fragment);
		}
		transaction.commitNow();
	}

	/**
	 * Runs the click handler after the current click event has been handled.
	 *
	 * @param clickHandler the click handler
	 */
	public void postClickHandler(Runnable clickHandler) {
		handler.post(clickHandler);
	}
}
