/*
 * Lazily creates and caches one static fragment per collection tab, and returns that same instance
 * on each later call for the position: 0 is CollectionProjectFragment, 1 is
 * CollectionStudioFragment and 2 is CollectionManFragment. Positions outside 0 to 2 yield null.
 * closeFactory clears every cached reference, so the next getTabFragment call constructs new
 * fragments.
 */
package com.fenronix.unicorn.fragment;

import android.support.v4.app.Fragment;

/**
 * 我的收藏的标签页：项目、工作室和手艺人
 *
 */
public class CollectionFragmentFactory {
	public static CollectionProjectFragment collectionProjectFragment;
	public static CollectionStudioFragment collectionStudioFragment;
	public static CollectionManFragment collectionManFragment;

	public static Fragment getTabFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (collectionProjectFragment == null) {
				collectionProjectFragment = new CollectionProjectFragment();
			}
			fragment = collectionProjectFragment;
			break;
		case 1:
			if (collectionStudioFragment == null) {
				collectionStudioFragment = new CollectionStudioFragment();
			}
			fragment = collectionStudioFragment;
			break;
		case 2:
			if (collectionManFragment == null) {
				collectionManFragment = new CollectionManFragment();
			}
			fragment = collectionManFragment;
			break;
		}
		return fragment;
	}

	public static void closeFactory() {
		if(collectionProjectFragment != null) collectionProjectFragment = null;
		if(collectionStudioFragment != null) collectionStudioFragment = null;
		if(collectionManFragment != null) collectionManFragment = null;
	}
}
