/*
 * Hands out one fragment per tab index from 0 to 3, creating each on first request and caching it
 * in a static field so later calls with that index return the same instance.
 */
package com.fenronix.unicorn;

import android.support.v4.app.Fragment;

import com.fenronix.unicorn.fragment.MyFragment;
import com.fenronix.unicorn.fragment.ProjectFragment;
import com.fenronix.unicorn.fragment.StudioFragment;
import com.fenronix.unicorn.fragment.UnicornFragment;

public class FragmentFactory {

	/**
	 * Static cache slots, shared by every caller while the class stays loaded.
	 */
	private static Fragment unicornFragment;// 首页

	private static Fragment productFragment;// 工程

	private static Fragment studioFragment;// 工作室

	private static Fragment myFragment;// 我的

	/**
	 * Any index other than 0 to 3 falls to the default branch and returns null.
	 */
	public static Fragment getFragment(int index) {

		Fragment fragment = null;

		switch (index) {
		case 0:
			if (unicornFragment == null) {
				unicornFragment = new UnicornFragment();
			}
			fragment = unicornFragment;
			break;

		case 1:
			if (productFragment == null) {
				productFragment = new ProjectFragment();
			}
			fragment = productFragment;
			break;

		case 2:
			if (studioFragment == null) {
				studioFragment = new StudioFragment();
			}
			fragment = studioFragment;
			break;

		case 3:
			if (myFragment == null) {
				myFragment = new MyFragment();
			}
			fragment = myFragment;
			break;

		default:
			break;
		}

		return fragment;
	}
}
