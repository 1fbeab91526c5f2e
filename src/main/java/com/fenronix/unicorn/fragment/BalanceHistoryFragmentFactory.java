/*
 * Hands out one lazily created fragment per tab of the balance history pager and caches each in a
 * static field, so repeated calls for the same position return the same instance: 0 is consume, 1
 * is recharge and 2 is refund. Any other position returns null. closeFactory drops all three
 * references, so the next request builds fresh fragments.
 */
package com.fenronix.unicorn.fragment;

import android.support.v4.app.Fragment;

public class BalanceHistoryFragmentFactory {
	public static ConsumeHistoryFragment consumeHistoryFragment;
	public static RechargeHistoryFragment rechargeHistoryFragment;
	public static RefundHistoryFragment refundHistoryFragment;


	public static Fragment getTabFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (consumeHistoryFragment == null) {
				consumeHistoryFragment = new ConsumeHistoryFragment();
			}
			fragment = consumeHistoryFragment;
			break;
		case 1:
			if (rechargeHistoryFragment == null) {
				rechargeHistoryFragment = new RechargeHistoryFragment();
			}
			fragment = rechargeHistoryFragment;
			break;
		case 2:
			if (refundHistoryFragment == null) {
				refundHistoryFragment = new RefundHistoryFragment();
			}
			fragment = refundHistoryFragment;
			break;

		}
		return fragment;
	}


	public static void closeFactory() {
		if(consumeHistoryFragment != null) consumeHistoryFragment = null;
		if(rechargeHistoryFragment != null) rechargeHistoryFragment = null;
		if(refundHistoryFragment != null) refundHistoryFragment = null;
	}
}
