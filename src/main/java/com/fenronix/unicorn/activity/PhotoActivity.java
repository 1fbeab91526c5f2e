/*
 * Shows a swipeable full-screen viewer for the image URLs in the "PHOTO" extra, starting at the
 * "position" extra. When the "from" extra is missing, a download button is shown; when it equals
 * "0", a delete button is shown. A deletion is confirmed in a dialog, then the URL is removed and
 * its index is appended to indexes. The back arrow, the back key, and deleting the last image all
 * return the remaining list and the indexes as the result. A download runs on its own thread,
 * guarded by a volatile flag so that only one runs at a time. Each loaded page bitmap is rescaled
 * to the screen width.
 */
package com.fenronix.unicorn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.dialog.DeletePhotoDialog;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.FileUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图界面
 */
public class PhotoActivity extends SwipeBackActivity implements View.OnClickListener {

    private ViewPager mVp_show;
    private ImageView mIv_delete;
    private ImageView mIv_download;
    /**
     * Holds the URLs currently shown. It is filled from the intent extra and shrinks with each
     * deletion.
     */
    private ArrayList<String> list;
    private int currentPostion;
    private TextView mTv_picCount;

    private PhotoPagerAdapter mAdapter;
    /**
     * Each entry is the position the deleted URL had in the list as it stood at that moment. For
     * [a,b,c], deleting b adds 1, and deleting c afterwards adds 1 again, because c has moved to
     * index 1.
     */
    private ArrayList<Integer> indexes;
    /**
     * Directory argument handed to FileUtils.saveStreamtoSdCard for downloaded images.
     */
    private String path = "//unicorn//pic";
    private int windowsWidth;
    /**
     * True while a download thread runs. It is volatile so the reset made on the worker thread is
     * seen by the UI thread.
     */
    private volatile boolean flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigphoto);
        ArrayList<String> tempList = getIntent().getStringArrayListExtra("PHOTO");
        list = new ArrayList<String>();
        if (tempList != null) {
            list.addAll(tempList);
        }
        currentPostion = getIntent().getIntExtra("position", 0);

        // The display width in pixels is the target width for fitBitmap.
        this.windowsWidth = getWindowManager().getDefaultDisplay().getWidth();

        initView();
    }

    /**
     * <p>Description: ViewPager滑动时改变图片描述</p>
     *
     * @param position
     */
    private void updateDesc(int position) {
        // Builds "current/total". For position 2 of 5 images, this gives "3/5".
        mTv_picCount.setText(String.format("%s/" + list.size(), position + 1));
    }

    /**
     * <p>Description: 初始化View</p>
     */
    private void initView() {
        indexes = new ArrayList<Integer>();
        mTv_picCount = (TextView) findViewById(R.id.tv_bigpic_count);
        findViewById(R.id.iv_photo_back).setOnClickListener(this);
        mIv_delete = (ImageView) findViewById(R.id.iv_photo_delete);
        mIv_download = (ImageView) findViewById(R.id.iv_photo_download);
        // A missing "from" shows download only. "0" shows delete only. For any other value,
        // visibilities and listeners are left as the layout sets them.
        if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            mIv_delete.setVisibility(View.GONE);
            mIv_download.setVisibility(View.VISIBLE);
            mIv_download.setOnClickListener(this);
        } else {
            if (getIntent().getStringExtra("from").equals("0")) {
                mIv_download.setVisibility(View.GONE);
                mIv_delete.setVisibility(View.VISIBLE);
                mIv_delete.setOnClickListener(this);
            }
        }
        mVp_show = (ViewPager) findViewById(R.id.vp_photo_show);

        // mAdapter is null on the first call; the notify branch is reached only if initView runs
        // again.
        if (mAdapter == null) {
            mAdapter = new PhotoPagerAdapter(list);
            mVp_show.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The page is set before the listener is attached, so onPageSelected does not fire here;
        // the counter is therefore set explicitly on the next line.
        mVp_show.setCurrentItem(currentPostion, false);

        updateDesc(currentPostion);
        mVp_show.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateDesc(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    /**
     * <p>Description: 重新规定图片尺寸</p>
     *
     * @param target   要调整的图片
     * @param newWidth 新的尺寸大小
     * @return 缩放后的图片，失败时为null
     */
    public static Bitmap fitBitmap(Bitmap target, int newWidth) {

        Bitmap bmp = null;

        try {
            int width = target.getWidth();
            int height = target.getHeight();
            Matrix matrix = new Matrix();
            // The same factor scales both axes to keep the aspect ratio. A 540×800 bitmap with
            // newWidth 1080 gets factor 2.0 and becomes 1080×1600. Any exception, such as a null
            // target, leaves bmp null.
            float scaleWidth = (float) newWidth / width;
            matrix.postScale(scaleWidth, scaleWidth);
            bmp = Bitmap.createBitmap(target, 0, 0, width, height, matrix, true);

        } catch (Exception e) {

        }

        return bmp;

    }

    /**
     * <p>Description: 点击事件</p>
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // All three buttons are gated by Tools.notClick() returning false.
        if (!Tools.notClick()) {
            switch (v.getId()) {
                case R.id.iv_photo_back:
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("PHOTO", list);
                    intent.putIntegerArrayListExtra("INDEXES", indexes);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.iv_photo_download:
                    // Downloads the URL of the page currently showing.
                    downLoad(list.get(mVp_show.getCurrentItem()));
                    break;

                case R.id.iv_photo_delete:
                    showDeletePhotoDialog();
                    break;

            }
        }
    }

    private void showDeletePhotoDialog() {
        DeletePhotoDialog.Builder builder = new DeletePhotoDialog.Builder(
                PhotoActivity.this);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The current page is read when the button is pressed, so the image shown at
                // confirmation is the one deleted.
                delete(list.get(mVp_show.getCurrentItem()));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the result is set here; passing the event to super lets the normal back handling
        // close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("PHOTO", list);
            intent.putIntegerArrayListExtra("INDEXES", indexes);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * <p>Description: ViewPager的adapter</p>
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        /**
         * The adapter keeps its own copy of the URLs, so delete() builds a new adapter instead of
         * notifying this one.
         */
        private List<String> list = new ArrayList<String>();

        public PhotoPagerAdapter(List<String> list) {
            if (list != null) {
                this.list.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(UnicornApplication.context, R.layout.viewpagerbigpic, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pv_viewpager_pic);
            ImageLoader.getInstance().displayImage(this.list.get(position),
                    imageView, ImageLoaderOptions.big_options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String imageUri, View loadedView) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View loadedView,
                                                      Bitmap loadaBitmap) {
                            // Bitmap.createBitmap can return the source instance itself, so the
                            // original is recycled only when fitBitmap produced a different
                            // bitmap; recycling a shared instance would break the displayed image.
                            Bitmap photoBitmap = fitBitmap(loadaBitmap, windowsWidth);
                            if (loadaBitmap != null && !loadaBitmap.equals(photoBitmap) && !loadaBitmap.isRecycled()) {
                                loadaBitmap.recycle();
                            }
                            if (photoBitmap != null) {
                                ((ImageView) loadedView).setImageBitmap(photoBitmap);
                            }
                            // Requests a collection after each page load to release the replaced
                            // bitmap memory sooner.
                            System.gc();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View loadedView,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View loadedView) {

                        }
                    });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * <p>Description: 删除图片</p>
     *
     * @param string 要删除的图片的url
     */
    private void delete(String string) {
        // indexOf and remove both act on the first match, so with duplicate URLs the recorded
        // index matches the entry removed.
        int index = list.indexOf(string);
        indexes.add(index);
        list.remove(string);
        // When the last image is removed, the result is returned at once, because an empty pager
        // has nothing to show.
        if (list.size() <= 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("PHOTO", list);
            intent.putIntegerArrayListExtra("INDEXES", indexes);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // A fresh adapter is needed because the old one holds its own copy. The view then returns
        // to the first page and resets the counter to match.
        mAdapter = new PhotoPagerAdapter(list);
        mVp_show.setAdapter(mAdapter);
        updateDesc(0);
        mVp_show.setCurrentItem(0, false);
    }

    /**
     * <p>Description: 下载图片</p>
     *
     * @param photoPath 要下载的图片的url
     */
    private void downLoad(final String photoPath) {
        // The second check inside the lock stops two quick taps from both starting threads. A tap
        // while a download runs is ignored rather than queued.
        if (!flag) {
            synchronized (this) {
                if (!flag) {
                    flag = true;
                    new Thread() {
                        public void run() {
                            HttpURLConnection uc = null;
                            try {
                                flag = true;
                                URL url = new URL(photoPath);
                                uc = (HttpURLConnection) url
                                        .openConnection();
                                uc.connect();
                                // Only an HTTP 200 response is saved. The file name is the text
                                // after the last "/", so ".../a/b.jpg" saves as "b.jpg".
                                if (uc.getResponseCode() == 200) {
                                    InputStream is = uc.getInputStream();
                                    String[] lists = photoPath.split("/");
                                    FileUtils.saveStreamtoSdCard(is, path,
                                            lists[lists.length - 1]);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (uc != null) {
                                    uc.disconnect();
                                }
                            }
                            // The flag is cleared after the finally block, so a new download is
                            // allowed after both success and caught failures.
                            flag = false;
                        }
                    }.start();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both lists are cleared and set to null before the base class teardown.
        list.clear();
        list = null;
        indexes.clear();
        indexes = null;
        super.onDestroy();
    }
}
