// Stand-in for JsBridge's DefaultHandler (com.github.lzyzsd:jsbridge, not served): takes the page's messages that no
// native handler is named for; it logs them and answers with empty data.
package com.github.lzyzsd.jsbridge;

import android.util.Log;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        Log.i("DefaultHandler", "message from the page: " + data);
        function.onCallBack("");
    }
}
