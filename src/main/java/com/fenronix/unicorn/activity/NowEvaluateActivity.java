/*
 * Collects a review for the order given by the order_id extra. It loads and shows the studio and
 * the craftsman, takes four star ratings and free text, and lets the user attach pictures from the
 * camera or the gallery. mPhotos is the shared picture list: onActivityResult adds to or replaces
 * it, showPhotos draws it, and upload walks it. Submitting with no pictures posts the review at
 * once. Otherwise it first fetches an upload token, uploads the pictures one by one to Qiniu, and
 * posts their comma-joined addresses. Only a success result of 1 ends the screen with RESULT_OK.
 */
package com.fenronix.unicorn.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.OrderNowEvaluate;
import com.fenronix.unicorn.bean.QiNiuToken;
import com.fenronix.unicorn.bean.ResultBean;
import com.fenronix.unicorn.dialog.ModifyPhotoDialog;
import com.fenronix.unicorn.global.ImageLoaderOptions;
import com.fenronix.unicorn.utils.JsonUtils;
import com.fenronix.unicorn.utils.PhotoUtils;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.utils.Tools;
import com.fenronix.unicorn.view.MToast;
import com.fenronix.unicorn.view.RoundedImageView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;
import com.fenronix.unicorn.volley.VolleyInterface;
import com.fenronix.unicorn.volley.VolleyRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立刻评价: 给工作室(环境、服务)和发型师(专业、满意)打星并写评价, 可附图片(拍照或从相册选择, 点缩略图可删除),
 * 提交时先把图片传到七牛, 提交成功后返回RESULT_OK.
 */
public class NowEvaluateActivity extends SwipeBackActivity implements View.OnClickListener {

