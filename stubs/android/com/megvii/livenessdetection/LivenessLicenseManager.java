// Stand-in for Face++'s LivenessLicenseManager (com.megvii.livenessdetection): licences only come from the licence
// server, which always refuses here (licensemanager.Manager), so no licence is ever cached.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {
    public LivenessLicenseManager(Context context) {
        // No licence store to open: none can be granted here.
    }

    /** The cached licence's expiry time, or 0 when there is none (always, here). */
    public long checkCachedLicense() {
        return 0;
    }
}
