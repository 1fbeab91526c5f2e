/*
 * Shows a fixed policy page inside a swipe-back screen. onCreate inflates the layout, then
 * initView scales the title bar, back arrow and title font by the rate factors from
 * UnicornApplication and loads a fixed address into the ProgressedWebView's inner WebView; the
 * back arrow just finishes the activity.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.global.UnicornApplication.FONT_SIZE_RATE;
import static com.fenronix.unicorn.global.UnicornApplication.HEIGHT_RATE;
import static com.fenronix.unicorn.global.UnicornApplication.WIDTH_RATE;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class DisclaimerActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it
        // and the layout-param casts would fail on a null view.
        setContentView(R.layout.activity_disclaimer);
        
        initView();
    }
    
    /**
     * @category 初始化视图
     * */
    private void initView() {
        //设置标题栏
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_activity_disclaimer_title);
        RelativeLayout.LayoutParams rl_title_params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        // Design sizes are multiplied by the shared rate and truncated to whole pixels; with
        // HEIGHT_RATE 1.5 the bar becomes (int)(88*1.5) = 132 px.
        rl_title_params.height = (int) (88*HEIGHT_RATE);
        rl_title.setLayoutParams(rl_title_params);
        
        ImageView iv_back = (ImageView) findViewById(R.id.iv_activity_disclaimer_back);
        RelativeLayout.LayoutParams iv_back_params = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        iv_back_params.width = (int) (98*WIDTH_RATE);
        iv_back.setLayoutParams(iv_back_params);
        // The padding shrinks the drawn arrow while the whole 98-unit-wide view stays clickable.
        iv_back.setPadding((int) (28*WIDTH_RATE), (int) (22*HEIGHT_RATE), 0, (int) (22*HEIGHT_RATE));
        iv_back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        TextView tv_title = (TextView) findViewById(R.id.tv_activity_disclaimer_title);
        // COMPLEX_UNIT_PX makes the size raw pixels, so only FONT_SIZE_RATE scales the text and
        // the system font scale is not applied.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34*FONT_SIZE_RATE);
        
        //声明字段视图
        ProgressedWebView pwv_content = (ProgressedWebView) findViewById(R.id.pwv_activity_disclaimer_content);
        
        //加载页面
        pwv_content.getWebView().loadUrl("http://www.beauty-service.example/w3g/WebView/view?name=policy");
    }
}
