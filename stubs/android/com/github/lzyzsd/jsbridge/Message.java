// Stand-in for JsBridge's Message (com.github.lzyzsd:jsbridge, not served): one message between the app and the
// page, carried as JSON {callbackId, responseId, responseData, data, handlerName}.
package com.github.lzyzsd.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike JsBridge's Message, whose fields are private behind public getters and setters, this stub
 * has package-private fields and no accessors.
 */
public class Message {
    String callbackId;
    String responseId;
    String responseData;
    String data;
    String handlerName;

    String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("callbackId", callbackId);
            o.putOpt("responseId", responseId);
            o.putOpt("responseData", responseData);
            o.putOpt("data", data);
            o.putOpt("handlerName", handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    static Message toObject(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Message m = new Message();
        m.callbackId = o.optString("callbackId", null);
        m.responseId = o.optString("responseId", null);
        m.responseData = o.optString("responseData", null);
        m.data = o.optString("data", null);
        m.handlerName = o.optString("handlerName", null);
        return m;
    }
}
