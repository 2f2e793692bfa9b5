// Stand-in for Face++'s licence Manager (com.megvii.licensemanager): the licence server can't be had here, so every
// licence request is refused and nothing is recorded in the registered LivenessLicenseManager.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class Manager {
    private LivenessLicenseManager licenseManager;

    public Manager(Context context) {
        // Nothing to set up: there is no licence server to reach.
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /** Asks for a licence for this device (uuid); always refused here. */
    public void takeLicenseFromNetwork(String uuid) {
        // The registered licenseManager is left without a licence.
        Log.w("Manager", "licence refused for " + uuid);
    }
}