    private String order_id;
    private RoundedImageView mStudio_icon;
    private TextView mStudio_name;
    private RoundedImageView mCraftman_photo;
    private TextView mCraftman_name;
    private RatingBar mEnvironment;
    private RatingBar mService;
    private RatingBar mSpecialty;
    private RatingBar mSatisfaction;
    private EditText mContent;
    private LinearLayout mImages;
    /** The form's pictures: addresses of the pictures taken or picked, shown as thumbnails. */
    private ArrayList<String> mPhotos = new ArrayList<String>();
    /**
     * The file the camera app writes into. It is saved in onSaveInstanceState and restored in
     * onCreate, so the CAMERA_WITH_DATA result can still find it if the activity was recreated
     * while the camera was open.
     */
    private File mCurrentPhotoFile;
    /**
     * The domain returned with the upload token. Each uploaded key is appended to it to form the
     * address sent with the review.
     */
    private String mKey;
    private String mToken;
    /**
     * These request codes tell onActivityResult which of the three child screens answered.
     */
    private static final int CAMERA_WITH_DATA = 0;
    private static final int PHOTO_PICKED_WITH_DATA = 1;
    private static final int PHOTO_DELETE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_evaluate);
        // The file is restored before any result can arrive, because onActivityResult for the
        // camera reads it.
        if (savedInstanceState != null) {
            mCurrentPhotoFile = (File) savedInstanceState.getSerializable("current_photo_file");
        }
        order_id = getIntent().getStringExtra("order_id");
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("current_photo_file", mCurrentPhotoFile);
    }

    private void initView() {
        findViewById(R.id.iv_activity_now_evaluate_back).setOnClickListener(this);
        findViewById(R.id.tv_activity_now_evaluate_submit).setOnClickListener(this);
        mStudio_icon = (RoundedImageView) findViewById(R.id.riv_activity_now_evaluate_studio_icon);
        mStudio_name = (TextView) findViewById(R.id.tv_activity_now_evaluate_studio_name);
        mCraftman_photo = (RoundedImageView) findViewById(R.id.riv_activity_now_evaluate_craftman_photo);
        mCraftman_name = (TextView) findViewById(R.id.tv_activity_now_evaluate_craftman_name);
        mEnvironment = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_environment);
        mService = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_service);
        mSpecialty = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_specialty);
        mSatisfaction = (RatingBar) findViewById(R.id.rb_activity_now_evaluate_satisfaction);
        mContent = (EditText) findViewById(R.id.et_activity_now_evaluate_content);
        mImages = (LinearLayout) findViewById(R.id.ll_activity_now_evaluate_images);
        findViewById(R.id.tv_activity_now_evaluate_add).setOnClickListener(this);
    }

    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Order/evaluate", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        OrderNowEvaluate evaluate = JsonUtils.parseJsonToBean(result, OrderNowEvaluate.class);
                        // The craftsman block is optional; without it only the studio part is
                        // filled.
                        if (evaluate != null && TextUtils.equals("1", evaluate.status) && evaluate.data != null) {
                            ImageLoader.getInstance().displayImage(evaluate.data.cover, mStudio_icon, ImageLoaderOptions.default_options);
                            mStudio_name.setText(evaluate.data.name);
                            if (evaluate.data.craftsman != null) {
                                ImageLoader.getInstance().displayImage(evaluate.data.craftsman.photo, mCraftman_photo, ImageLoaderOptions.default_options);
                                mCraftman_name.setText(evaluate.data.craftsman.nickname);
                            }
                        } else if (evaluate != null) {
                            MToast.show(evaluate.msg);
                        }
                    }

                    // Load failures are ignored, so the header stays empty, but the form can still
                    // be filled and submitted.
                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_now_evaluate_back:
                finish();
                break;
            case R.id.tv_activity_now_evaluate_submit:
                if (!Tools.notClick()) {
                    submit();
                }
                break;
            case R.id.tv_activity_now_evaluate_add:
                if (!Tools.notClick()) {
                    showModifyPhotoDialog();
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        // getRating() returns 0 for an untouched bar, so all four ratings must be set before
        // anything is sent or uploaded.
        if (mEnvironment.getRating() == 0 || mService.getRating() == 0 || mSpecialty.getRating() == 0 || mSatisfaction.getRating() == 0) {
            MToast.show("请为每一项打分");
            return;
        }
        // With no pictures the token and upload steps are skipped and the image field is sent as
        // an empty string.
        if (mPhotos.isEmpty()) {
            submit("");
        } else {
            getQiNiuToken();
        }
    }

    private void submit(String image) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        // The float rating is truncated to an int, so a half star, if a bar allows one, is
        // dropped: 3.5 is sent as "3".
        params.put("environment", String.valueOf((int) mEnvironment.getRating()));
        params.put("service", String.valueOf((int) mService.getRating()));
        params.put("specialty", String.valueOf((int) mSpecialty.getRating()));
        params.put("satisfaction", String.valueOf((int) mSatisfaction.getRating()));
        params.put("evaluate", mContent.getText().toString().trim());
        params.put("image", image);
        params.put("oauth_token", SharedPreferenceUtils.getString("oauth_token", ""));
        params.put("oauth_token_secret", SharedPreferenceUtils.getString("oauth_token_secret", ""));
        VolleyRequest.stringRequestPost(getApplicationContext(), "https://www.app.example/api_v1/Order/submit_evaluate", "", params,
                new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        ResultBean resultBean = JsonUtils.parseJsonToBean(result, ResultBean.class);
                        if (resultBean == null) {
                            return;
                        }
                        // Two levels of result are checked. A top-level status other than "1"
                        // shows the outer msg. Otherwise the inner msg is shown, and only a result
                        // of 1 closes the screen, so any other result keeps the form for another
                        // try.
                        if (TextUtils.equals("1", resultBean.status) && resultBean.data != null) {
                            MToast.show(resultBean.data.msg);
                            if (resultBean.data.result == 1) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            MToast.show(resultBean.msg);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    private void showModifyPhotoDialog() {
        ModifyPhotoDialog.Builder builder = new ModifyPhotoDialog.Builder(this);
        builder.setCameraButton("拍照", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doTakePhoto();
            }
        });
        builder.setAlbumButton("从相册选择", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // Both picker paths catch ActivityNotFoundException and show a toast when no
                    // app can handle the intent.
                    startActivityForResult(PersonalInfoActivity.getPhotoPickIntent(), PHOTO_PICKED_WITH_DATA);
                } catch (ActivityNotFoundException e) {
                    MToast.show("手机中无可用的图片");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void doTakePhoto() {
        try {
            // The capture directory lives under external storage and is created on first use.
            File photoDirs = new File(Environment.getExternalStorageDirectory() + "/DCIM/Photo");
            if (!photoDirs.exists()) {
                photoDirs.mkdirs();
            }
            // Each capture gets a fresh random file name, so earlier shots are not overwritten.
            mCurrentPhotoFile = new File(photoDirs, PhotoUtils.getRandomFileName());
            startActivityForResult(PersonalInfoActivity.getTakePickIntent(mCurrentPhotoFile), CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            MToast.show("手机中无可用的图片");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or preview result leaves mPhotos and the thumbnails as they
        // were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // The camera returns no URI, so the file it was told to write is recorded as a
                // file URI string.
                mPhotos.add(Uri.fromFile(mCurrentPhotoFile).toString());
                break;
            case PHOTO_PICKED_WITH_DATA:
                mPhotos.add(data.getData().toString());
                break;
            case PHOTO_DELETE:
                // The preview screen returns the whole list, and it replaces mPhotos rather than
                // being merged with it.
                mPhotos = data.getStringArrayListExtra("PHOTO");
                break;
        }
        // Thumbnails are rebuilt from mPhotos after every accepted result, so the strip always
        // matches the list.
        showPhotos();
    }

    /** 缩略图: 点击进入大图, 可删除 */
    private void showPhotos() {
        mImages.removeAllViews();
        for (int i = 0; i < mPhotos.size(); i++) {
            View layout = View.inflate(this, R.layout.item_order_evaluate_image, null);
            ImageView image = (ImageView) layout.findViewById(R.id.riv_item_order_evaluate_image);
            ImageLoader.getInstance().displayImage(mPhotos.get(i), image, ImageLoaderOptions.default_options);
            // The loop index is copied into a final local so each listener keeps its own position.
            final int position = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NowEvaluateActivity.this, PhotoActivity.class);
                    // The current list and the tapped index are sent to PhotoActivity. Its answer
                    // comes back under PHOTO_DELETE as the new list.
                    intent.putStringArrayListExtra("PHOTO", mPhotos);
                    intent.putExtra("position", position);
                    intent.putExtra("from", "0");
                    startActivityForResult(intent, PHOTO_DELETE);
                }
            });
            mImages.addView(layout);
        }
    }

    private void getQiNiuToken() {
        VolleyRequest.stringRequestGet(getApplicationContext(), "http://www.app.example/api_v1/Public/getToken", "", new VolleyInterface(getApplicationContext(), VolleyInterface.mListener, VolleyInterface.mErrorListener) {
            @Override
            public void onMySuccess(String response) {
                QiNiuToken qiNiuToken = JsonUtils.parseJsonToBean(response, QiNiuToken.class);
                // When the token reply cannot be parsed, the submission stops silently and no
                // review is sent.
                if (qiNiuToken == null || qiNiuToken.data == null) {
                    return;
                }
                mKey = qiNiuToken.data.domain;
                mToken = qiNiuToken.data.uptoken;
                // The chain starts with an empty list of finished addresses; upload then calls
                // itself once per picture.
                upload(new ArrayList<String>());
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /** Uploads the form's pictures one after another, then submits the review with their addresses. */
    private void upload(final ArrayList<String> urls) {
        // The number of finished addresses doubles as the index of the next picture. With two
        // pictures, the size goes 0 then 1 while pictures 0 and 1 are uploaded, and at size 2 the
        // review is submitted with "first,second".
        if (urls.size() == mPhotos.size()) {
            submit(TextUtils.join(",", urls));
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // openInputStream accepts both the file URIs from the camera and the content URIs from the
        // gallery, so one path reads either kind.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(mPhotos.get(urls.size())))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A picture that cannot be decoded or read aborts the whole submission. The earlier
            // uploads are not used and no review is sent.
            if (bitmap == null) {
                MToast.show("手机中无可用的图片");
                return;
            }
            // Every picture is re-encoded as JPEG at quality 80 before upload, whatever its
            // original format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } catch (IOException e) {
            MToast.show("手机中无可用的图片");
            return;
        }
        // A random name with a .jpg suffix is used as the storage key, uploaded with the current
        // token and no extra options.
        new UploadManager().put(baos.toByteArray(), PhotoUtils.getRandomFileName() + ".jpg", mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Without a response body the chain stops and the review is never submitted.
                if (response == null) {
                    return;
                }
                try {
                    // The address is the domain from mKey followed directly by the returned key,
                    // with no separator added: domain D and key K give DK. The next call then
                    // picks the following picture.
                    urls.add(mKey + response.get("key"));
                    upload(urls);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
