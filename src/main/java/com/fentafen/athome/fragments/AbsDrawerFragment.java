/*
 * Base class for drawer fragments that show a ListView of menu rows built by a subclass adapter.
 * Rows report clicks through one shared listener, which passes each row's tag to the host activity
 * first; the host is cast to ItemFilter on attach, and only tags it does not accept reach
 * onItemTagSelected. The adapter is created on the first resume and only refreshed on later ones.
 * getHostActivity prefers an activity that a subclass set directly. A restart broadcast asks the
 * host to restart two seconds later.
 */
package com.fentafen.athome.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentafen.AtHome.R;
import com.fentafen.athome.MainActivity;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.ItemFilter;
import com.fentafen.athome.util.ListBaseAdapter;

import app.repository.StateFlags;

import app.analytics.ErrorReporter;

import java.util.Objects;

public abstract class AbsDrawerFragment extends AbsBaseFragment {
	protected ListView drawerList;
	protected ListBaseAdapter drawerAdapter;
	protected ItemFilter drawerCallbacks;
	protected Activity activity;

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				Object obj = view.getTag();
				// accept returning true means the host consumed the tag; with no host attached,
				// every non-null tag goes to onItemTagSelected.
				if (obj != null && (drawerCallbacks == null || !drawerCallbacks.accept(obj))) {
					onItemTagSelected(obj);
				}
			} catch (Exception e) {
				ErrorReporter.report(e);

				// Other exceptions are reported and swallowed; one with this message, ignoring
				// case, is rethrown after it is reported.
				if ("This is a Test Crash".equalsIgnoreCase(e.getMessage())) {
					throw new RuntimeException("This is a Test Crash");
				}
			}
		}
	};

	private void onRestartDrawer() {
		if ((getHostActivity() instanceof MainActivity) && getHostActivity() != null) {
			((MainActivity) getHostActivity()).handleRestart();
		}
	}

	protected Activity getHostActivity() {
		// createDrawerView in the subclass sets this field, so the host is known even when
		// getActivity() returns null.
		if (activity != null) {
			return activity;
		}
		return this.getActivity();
	}

	protected abstract ListBaseAdapter createAdapter();

	public ListBaseAdapter getAdapter() {
		return drawerAdapter;
	}

	protected void onItemTagSelected(Object tag) {
	}

	public View.OnClickListener getItemClickListener() {
		return itemClickListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement ItemFilter fails here at attach time rather than on
			// the first click.
			this.drawerCallbacks = (ItemFilter) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement DrawerItemsCallbacks.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		drawerList = (ListView) inflater.inflate(R.layout.fragment_drawer, container, false);
		drawerList.setCacheColorHint(Color.TRANSPARENT);
		drawerList.setDividerHeight(0);
		drawerList.setItemsCanFocus(true);
		return drawerList;
	}

	@Override
	public void onDestroy() {
		activity = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.drawerCallbacks = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume builds the adapter and binds it to drawerList, so the view must already
		// exist; later resumes only reload its data.
		if (drawerAdapter != null) {
			drawerAdapter.onDataRefresh();
		} else {
			drawerAdapter = createAdapter();
			drawerAdapter.attachToListView(drawerList);
		}
	}

    @Override
	public boolean handleBackPress() {
    	try {
			// Users not in this signed-in state get the default back handling. Otherwise back
			// closes an open drawer, or else sends "signout" to the host, and the press counts as
			// handled even if this throws.
			if (!StateFlags.INSTANCE.isSignedInWithoutPrompt()) {
				return super.handleBackPress();
			}
            if (requireActivity() instanceof MainActivity && ((MainActivity) requireActivity()).isDrawerOpen()) {
                ((MainActivity) requireActivity()).closeDrawer();
                return true;
            }
            if (getActivity() instanceof ItemFilter) {
                ((ItemFilter) getActivity()).accept("signout");
            }
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}
		return true;
	}

	@Override
	protected boolean shouldSkipCloseBroadcast(Intent intent) {
		if (intent.getAction().equals("com.fentafen.AtHome.restart")) {
			AnalyticsHelper.INSTANCE.logMessage(getLogTag(), "onHandledIntentAction, ACTION_RESTART");
			// The delay is 2000 ms, and returning true marks the restart action as handled here.
			MobileApplication.postToMainThreadDelayed(this::onRestartDrawer, 2000);
			return true;
		}
		return false;
	}

	@Override
	public String getLogTag() {
		return "AbsDrawerFragment";
	}

}
