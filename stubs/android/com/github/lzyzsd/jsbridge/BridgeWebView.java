// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge, not served): a WebView that sends messages to
// the page's WebViewJavascriptBridge (assets/WebViewJavascriptBridge.js), holds them as startup messages until the
// page has loaded, and keeps each message's callback by id until the page answers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    /** The bridge's script, an asset file put into every loaded page. */
    public static String toLoadJs = "WebViewJavascriptBridge.js";

    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<Message> startupMessage = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The page's script hands its messages and answers to handlerReturnData.
        addJavascriptInterface(this, "WebViewJavascriptBridgeNative");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /** Calls the page's handler {@code handlerName} with {@code data}; its answer goes to {@code responseCallback}. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        m.handlerName = handlerName;
        m.data = data;
        m.callbackId = "JAVA_CB_" + (++uniqueId);
        responseCallbacks.put(m.callbackId, responseCallback);
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    public void dispatchMessage(Message m) {
        // Run in the page without loading a javascript: URL, so the page's URL stays what it is.
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");", null);
    }

    /**
     * A message from the page: an answer {responseId, responseData} goes to the callback kept under that id;
     * anything else goes to the default handler, whose answer is sent back when the page asked for one.
     */
    @JavascriptInterface
    public void handlerReturnData(final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Message m;
                try {
                    m = Message.toObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (m.responseId != null) {
                    CallBackFunction function = responseCallbacks.remove(m.responseId);
                    if (function != null) {
                        function.onCallBack(m.responseData);
                    }
                    return;
                }
                defaultHandler.handler(m.data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (m.callbackId != null) {
                            Message r = new Message();
                            r.responseId = m.callbackId;
                            r.responseData = data;
                            queueMessage(r);
                        }
                    }
                });
            }
        });
    }
}
