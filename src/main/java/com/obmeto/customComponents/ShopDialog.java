/*
 * Registers the shop as the daily-reward manager's observer in onStart and removes it in onStop,
 * so ticks arrive only while the dialog is shown. The reward button shows either a countdown, set
 * by onTimeTick, or the collect look, set by onTimeFinish. The hints text reads the stored count
 * again on every refresh, so it also shows hints added elsewhere.
 */
package com.obmeto.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.obmeto.Constants;
import com.obmeto.R;
import com.obmeto.UIApplication;
import com.obmeto.helpers.UtilitiesManager;

/**
 * The shop, full screen over the blurred home screen: the player's hints, the daily reward and a
 * close button.
 */
public class ShopDialog extends Dialog implements DRObserver {
    private final TextView txtHints, btnDailyReward;

    public ShopDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        setContentView(R.layout.dialog_shop);
        // The static bitmap is read when the dialog is built, so the home screen must store its
        // blurred picture before it creates the shop.
        getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), UIApplication.blurredBgdImage));
        txtHints = findViewById(R.id.txtHints);
        btnDailyReward = findViewById(R.id.btnDailyReward);
        showHints();
        btnDailyReward.setOnClickListener(v -> {
            // Availability is checked again on every tap, so a tap after collecting adds nothing;
            // the hint count stays at 3.
            if (DRManager.getInstance().isDailyRewardAvailable(getContext())) {
                UtilitiesManager.addRewardHints(getContext(), true, Constants.DAILY_REWARD_HINTS);
                DRManager.getInstance().dailyRewardCollected(getContext());
                showHints();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
    }

    private void showHints() {
        txtHints.setText(getContext().getString(R.string.hints, UtilitiesManager.getInstance().getPref(getContext()).getInt(Constants.KEY_HINTS, 0)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        DRManager.getInstance().onResume(this);
        // When the reward is already due on opening, the collect look is set at once instead of
        // waiting for a manager callback.
        if (DRManager.getInstance().isDailyRewardAvailable(getContext())) {
            onTimeFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DRManager.getInstance().onStop(this);
    }

    @Override
    public void onTimeTick(long time) {
        btnDailyReward.setBackgroundResource(R.drawable.daily_award_countdown);
        // Shows hours, minutes and seconds of the time left, hours not folded into days.
        UtilitiesManager.displayTimer(time, btnDailyReward, false);
    }

    @Override
    public void onTimeFinish() {
        btnDailyReward.setBackgroundResource(R.drawable.daily_award_collect);
        btnDailyReward.setText(R.string.collect);
    }
}
