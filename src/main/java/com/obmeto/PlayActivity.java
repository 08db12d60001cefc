/*
 * Fills the screen with one centred, large text that names the level stored as last played. It
 * reads that level from the default preferences and uses 1 when nothing is stored.
 */
package com.obmeto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.obmeto.helpers.UtilitiesManager;

import java.text.DecimalFormatSymbols;

/**
 * The game screen. The puzzle's rules are not part of this code: it shows the level opened, and
 * Back returns to the home screen.
 */
public class PlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int level = UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_LAST_PLAYED_LEVEL, 1);
        TextView txtLevel = new TextView(this);
        txtLevel.setGravity(Gravity.CENTER);
        txtLevel.setTextSize(32);
        // A stored level above UNLIMITED_HINTS_LEVEL shows the locale's infinity sign instead of
        // its number. With the limit at 5, level 5 shows "5" and level 6 shows the sign.
        txtLevel.setText(getString(R.string.level, level > Constants.UNLIMITED_HINTS_LEVEL ? DecimalFormatSymbols.getInstance().getInfinity() : "" + level));
        setContentView(txtLevel);
    }
}
