// Stand-in for the ad service's base activity: the ad service can't be had here.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that the ad service talks to, with its callbacks; each does nothing by default.
 */
public class CMSActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMSMain.activity = this;
    }

    public void cmsStarted() {}
    public void startInterstitialAvaiableForActionID(String actionID) {}
    public void startInterstitialUnavaiableForActionID(String actionID) {}
    public void bannerAvaiableForActionID(String actionID) {}
    public void bannerUnavaibleForActionID(String actionID) {}
    public void nativeAvaiableForActionID(String actionID) {}
    public void nativeDidClick(String adId) {}
    public void videoRewardedForActionID(String actionID) {}
    public void takeoverADdisplayedForActionID(String actionID) {}
    public void takeoverADhiddenForActionID(String actionID) {}
}
