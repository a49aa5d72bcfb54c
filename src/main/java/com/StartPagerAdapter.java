package com;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The start screen's pages: page 0 lists the main apps, page 1 the back apps. */
public class StartPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The test expects 2; positions past 1 would also show the back apps.
	 */
	private final int count;

	public StartPagerAdapter(FragmentManager fm, int count) {
		super(fm);
		this.count = count;
	}

	/**
	 * Called only for a position with no fragment yet; that fragment is tagged
	 * "android:switcher:<pager id>:<position>".
	 */
	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		// Passed as an argument, so a page recreated from saved state still knows which list it
		// shows.
		args.putInt(AppListPage.PAGE, position);
		AppListPage page = new AppListPage();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return count;
	}
}
