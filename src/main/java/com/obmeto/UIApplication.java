/*
 * Runs once at process start, before any activity. It loads the settings properties into the
 * helpers Constants store and then sets up the image loader with its default configuration, so
 * both are ready when screens read them.
 */
package com.obmeto;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UIApplication extends Application {
    /**
     * The blurred picture of the home screen that the shop shows behind itself.
     */
    public static Bitmap blurredBgdImage;

    @Override
    public void onCreate() {
        super.onCreate();
        com.obmeto.helpers.Constants.getInstance().load(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
