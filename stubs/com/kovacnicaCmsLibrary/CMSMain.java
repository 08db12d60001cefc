// Stand-in for the ad service: the service and its server can't be had here. It answers as a
// service with no ads does; a native ad or an exit ad is there only when a test puts it in.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.HashMap;
import java.util.Map;

public class CMSMain {
    /** The activity on screen. */
    static CMSActivity activity;
    /** Native ads by action id, put in by tests. */
    public static final Map<String, CMSAd> nativeAds = new HashMap<>();
    /** Answers of shouldRemoveNativeAd and showExitInterstitialForActionID, set by tests. */
    public static boolean removeNativeAd, exitInterstitial;

    /**
     * With no server: tells the activity on screen that the service started and that the start
     * interstitial (action id from its string cms_appStart) is not there.
     */
    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        final CMSActivity target = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            target.cmsStarted();
            target.startInterstitialUnavaiableForActionID(target.getString(target.getResources().getIdentifier("cms_appStart", "string", target.getPackageName())));
        });
    }

    /** A plain placeholder banner. */
    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        FrameLayout banner = new FrameLayout(activity);
        banner.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(activity);
        label.setText("Banner");
        banner.addView(label);
        return banner;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return nativeAds.get(actionID);
    }

    public static void nativeAdUsed(Activity activity, String adID) {
        nativeAds.values().removeIf(ad -> ad.getAdID().equals(adID));
    }

    public static boolean shouldRemoveNativeAd() {
        return removeNativeAd;
    }

    /** Reports the exit ad as displayed when there is one; hiding it is the service's later call. */
    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        if (exitInterstitial) {
            ((CMSActivity) activity).takeoverADdisplayedForActionID(actionID);
        }
        return exitInterstitial;
    }
}
