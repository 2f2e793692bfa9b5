// Stand-in for JsBridge's BridgeUtil (com.github.lzyzsd:jsbridge, not served): puts the bridge's script (an asset)
// into the page.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BridgeUtil {
    /** Runs the asset script {@code path} in the page. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        StringBuilder js = new StringBuilder();
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(view.getContext().getAssets().open(path), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                js.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        view.evaluateJavascript(js.toString(), null);
    }
}
