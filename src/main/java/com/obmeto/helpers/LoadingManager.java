/*
 * Holds one loading cover for the whole app. onCreate builds a white, full-screen cover with a
 * centred spinner and lays it over the activity's content, and both answer callbacks hide it.
 * cmsStarted can show it again. onCreate must run before the other methods, since they all use
 * loadingView; a second onCreate replaces the reference, and an earlier cover stays in its own
 * activity.
 */
package com.obmeto.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The full-screen loading view shown over the home screen while the ad service looks for the
 * start interstitial.
 */
public class LoadingManager {
    private static final LoadingManager instance = new LoadingManager();
    private View loadingView;

    public static LoadingManager getInstance() {
        return instance;
    }

    /**
     * Covers the activity with the loading view until the start interstitial of the action id is
     * answered.
     */
    public void onCreate(Activity activity, String actionID) {
        FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(Color.WHITE);
        // Taps on the loading view do not reach the screen below.
        view.setClickable(true);
        view.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // addContentView adds the cover after the existing layout, so it is drawn on top of it, as
        // child 1 of the content frame.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = view;
    }

    /**
     * Whether the interstitial turned out available or not, the cover is hidden the same way.
     */
    public void startInterstitialAvaiableForActionID() {
        loadingView.setVisibility(View.GONE);
    }

    public void startInterstitialUnavaiableForActionID() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * After a restart of the ad service the loading view of the activity comes back when
     * showLoading is true, until the start interstitial of the action id is answered again.
     */
    public void cmsStarted(Activity activity, String actionID, boolean showLoading) {
        // With showLoading false nothing changes, and a hidden cover stays hidden.
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
