package nl.zalleren.activitycoach.androidlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.zalleren.activitycoach.androidlib.R;
import nl.zalleren.activitycoach.androidlib.fragment.home.BaseHomeFragment;

/**
 * Holds the project's main fragment and the module that is opened from it as child fragments in
 * one container. When the back stack of opened modules becomes empty, the home hears that its
 * widget closed.
 */
public class MainFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		fm.addOnBackStackChangedListener(() -> {
			if (fm.getBackStackEntryCount() > 0)
				return;
			for (Fragment fragment : fm.getFragments()) {
				if (fragment instanceof BaseHomeFragment)
					((BaseHomeFragment)fragment).onCloseWidget();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getContext());
		layout.setId(R.id.project_container);
		return layout;
	}
}
