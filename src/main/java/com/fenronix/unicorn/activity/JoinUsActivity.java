/*
 * Hosts a two-tab screen where two buttons swap fragments in one container, plus a back arrow that
 * closes the screen. Every click goes to the single onClick, which updates mIndex and then calls
 * selector to recolour the buttons and replace the fragment. mIndex starts at 0 to match the
 * online fragment committed at the end of initView, so tapping the online tab first changes
 * nothing.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.fragment.OfflineOpportunityFragment;
import com.fenronix.unicorn.fragment.OnlineOpportunityFragment;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class JoinUsActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView   mIv_back;
    private Button      mOnline;
    private Button      mOffline;
    /**
     * Index of the shown tab: 0 for online and 1 for offline; selector ignores any other value.
     */
    private int         mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_join_us);
        this.initView();
    }

    private void initView() {
        RelativeLayout rl_title = (RelativeLayout) this.findViewById(R.id.rl_activity_join_us_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        rl_title_params.height = (int) (88.0 * UnicornApplication.HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);

        mIv_back = (ImageView) this.findViewById(R.id.iv_activity_join_us_back);
        RelativeLayout.LayoutParams ib_back_params = (RelativeLayout.LayoutParams) mIv_back.getLayoutParams();
        ib_back_params.width = (int) (98.0 * UnicornApplication.WIDTH_RATE);
        mIv_back.setLayoutParams(ib_back_params);
        mIv_back.setPadding((int) (28.0 * UnicornApplication.WIDTH_RATE), (int) (22.0 * UnicornApplication.HEIGHT_RATE), 0, (int) (22.0 * UnicornApplication.HEIGHT_RATE));
        mIv_back.setOnClickListener(this);

        TextView tv_title = (TextView) this.findViewById(R.id.tv_activity_join_us_title);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * UnicornApplication.FONT_SIZE_RATE);

        mOnline = (Button) this.findViewById(R.id.bt_activity_join_us_online);
        mOnline.setOnClickListener(this);
        mOffline = (Button) this.findViewById(R.id.bt_activity_join_us_offline);
        mOffline.setOnClickListener(this);

        // The first fragment is committed with replace, so later replace calls swap it out rather
        // than stack views in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_activity_join_us_container,  new OnlineOpportunityFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        // A case that changes the tab breaks out of the switch to reach selector; tapping the tab
        // already selected returns early, so no new fragment is built.
        switch (v.getId()) {
            case R.id.iv_activity_join_us_back:
                this.finish();
                break;
            case R.id.bt_activity_join_us_online:
                if (mIndex != 0) {
                    mIndex = 0;
                    break;
                }
                // already selected
                return;
            case R.id.bt_activity_join_us_offline:
                if (mIndex != 1) {
                    mIndex = 1;
                    break;
                }
                // already selected
                return;
            // An unlisted id also reaches selector, which rebuilds the fragment for the current
            // index.
            default:
                break;
        }
        selector(mIndex);
    }

    /**
     * Each call creates a new fragment instance, so the tab it replaces loses its state. The
     * chosen button turns black and the other gray; for example, selector(1) greys the online
     * button and shows the offline fragment.
     */
    public void selector(int index) {
        if (index == 0) {
            mOnline.setTextColor(getResources().getColor(R.color.black));
            mOffline.setTextColor(getResources().getColor(R.color.gray));
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_activity_join_us_container,  new OnlineOpportunityFragment()).commit();
        } else if (index == 1) {
            mOnline.setTextColor(getResources().getColor(R.color.gray));
            mOffline.setTextColor(getResources().getColor(R.color.black));
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_activity_join_us_container,  new OfflineOpportunityFragment()).commit();
        }
    }
}
