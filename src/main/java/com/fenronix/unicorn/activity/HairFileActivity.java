/*
 * Loads the signed-in user's file from the server and shows its entries as a three-column
 * timeline. initData posts the stored OAuth token and secret, parses the reply into a HairFile,
 * and stores its entry list in mList. Three adapters read that one shared list. The left and right
 * adapters alternate suggestion text and image cards by row parity, in mirror order. The middle
 * adapter draws 2n+1 connector rows of line segments and circles for n entries. Leaving through
 * the back button or the back key first saves a read flag in shared preferences.
 */
package com.fenronix.unicorn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.HairFile;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.CustomListView;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.NetworkStatus;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.fenronix.unicorn.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the views found in initView, the parsed response and the three adapters. initView must run
 * before initData, because initData and its callbacks use these fields directly.
 */
public class HairFileActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageButton mBack;
    private TextView mWelcome;
    private ImageView mIv_default;
    private RoundedImageView mPhoto;
    private CustomListView mLeft_list;
    private CustomListView mMiddle_list;
    private CustomListView mRight_list;
    private ImageView mMore;
    private NetworkStatus mNetwork_status;
    /**
     * Last parsed response, replaced on each successful load; null when the reply could not be
     * parsed into a HairFile.
     */
    private HairFile mHairFile;
    /**
     * Entry list shared by all three adapters and both item-click listeners; it stays null until a
     * successful response sets it.
     */
    private List<HairFile.DataBean.ListBean> mList;
    /**
     * Adapters are created on the first non-empty load and kept, so a later load only calls
     * notifyDataSetChanged instead of attaching new adapters.
     */
    private LeftAdapter mLeftAdapter;
    private RightAdapter mRightAdapter;
    private MiddleAdapter mMiddleAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hair_file);
        // Views must be bound before initData, which shows the loading state and sets listeners on
        // them.
        initView();
        initData();
    }

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_hair_file_back);
        mWelcome = (TextView) findViewById(R.id.tv_activity_hair_file_welcome);
        mIv_default = (ImageView) findViewById(R.id.iv_activity_hair_file_default);
        RelativeLayout.LayoutParams iv_default_params = (RelativeLayout.LayoutParams) mIv_default.getLayoutParams();
        // The default image keeps a 130 by 182 base size, scaled separately by the width and
        // height rates.
        iv_default_params.width = (int) (130 * UnicornApplication.WIDTH_RATE);
        iv_default_params.height = (int) (182 * UnicornApplication.HEIGHT_RATE);
        mIv_default.setLayoutParams(iv_default_params);
        mPhoto = (RoundedImageView) findViewById(R.id.riv_activity_hair_file_photo);
        RelativeLayout.LayoutParams photo_params = (RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
        // Both sides use the same FONT_SIZE_RATE factor, so the photo stays square: a factor of
        // 1.5 gives 120 by 120.
        photo_params.width = (int) (80 * UnicornApplication.FONT_SIZE_RATE);
        photo_params.height = (int) (80 * UnicornApplication.FONT_SIZE_RATE);
        mPhoto.setLayoutParams(photo_params);
        mLeft_list = (CustomListView) findViewById(R.id.lv_activity_hair_file_left);
        mMiddle_list = (CustomListView) findViewById(R.id.lv_activity_hair_file_middle);
        mRight_list = (CustomListView) findViewById(R.id.lv_activity_hair_file_right);
        mMore = (ImageView) findViewById(R.id.iv_activity_hair_file_more);
        mNetwork_status = (NetworkStatus) findViewById(R.id.ns_activity_hair_file_network_status);
    }

    private void initData() {
        // Shows the loading state until the request reports success or failure.
        mNetwork_status.loading();
        Map<String, String> params = new HashMap<>();
        // Missing credentials are sent as empty strings rather than being left out of the form.
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        // Posts the parameter map; one of the two callbacks below runs once the request finishes.
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.fenronix.com/api_v1/Vip/get_my_file", "", params, new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Loading is marked finished before parsing, so the status view clears even when
                // the body cannot be parsed.
                mNetwork_status.loadSucess();
                mHairFile = JsonUtils.parseJsonToBean(result, HairFile.class);
                if (mHairFile != null) {
                    // Only a status of "1" fills the screen; any other status shows the server's
                    // msg as a toast and leaves the views as they were.
                    if (mHairFile.status.equals("1")) {
                        mList = mHairFile.data.list;
                        mWelcome.setText(mHairFile.data.welcome);
                        // Focus is turned off on all three lists before adapters are attached.
                        if (mList != null) {
                            mLeft_list.setFocusable(false);
                            mMiddle_list.setFocusable(false);
                            mRight_list.setFocusable(false);
                            // Only a non-empty list shows the user's photo, the three columns and
                            // the more indicator; an empty list shows the default image instead.
                            if (mList.size() > 0) {
                                mPhoto.setVisibility(View.VISIBLE);
                                mIv_default.setVisibility(View.GONE);
                                // Resource ids of 0 set no placeholder or error image, so the
                                // photo view stays blank until the download arrives.
                                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mPhoto, 0, 0);
                                VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader().get(mHairFile.data.photo, imageListener);
                                // All three adapters are created or refreshed together, so the
                                // columns always show the same entry count.
                                if (mLeftAdapter == null) {
                                    mLeftAdapter = new LeftAdapter();
                                    mLeft_list.setAdapter(mLeftAdapter);
                                } else {
                                    mLeftAdapter.notifyDataSetChanged();
                                }
                                if (mMiddleAdapter == null) {
                                    mMiddleAdapter = new MiddleAdapter();
                                    mMiddle_list.setAdapter(mMiddleAdapter);
                                } else {
                                    mMiddleAdapter.notifyDataSetChanged();
                                }
                                if (mRightAdapter == null) {
                                    mRightAdapter = new RightAdapter();
                                    mRight_list.setAdapter(mRightAdapter);
                                } else {
                                    mRightAdapter.notifyDataSetChanged();
                                }
                                mMore.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE keeps the photo's layout space, so the default image
                                // appears without shifting the views around it.
                                mPhoto.setVisibility(View.INVISIBLE);
                                mIv_default.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mIv_default.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MToast.show(mHairFile.msg);
                    }
                } else {
                    // A reply that does not parse shows the default image and gives no toast.
                    mIv_default.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mNetwork_status.loadFail();
            }
        });
        // Listeners are set right after the request is queued, before any response arrives.
        mBack.setOnClickListener(this);
        mLeft_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // On the left, odd rows hold image cards and even rows hold suggestions, so only
                // odd rows open the photo viewer.
                if (i % 2 == 1) {
                    Intent photo = new Intent(HairFileActivity.this, PhotoActivity.class);
                    // putStringArrayListExtra needs an ArrayList, so the parsed images list must
                    // be one at runtime or this cast throws ClassCastException.
                    photo.putStringArrayListExtra("PHOTO", (ArrayList<String>) mList.get(i).images);
                    startActivity(photo);
                }
            }
        });
        mRight_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The right column is the mirror of the left: even rows hold image cards there, so
                // only even rows open photos.
                if (i % 2 == 0) {
                    Intent photo = new Intent(HairFileActivity.this, PhotoActivity.class);
                    photo.putStringArrayListExtra("PHOTO", (ArrayList<String>) mList.get(i).images);
                    startActivity(photo);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_activity_hair_file_back:
                // The read flag is saved before finishing, so it is stored even though the screen
                // closes right away.
                SharedPreferenceUtils.saveBoolean("hair_file_has_read", true);
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 saves the flag once per press, not again on each auto-repeat while
        // the key is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            SharedPreferenceUtils.saveBoolean("hair_file_has_read", true);
        }
        // Returning the superclass result keeps the default back-key handling, which closes the
        // screen.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One row per entry. Even positions show a numbered suggestion and odd positions show an image
     * card with its created text.
     */
    public class LeftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;

        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The recycled view is ignored and a fresh row is inflated on every call. The two row
            // layouts differ, so reusing a view could pair a position with the wrong layout.
            if (position % 2 == 0) {
                view = View.inflate(getApplicationContext(), R.layout.item_hair_file_suggest_left, null);
                TextView number = (TextView) view.findViewById(R.id.ctv_item_hair_file_suggest_left_number);
                // The addition runs before the string concatenation, so position 2 shows "3" and
                // numbers count from 1.
                number.setText(position + 1 + "");
                TextView suggest = (TextView) view.findViewById(R.id.item_hair_file_text_suggest_left_suggest);
                suggest.setText(mList.get(position).suggest);
            } else {
                view = View.inflate(getApplicationContext(), R.layout.item_hair_file_image_left, null);
                TextView created = (TextView) view
                        .findViewById(R.id.tv_item_hair_file_image_left_created);
                created.setText(mList.get(position).created);
                RoundedImageView image = (RoundedImageView) view
                        .findViewById(R.id.riv_item_hair_file_image_left_image);
                // Only the first image URL is loaded. Rows with a null or empty images list keep
                // an empty image view.
                if (mList.get(position).images != null && mList.get(position).images.size() > 0) {
                    ImageLoader.ImageListener imageListener = ImageLoader
                            .getImageListener(image, 0, 0);
                    // Passes 258 by 340 as the largest width and height for the decoded bitmap, so
                    // a large download is scaled down to at most that size.
                    VolleySingleton
                            .getVolleySingleton(getApplicationContext())
                            .getImageLoader()
                            .get(mList.get(position).images.get(0), imageListener,
                                    258,
                                    340);
                }
            }
            return view;
        }

    }

    // ViewHolder static class
    static class LeftViewHolder {

        public TextView created;
        public RoundedImageView image;
        public TextView suggest;
        public TextView number;
    }

    /**
     * Connector column with 2n+1 rows for n entries. Odd rows are circles, one per entry, with the
     * circle for entry k at row 2k+1, and even rows are the line segments between them.
     */
    private class MiddleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per entry plus one segment before, between and after each entry: 3 entries
            // give 7 rows.
            return mList.size() * 2 + 1;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no data of their own, so no item is returned and every id is 0.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // With one entry there are 3 rows: a 214-high top segment, the circle, then a 350-high
            // segment. The short closing segment is not used here.
            if (mList.size() * 2 + 1 == 3) {
                if (position == 0) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line1, null);
                    ImageView line1 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line1);
                    RelativeLayout.LayoutParams line1_params = (RelativeLayout.LayoutParams) line1.getLayoutParams();
                    line1_params.height = (int) (214 * UnicornApplication.HEIGHT_RATE);
                    line1.setLayoutParams(line1_params);
                } else if (position == 1) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_circle, null);
                    ImageView circle = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_circle);
                    RelativeLayout.LayoutParams circle_params = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                    circle_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
                    circle_params.height = (int) (12 * UnicornApplication.HEIGHT_RATE);
                    circle.setLayoutParams(circle_params);
                } else if (position == 2) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line2, null);
                    ImageView line2 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line2);
                    RelativeLayout.LayoutParams line2_params = (RelativeLayout.LayoutParams) line2.getLayoutParams();
                    line2_params.height = (int) (350 * UnicornApplication.HEIGHT_RATE);
                    line2.setLayoutParams(line2_params);
                }
            } else if (mList.size() * 2 + 1 == 5) {
                // With two entries there are 5 rows: row 0 is the top segment, row 4 is the
                // closing segment, rows 1 and 3 are circles, and row 2 falls through to the
                // 350-high line2 segment.
                if (position == 0) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line1, null);
                    ImageView line1 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line1);
                    RelativeLayout.LayoutParams line1_params = (RelativeLayout.LayoutParams) line1.getLayoutParams();
                    line1_params.height = (int) (214 * UnicornApplication.HEIGHT_RATE);
                    line1.setLayoutParams(line1_params);
                } else if (position == mList.size() * 2) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line4, null);
                    ImageView line4 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line4);
                    RelativeLayout.LayoutParams line4_params = (RelativeLayout.LayoutParams) line4.getLayoutParams();
                    line4_params.height = (int) (234 * UnicornApplication.HEIGHT_RATE);
                    line4.setLayoutParams(line4_params);
                } else if (position % 2 == 1) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_circle, null);
                    ImageView circle = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_circle);
                    RelativeLayout.LayoutParams circle_params = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                    circle_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
                    circle_params.height = (int) (12 * UnicornApplication.HEIGHT_RATE);
                    circle.setLayoutParams(circle_params);
                } else {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line2, null);
                    ImageView line2 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line2);
                    RelativeLayout.LayoutParams line2_params = (RelativeLayout.LayoutParams) line2.getLayoutParams();
                    line2_params.height = (int) (350 * UnicornApplication.HEIGHT_RATE);
                    line2.setLayoutParams(line2_params);
                }
            } else {
                // Three or more entries. Tracing 4 entries (9 rows): row 0 is line1, row 8 is
                // line4, row 2 is line2, row 6 is line3, rows 1, 3, 5 and 7 are circles, and row 4
                // is line5.
                if (position == 0) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line1, null);
                    ImageView line1 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line1);
                    RelativeLayout.LayoutParams line1_params = (RelativeLayout.LayoutParams) line1.getLayoutParams();
                    line1_params.height = (int) (214 * UnicornApplication.HEIGHT_RATE);
                    line1.setLayoutParams(line1_params);
                } else if (position == mList.size() * 2) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line4, null);
                    ImageView line4 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line4);
                    RelativeLayout.LayoutParams line4_params = (RelativeLayout.LayoutParams) line4.getLayoutParams();
                    line4_params.height = (int) (234 * UnicornApplication.HEIGHT_RATE);
                    line4.setLayoutParams(line4_params);
                } else if (position == 2) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line2, null);
                    ImageView line2 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line2);
                    RelativeLayout.LayoutParams line2_params = (RelativeLayout.LayoutParams) line2.getLayoutParams();
                    line2_params.height = (int) (350 * UnicornApplication.HEIGHT_RATE);
                    line2.setLayoutParams(line2_params);
                } else if (position == mList.size() * 2 - 2) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line3, null);
                    ImageView line3 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line3);
                    RelativeLayout.LayoutParams line3_params = (RelativeLayout.LayoutParams) line3.getLayoutParams();
                    line3_params.height = (int) (350 * UnicornApplication.HEIGHT_RATE);
                    line3.setLayoutParams(line3_params);
                } else if (position % 2 == 1) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_circle, null);
                    ImageView circle = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_circle);
                    RelativeLayout.LayoutParams circle_params = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                    circle_params.width = (int) (12 * UnicornApplication.WIDTH_RATE);
                    circle_params.height = (int) (12 * UnicornApplication.HEIGHT_RATE);
                    circle.setLayoutParams(circle_params);
                } else if (position % 2 == 0) {
                    view = View.inflate(HairFileActivity.this, R.layout.item_hair_file_middle_line5, null);
                    ImageView line5 = (ImageView) view.findViewById(R.id.iv_item_hair_file_middle_line5);
                    RelativeLayout.LayoutParams line5_parmas = (RelativeLayout.LayoutParams) line5.getLayoutParams();
                    line5_parmas.height = (int) (350 * UnicornApplication.HEIGHT_RATE);
                    line5.setLayoutParams(line5_parmas);
                }
            }
            return view;
        }
    }

    /**
     * Mirror of LeftAdapter, with the same entry count. Even positions show image cards and odd
     * positions show numbered suggestions, so each entry sits opposite its partner in the left
     * column.
     */
    private class RightAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated here too, since the two layouts alternate by parity.
            if (position % 2 == 0) {
                view = View.inflate(getApplicationContext(), R.layout.item_hair_file_image_right, null);
                TextView created = (TextView) view
                        .findViewById(R.id.tv_item_hair_file_image_right_created);
                created.setText(mList.get(position).created);
                RoundedImageView image = (RoundedImageView) view
                        .findViewById(R.id.riv_item_hair_file_image_right_image);
                // The first image is requested with the same 258 by 340 size limit as the left
                // column. A null or empty images list leaves the view blank.
                if (mList.get(position).images != null && mList.get(position).images.size() > 0) {
                    ImageLoader.ImageListener imageListener = ImageLoader
                            .getImageListener(image, 0, 0);
                    VolleySingleton
                            .getVolleySingleton(getApplicationContext())
                            .getImageLoader()
                            .get(mList.get(position).images.get(0), imageListener,
                                    258,
                                    340);
                }
            } else {
                view = View.inflate(getApplicationContext(), R.layout.item_hair_file_suggest_right, null);
                TextView suggest = (TextView) view.findViewById(R.id.item_hair_file_suggest_right_suggest);
                suggest.setText(mList.get(position).suggest);
                TextView number = (TextView) view.findViewById(R.id.ctv_item_hair_file_suggest_right_number);
                // As on the left, numbers start at 1, so position 1 shows "2".
                number.setText(position + 1 + "");
            }

            return view;
        }
    }

    // ViewHolder static class
    static class RightViewHolder {
        public TextView created;
        public RoundedImageView image;
        public TextView suggest;
        public TextView number;
    }
}
