// Stand-in for the ad service's native ad: the ad service can't be had here.
package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSActivity;

import java.util.List;

public class CMSAd {
    private final String adID, name, callToAction, imageLink;

    /** imageLink is an address that Universal Image Loader loads, such as drawable:// or file://. */
    public CMSAd(String adID, String name, String callToAction, String imageLink) {
        this.adID = adID;
        this.name = name;
        this.callToAction = callToAction;
        this.imageLink = imageLink;
    }

    public String getAdID() {
        return adID;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return imageLink;
    }

    /** A tap on a registered view reports a click of this ad to the activity. */
    public void registerViewForInteraction(Activity activity, View root, List<View> views) {
        for (View view : views) {
            view.setOnClickListener(v -> ((CMSActivity) activity).nativeDidClick(adID));
        }
    }

    /** The label that every native ad must show. */
    public View mustIncludeView(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        return label;
    }
}
