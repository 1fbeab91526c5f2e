/*
 * Shows one studio's details and offers collect, map, reviews and booking. onCreate takes the s_id
 * extra, builds the views and posts a detail request. The parsed StudioDetail is kept in
 * mStudioDetail, and showDetail fills the image pager, service icons, address, craftsman rows,
 * reviews and introductions. Clicks other than back wait until that detail and its data are
 * present. Collecting posts a toggle, updates the icon from the reply and sets result code 1000
 * for the caller. The static addText helper and ImagePagerAdapter are also used by
 * ProjectDetailActivity.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.MapActivity;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.Collection;
import com.fenronix.unicorn.bean.StudioDetail;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.ImageLevel;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作室详情: 图片、名称、地址(到这里去)、发型师、评价、介绍; 收藏, 预约, 查看评价.
 * 收藏状态改变时返回1000, 列表据此刷新.
 */
public class StudioDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Studio id from the s_id extra; reused by the detail and collect requests and forwarded to
     * the map, review and booking screens.
     */
    private String s_id;
    /**
     * Null until a reply parses; the onClick guard depends on it and its data.
     */
    private StudioDetail mStudioDetail;
    private ImageView mCollect;
    private ViewPager mImages;
    private TextView mName;
    private LinearLayout mService;
    private TextView mAddress;
    private TextView mCraftsman_count;
    private LinearLayout mCraftsman;
    private TextView mEvaluate;
    private LinearLayout mEvaluate_list;
    private LinearLayout mIntroduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_detail);
        s_id = getIntent().getStringExtra("s_id");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_activity_studio_detail_back).setOnClickListener(this);
        findViewById(R.id.tv_activity_studio_detail_appoint).setOnClickListener(this);
        mCollect = (ImageView) findViewById(R.id.iv_activity_studio_detail_collect);
        mCollect.setOnClickListener(this);
        mImages = (ViewPager) findViewById(R.id.vp_activity_studio_detail_images);
        // The height is set in place before the first measure, as on the product page.
        mImages.getLayoutParams().height = (int) (420 * UnicornApplication.HEIGHT_RATE);
        mName = (TextView) findViewById(R.id.tv_activity_studio_detail_name);
        mService = (LinearLayout) findViewById(R.id.ll_activity_studio_detail_service);
        mAddress = (TextView) findViewById(R.id.tv_activity_studio_detail_address);
        mAddress.setOnClickListener(this);
        mCraftsman_count = (TextView) findViewById(R.id.tv_activity_studio_detail_craftsman_count);
        mCraftsman = (LinearLayout) findViewById(R.id.ll_activity_studio_detail_craftsman);
        mEvaluate = (TextView) findViewById(R.id.tv_activity_studio_detail_evaluate);
        mEvaluate.setOnClickListener(this);
        mEvaluate_list = (LinearLayout) findViewById(R.id.ll_activity_studio_detail_evaluate);
        mIntroduce = (LinearLayout) findViewById(R.id.ll_activity_studio_detail_introduce);
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("s_id", s_id);
        params.put("lng", SharedPreferenceUtils.getString("locaton_lng", ""));
        params.put("lat", SharedPreferenceUtils.getString("locaton_lat", ""));
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // Unlike the product request, this sends no city: only the studio id, location and tokens,
        // each defaulting to an empty string.
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Studio/detail", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        mStudioDetail = JsonUtils.parseJsonToBean(result, StudioDetail.class);
                        // Renders only status "1" with data; other parsed replies toast their msg,
                        // and a null bean does nothing.
                        if (mStudioDetail != null && TextUtils.equals("1", mStudioDetail.status) && mStudioDetail.data != null) {
                            showDetail(mStudioDetail.data);
                        } else if (mStudioDetail != null) {
                            MToast.show(mStudioDetail.msg);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MToast.show("加载失败");
                    }
                });
    }

    private void showDetail(StudioDetail.DataBean data) {
        if (data.images != null) {
            mImages.setAdapter(new ImagePagerAdapter(data.images));
        }
        mName.setText(data.name);
        // Here is_collection is compared as the string "1": "1" selects collect2, and anything
        // else, including null, selects collect1.
        mCollect.setImageResource(TextUtils.equals("1", data.is_collection) ? R.drawable.studio_list_collect2 : R.drawable.studio_list_collect1);
        mService.removeAllViews();
        if (data.service != null) {
            // Each service entry is an image URL loaded into a new ImageView with small_options.
            for (String url : data.service) {
                ImageView iv = new ImageView(this);
                // Horizontal padding is base 4 times WIDTH_RATE per side; for example, a rate of 2
                // gives 8 px on each side.
                iv.setPadding((int) (4 * UnicornApplication.WIDTH_RATE), 0, (int) (4 * UnicornApplication.WIDTH_RATE), 0);
                ImageLoader.getInstance().displayImage(url, iv, ImageLoaderOptions.small_options);
                mService.addView(iv);
            }
        }
        mAddress.setText(data.district + data.address);
        // The count is taken from total_craftsman, not counted from the list, so it can differ
        // from the rows shown.
        mCraftsman_count.setText("发型师(" + data.total_craftsman + ")");
        mCraftsman.removeAllViews();
        if (data.craftsman != null) {
            // man is final so the click listener can capture this row's craftsman.
            for (final StudioDetail.DataBean.CraftsmanBean man : data.craftsman) {
                View item = View.inflate(this, R.layout.item_detail_craftsman, null);
                ImageLoader.getInstance().displayImage(man.photo, (ImageView) item.findViewById(R.id.riv_item_detail_craftsman_photo), ImageLoaderOptions.default_options);
                ((TextView) item.findViewById(R.id.tv_item_detail_craftsman_nickname)).setText(man.nickname);
                ImageLevel.setImageLevel((ImageView) item.findViewById(R.id.iv_item_detail_craftsman_level), man.level);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tools.notClick() is checked per click here because these rows bypass the
                        // activity's onClick guard.
                        if (!Tools.notClick()) {
                            Intent intent = new Intent(StudioDetailActivity.this, ManDetailActivity.class);
                            intent.putExtra("c_id", man.c_id);
                            // ot_id is fixed to "1" here and for booking, whereas the product page
                            // forwards whatever it received.
                            intent.putExtra("ot_id", "1");
                            startActivity(intent);
                        }
                    }
                });
                mCraftsman.addView(item);
            }
        }
        // Like the craftsman count, the review count is the server total, while the rows come from
        // the evaluate list.
        mEvaluate.setText("评价(" + data.total_evaluate + ")");
        mEvaluate_list.removeAllViews();
        if (data.evaluate != null) {
            for (StudioDetail.DataBean.EvaluateBean evaluate : data.evaluate) {
                // Each review row is the nickname, a full-width colon, then the review text.
                addText(mEvaluate_list, evaluate.nickname + "：" + evaluate.evaluate);
            }
        }
        mIntroduce.removeAllViews();
        if (data.introduce != null) {
            for (StudioDetail.DataBean.IntroduceBean introduce : data.introduce) {
                addText(mIntroduce, introduce.title + "\n" + introduce.content);
            }
        }
    }

    /** 在ll下加一行文字, 发型师和产品详情也用它 */
    static void addText(LinearLayout ll, String text) {
        // Builds the TextView from the container's own context, so callers pass only the
        // LinearLayout; each call appends below existing rows, which is why showDetail clears
        // containers first.
        TextView tv = new TextView(ll.getContext());
        tv.setText(text);
        // Opaque ARGB colour; the leading ff alpha matters, because a plain 0x666666 would be
        // fully transparent.
        tv.setTextColor(0xff666666);
        // Rows are separated only by a top gap of base 12 scaled by HEIGHT_RATE.
        tv.setPadding(0, (int) (12 * UnicornApplication.HEIGHT_RATE), 0, 0);
        ll.addView(tv);
    }

    @Override
    public void onClick(View v) {
        // Back is checked first so it works before the detail loads or after it fails.
        if (v.getId() == R.id.iv_activity_studio_detail_back) {
            finish();
            return;
        }
        // All other targets need a loaded detail; clicks are also dropped when Tools.notClick()
        // returns true.
        if (Tools.notClick() || mStudioDetail == null || mStudioDetail.data == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_activity_studio_detail_collect:
                collect();
                break;
            case R.id.tv_activity_studio_detail_address:
                // The map receives only the studio id, not coordinates.
                intent = new Intent(this, MapActivity.class);
                intent.putExtra("s_id", s_id);
                startActivity(intent);
                break;
            case R.id.tv_activity_studio_detail_evaluate:
                intent = new Intent(this, EvaluateActivity.class);
                intent.putExtra("s_id", s_id);
                startActivity(intent);
                break;
            case R.id.tv_activity_studio_detail_appoint:
                intent = new Intent(this, StudioAppointActivity.class);
                intent.putExtra("s_id", s_id);
                intent.putExtra("ot_id", "1");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Signed-out users go to LoginActivity with no request; otherwise obj_id, type and tokens are
     * posted.
     */
    private void collect() {
        if (!SharedPreferenceUtils.getBoolean("is_login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("obj_id", s_id);
        // Type 1 marks a studio; the product page collects with type 2.
        params.put("type", "1");
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Public/collect", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        Collection collection = JsonUtils.parseJsonToBean(result, Collection.class);
                        if (collection != null && collection.data != null) {
                            // collection_id 0 restores collect1 and any other value selects
                            // collect2; the server's success text becomes the toast.
                            mCollect.setImageResource(collection.data.collection_id == 0 ? R.drawable.studio_list_collect1 : R.drawable.studio_list_collect2);
                            MToast.show(collection.data.success);
                            // The code is recorded for every parsed reply with data, whether the
                            // collection was added or removed; the caller receives it only when
                            // this activity finishes.
                            setResult(1000);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        MToast.show("网络异常，请稍后重试");
                    }
                });
    }

    /** 顶部图片轮播, 产品详情也用它 */
    static class ImagePagerAdapter extends PagerAdapter {
        /**
         * Never null in use, because both showDetail methods build the adapter only when images is
         * non-null.
         */
        private List<String> images;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // One page per URL; an empty list gives zero pages.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each page loads its image on creation with big_options and centre-crops it to the
            // pager's height.
            ImageLoader.getInstance().displayImage(images.get(position), iv, ImageLoaderOptions.big_options);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view is not reused; a later instantiateItem for that position builds and
            // loads a fresh ImageView.
            container.removeView((View) object);
        }
    }
}
