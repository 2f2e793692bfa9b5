// Stand-in for the livedetect SDK's LiveDetectActivity (com.livedetect): the camera liveness check needs a device,
// so it finishes at once with a failed check: Bundle extra "result" {check_pass false, mRezion "-1002" (no face),
// mMove "", pic_result null}.
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LiveDetectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = new Bundle();
        result.putBoolean("check_pass", false);
        result.putString("mRezion", "-1002");
        result.putString("mMove", "");
        result.putByteArray("pic_result", null);
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
