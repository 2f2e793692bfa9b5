/*
 * Single-method callback receiving one string; implementers decide its handling.
 */
package com.zenderel.view;

/**
 *  用于处理javaScript接口调用
 */

public interface WebViewJavaScriptFunction {

    public void onJsFunctionCalled(String s);

}
