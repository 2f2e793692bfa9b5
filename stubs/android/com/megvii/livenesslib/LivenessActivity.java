// Stand-in for Face++ livenesslib's LivenessActivity (com.megvii.livenesslib): the camera liveness check needs a
// device and a licence, and no licence can be had here (licensemanager.Manager), so it finishes at once with the
// failure result: extra "result" = {"result": <liveness_detection_failed text>, "resultcode": <its string id>}.
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenderel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject result = new JSONObject();
        try {
            result.put("result", getString(R.string.liveness_detection_failed));
            result.put("resultcode", R.string.liveness_detection_failed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        finish();
    }
}
