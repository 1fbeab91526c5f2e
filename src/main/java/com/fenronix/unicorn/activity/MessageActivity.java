/*
 * Shows a two-tab message screen: a pager holds a personal message fragment and a system message
 * fragment, both supplied by MessageFragmentFactory. Tapping a tab label recolors both labels and
 * jumps to that page without animation. Each page selection calls initMessage on that page's
 * fragment. Leaving through the back icon or the first back-key press sets
 * UnicornApplication.MESSAGE_HAS_READ to true. onDestroy closes the factory.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.MessageFragmentFactory;
import com.fenronix.unicorn.fragment.PersonalMessageFragment;
import com.fenronix.unicorn.fragment.SystemMessageFragment;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.MViewPager;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class MessageActivity extends SwipeBackActivity implements View.OnClickListener {
	private ImageView mIv_back;
	private MViewPager mMvp_messages;
	private TextView mPersonal_message;
	private TextView mSystem_message;
	private PersonalMessageFragment mPersonalMessageFragment;
	private SystemMessageFragment mSystemMessageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_message_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
		// The title height is scaled by a global rate; for example, a rate of 1.5 gives 1.5 × 88 =
		// 132 pixels.
		rl_title_params.height = (int) (UnicornApplication.HEIGHT_RATE * 88);
		rl_title.setLayoutParams(rl_title_params);

		mIv_back = (ImageView) findViewById(R.id.iv_activity_message_back);
		RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
		ib_back_params.width = (int) (UnicornApplication.WIDTH_RATE * 98);
		mIv_back.setLayoutParams(ib_back_params);
		mIv_back.setPadding((int) (UnicornApplication.WIDTH_RATE * 28), (int) (UnicornApplication.HEIGHT_RATE * 22), 0,
				(int) (UnicornApplication.HEIGHT_RATE * 22));
		TextView tv_title = (TextView) findViewById(R.id.tv_activity_message_title);
		// Font size is set in raw pixels, so the scaled value is not further adjusted for density.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE * 34);

		mPersonal_message = (TextView) findViewById(R.id.tv_activity_personal_message);
		mSystem_message = (TextView) findViewById(R.id.tv_activity_system_message);
		mMvp_messages = (MViewPager) findViewById(R.id.mvp_activity_message_messages);
	}

	private void initData() {
		mIv_back.setOnClickListener(this);
		mPersonal_message.setOnClickListener(this);
		mSystem_message.setOnClickListener(this);
		mMvp_messages.measure(0, 0);
		// With only two pages, a limit of 1 keeps both fragments alive whichever page is showing.
		mMvp_messages.setOffscreenPageLimit(1);
		// Declared final so the page listener below can ask it for the current fragments.
		final MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
		mMvp_messages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// instantiateItem returns the fragment already held by the FragmentManager for
					// that position, or creates one through getItem; the cast needs the factory to
					// return a PersonalMessageFragment at 0.
					mPersonalMessageFragment = (PersonalMessageFragment) adapter.instantiateItem(mMvp_messages, 0);
					mPersonalMessageFragment.initMessage();
					break;
				case 1:
					// Same lookup for position 1, which must be a SystemMessageFragment.
					mSystemMessageFragment = (SystemMessageFragment) adapter.instantiateItem(mMvp_messages, 1);
					mSystemMessageFragment.initMessage();
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mMvp_messages.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Closes the factory before the activity is torn down.
		MessageFragmentFactory.closeFactory();
		super.onDestroy();
	}

	public class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment is stored for that position
			// yet, so the factory is consulted at most once per page while the fragments are kept.
			return MessageFragmentFactory.getTabFragment(position);
		}

		@Override
		public int getCount() {
			// Fixed at two pages to match the two tab labels.
			return 2;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_message_back:
			UnicornApplication.MESSAGE_HAS_READ = true;
			finish();
			break;
		case R.id.tv_activity_personal_message:
			mPersonal_message.setTextColor(getResources().getColor(R.color.black));
			mSystem_message.setTextColor(getResources().getColor(R.color.gray));
			// When this changes the page, it triggers onPageSelected, which refreshes the
			// fragment's messages.
			mMvp_messages.setCurrentItem(0, false);
			break;
		case R.id.tv_activity_system_message:
			mPersonal_message.setTextColor(getResources().getColor(R.color.gray));
			mSystem_message.setTextColor(getResources().getColor(R.color.black));
			mMvp_messages.setCurrentItem(1, false);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with a repeat count of 0, sets the read flag; both
		// branches still hand the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			UnicornApplication.MESSAGE_HAS_READ = true;
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
