// Stand-in for the KPN push client: the push service can't be had here, so there is nothing to
// connect to.
package com.kpn;

import android.app.Activity;
import android.util.Log;

public enum KPNMain {
    INSTANCE;

    public void start(Activity activity) {
        Log.i("KPN", "push client started for " + activity.getPackageName());
    }
}
