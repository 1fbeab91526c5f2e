/*
 * Shows one message as a web page: the title bar and back icon are sized by the global scaling
 * rates, and the page at the "href" intent extra is loaded into a ProgressedWebView. The back icon
 * just finishes the activity.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class MessageDetailActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initView();
	}

	private void initView() {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_message_detail_title);
		RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
		// Title height, back icon width and padding use the same rate scaling as the message list
		// screen, so the two bars match.
		rl_title_params.height = (int) (UnicornApplication.HEIGHT_RATE * 88);
		rl_title.setLayoutParams(rl_title_params);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_message_detail_back);
		RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
		iv_back_params.width = (int) (UnicornApplication.WIDTH_RATE * 98);
		iv_back.setLayoutParams(iv_back_params);
		iv_back.setPadding((int) (UnicornApplication.WIDTH_RATE * 28), (int) (UnicornApplication.HEIGHT_RATE * 22), 0,
				(int) (UnicornApplication.HEIGHT_RATE * 22));
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_activity_message_detail_title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UnicornApplication.FONT_SIZE_RATE * 34);
		ProgressedWebView mPwv_detail = (ProgressedWebView)findViewById(R.id.pwv_activity_message_detail_detail);
		// The URL comes unchanged from the "href" extra and is loaded into the web view wrapped by
		// ProgressedWebView.
		mPwv_detail.getWebView().loadUrl(getIntent().getStringExtra("href"));
	}
}
