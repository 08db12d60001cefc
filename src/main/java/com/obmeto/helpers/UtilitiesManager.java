/*
 * Gathers small helpers used across screens: the default shared preferences, colour parsing, the
 * sound toggle, button styling from the string settings, timer text, hint rewards and the fade
 * transition. The preferences returned by getPref are the store where the sound and hint keys
 * live, so every reader and writer of those keys goes through it. The styling helper reads the
 * helpers Constants store, which must be loaded first.
 */
package com.obmeto.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeto.R;

import java.util.Locale;

import static com.obmeto.Constants.KEY_HINTS;
import static com.obmeto.Constants.KEY_SOUND;

public class UtilitiesManager {
    private static final UtilitiesManager instance = new UtilitiesManager();

    public static UtilitiesManager getInstance() {
        return instance;
    }

    public SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A colour from a hex value without the leading '#'.
     */
    public int getColorFromHexValue(String hexValue) {
        // Color.parseColor accepts RRGGBB or AARRGGBB after the '#'; any other value throws
        // IllegalArgumentException.
        return Color.parseColor("#" + hexValue);
    }

    /**
     * Flips the sound setting, which counts as on when unset, and shows its icon.
     */
    public void handleSoundsState(Activity activity, ImageView btnSound) {
        // Negates the stored value, read with true as default, so the first press turns the sound
        // off.
        boolean soundOn = !getPref(activity).getBoolean(KEY_SOUND, true);
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a read right after it sees the new value.
        getPref(activity).edit().putBoolean(KEY_SOUND, soundOn).apply();
        btnSound.setImageResource(soundOn ? R.drawable.sound_on : R.drawable.sound_off);
    }

    /**
     * Gives a call to action the text colour and the rounded, stroked background set under the
     * given setting keys (stroke width and corner radius in dp). The two ints read as the
     * padding in dp, horizontal then vertical.
     */
    public static void setRadiusCTAShape(TextView view, String textColorKey, String bgdColorKey, String strokeKey, String strokeColorKey, String radiusKey, int paddingHorizontal, int paddingVertical) {
        Constants settings = Constants.getInstance();
        UtilitiesManager utilities = getInstance();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(utilities.getColorFromHexValue(settings.getValue(bgdColorKey)));
        // Float.parseFloat throws NullPointerException for a missing key and NumberFormatException
        // for text that is not a number, so all five keys must be set.
        shape.setStroke(dp(view, Float.parseFloat(settings.getValue(strokeKey))), utilities.getColorFromHexValue(settings.getValue(strokeColorKey)));
        shape.setCornerRadius(dp(view, Float.parseFloat(settings.getValue(radiusKey))));
        view.setBackground(shape);
        view.setTextColor(utilities.getColorFromHexValue(settings.getValue(textColorKey)));
        int horizontal = dp(view, paddingHorizontal), vertical = dp(view, paddingVertical);
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

    private static int dp(TextView view, float value) {
        // Converts dp to pixels by the display density and truncates the result; 8 dp at density
        // 2.625 gives 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
    }

    /**
     * Writes the time left as hours:minutes:seconds. The boolean reads as "show days"; every
     * caller passes false, so hours are not folded into days.
     */
    public static void displayTimer(long millisLeft, TextView view, boolean showDays) {
        long seconds = millisLeft / 1000;
        // Hours are not taken modulo 24, so 90,061,000 ms gives 90,061 s and the text 25:01:01.
        // Locale.US keeps the digits ASCII.
        view.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /**
     * Adds hints to the player's stored hints. The boolean reads as "a reward is added"; every
     * caller passes true.
     */
    public static void addRewardHints(Context context, boolean isReward, int hints) {
        SharedPreferences pref = getInstance().getPref(context);
        // Adds to the stored count, which counts as 0 when unset: three reward hints on an empty
        // store give 3.
        pref.edit().putInt(KEY_HINTS, pref.getInt(KEY_HINTS, 0) + hints).apply();
    }

    public static void startActivityAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
