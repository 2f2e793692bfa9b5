/*
 * Loads the intent's url into a JavaScript-enabled WebView under a title bar, taking the title
 * from the intent or, when that is empty, from the page.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderel.R;

/**
 * 单独打开一个网页：标题栏加 WebView，返回先在网页内后退，退到头再关闭。
 */
public class Url_H5Activity extends Activity {
    private ImageView iv_back;
    private TextView tv_title;
    private WebView web_view;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_h5);
        initView();
    }

    public void initView() {
        title = getIntent().getStringExtra("title");
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        web_view = findViewById(R.id.web_view);
        tv_title.setText(title);
        web_view.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                // 没有传标题时用网页自己的标题
                if (TextUtils.isEmpty(title)) {
                    tv_title.setText(t);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon runs the same logic as the hardware back key: go back one page or
                // close.
                onBackPressed();
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, so the WebView is released together with the screen.
        web_view.destroy();
        super.onDestroy();
    }
}
