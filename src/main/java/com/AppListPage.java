package com;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorlatra.cutpastephoto.AlphaStartActivity;

/** One page of the start screen: the names of the main apps (page 0) or the back apps (page 1). */
public class AppListPage extends Fragment {

	public static final String PAGE = "page";
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getContext());
		// Must exist before show() runs, and refreshList skips pages whose adapter is still null.
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		show();
		return list;
	}

	private void show() {
		// Cleared first so a redraw replaces the rows instead of appending a second copy.
		adapter.clear();
		// Page 0 reads the main apps; any other page number reads the back apps.
		for (AppItem app : getArguments().getInt(PAGE) == 0 ? AlphaStartActivity.mainApps : AlphaStartActivity.backApps) {
			adapter.add(app.name);
		}
	}

	/** Redraws the pages that exist with the current lists; call on the UI thread. */
	public static void refreshList() {
		// Only pages the current activity's fragment manager holds are redrawn; others read the
		// lists when their view is made.
		for (Fragment fragment : AppController.currentActivity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof AppListPage && ((AppListPage) fragment).adapter != null) {
				((AppListPage) fragment).show();
			}
		}
	}
}
