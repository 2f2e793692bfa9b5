package com.zenderel.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Template for the screens: init, then the layout from setContentView(), then initView,
 * initListener and initData.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(setContentView());
        initView();
        initListener();
        initData();
    }

    public abstract int setContentView();

    public abstract void initView();

    // Hooks: subclasses override the ones they need.
    public void init() {
    }

    public void initListener() {
    }

    public void initData() {
    }
}
