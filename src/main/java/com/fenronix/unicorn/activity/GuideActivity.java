/*
 * Shows the guide images full-screen in a ViewPager and makes the start button visible when the
 * last page is selected. Pressing the button stores is_first_enter as false and opens
 * HomeActivity. It then finishes this screen, so pressing back from the home screen does not
 * return to the guide.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;

/**
 * 首次启动的引导页: 滑到最后一页显示"立即体验", 点击后记下已看过引导(is_first_enter=false)并进入首页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both the page count and the last-page test come from this array's length, so adding an image
     * moves the button to the new last page.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private Button mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        mStart = (Button) findViewById(R.id.bt_activity_guide_start);
        mStart.setOnClickListener(this);
        ViewPager pages = (ViewPager) findViewById(R.id.vp_activity_guide_pages);
        pages.setAdapter(new GuidePagerAdapter());
        pages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images the button is shown only when position 2 is selected, and
                // swiping back to an earlier page hides it again.
                mStart.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_activity_guide_start: //立即体验
                SharedPreferenceUtils.saveBoolean("is_first_enter", false);
                startActivity(new Intent(GuideActivity.this, HomeActivity.class));
                finish();
                break;
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(GuideActivity.this);
            // FIT_XY stretches each image to fill the page and ignores its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(GUIDE_IMAGES[position]);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager when it drops the page, and instantiateItem
            // builds a fresh one if the page comes back.
            container.removeView((View) object);
        }
    }
}
