/*
 * Shows the invoice statement web page with a back button in a swipe-back screen. onCreate
 * inflates the layout, and initView both binds the views and starts loading the page, so the load
 * begins during onCreate. A back-button click finishes the activity.
 */
package com.fenronix.unicorn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.view.ProgressedWebView;
import com.fenronix.unicorn.view.swipeback.SwipeBackActivity;

public class InvoiceStatementActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageButton mBack;
    private ProgressedWebView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_statement);

        initView();
    }

    private void initView() {
        mBack = (ImageButton) findViewById(R.id.ib_activity_invoice_statement_back);
        mBack.setOnClickListener(this);

        mContent = (ProgressedWebView) findViewById(R.id.pwv_activity_invoice_statement_content);
        // The page loads into the WebView held by ProgressedWebView, not into the wrapper itself.
        mContent.getWebView().loadUrl("http://test.app-host.example/w3g/WebView/view?name=bill");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_activity_invoice_statement_back: // 返回
            finish();
            break;

        }
    }

}
