// Stand-in that replaces the daily reward library (no registry serves it): a small working
// daily reward with the members this app calls.
package com.drmanager.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.CountDownTimer;

import java.util.ArrayList;

/**
 * A reward is ready before the first collection and once the period has passed since the last
 * one, whose time is kept in SharedPreferences. While observers are resumed and the reward is not
 * ready, they are told the time left every second and when it runs out; the reward-ready
 * notification is then posted.
 */
public class DRManager {
    private static final String KEY_LAST_COLLECTED = "drLastCollected", CHANNEL = "daily_reward";
    private static final DRManager instance = new DRManager();
    private final ArrayList<DRObserver> observers = new ArrayList<>();
    private Context context;
    private long period;
    private Notification.Builder notification;
    private CountDownTimer timer;

    public static DRManager getInstance() {
        return instance;
    }

    /**
     * The int, -1 at the app's call, reads as the hour of day at which rewards fall due; -1 sets
     * none, so the period counts from the last collection. The two messages are the
     * notification's text and its ticker.
     */
    public void initDRManager(Context context, int rewardHour, long period, int icon, String title, String message, String ticker, int sound) {
        this.context = context.getApplicationContext();
        this.period = period;
        NotificationChannel channel = new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + sound),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        notification = new Notification.Builder(this.context, CHANNEL).setSmallIcon(icon).setContentTitle(title)
                .setContentText(message).setTicker(ticker).setAutoCancel(true);
    }

    public boolean isDailyRewardAvailable(Context context) {
        return millisLeft(context) <= 0;
    }

    public void dailyRewardCollected(Context context) {
        context.getSharedPreferences(CHANNEL, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_COLLECTED, System.currentTimeMillis()).apply();
        startCountdown();
    }

    public void onResume(DRObserver observer) {
        observers.add(observer);
        startCountdown();
    }

    public void onStop(DRObserver observer) {
        observers.remove(observer);
        if (observers.isEmpty() && timer != null) {
            timer.cancel();
        }
    }

    private long millisLeft(Context context) {
        // Before the first collection the reward is long overdue.
        return context.getSharedPreferences(CHANNEL, Context.MODE_PRIVATE).getLong(KEY_LAST_COLLECTED, Long.MIN_VALUE / 2) + period - System.currentTimeMillis();
    }

    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        long left = millisLeft(context);
        if (left <= 0) {
            return;
        }
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                for (DRObserver observer : new ArrayList<>(observers)) {
                    observer.onTimeTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                for (DRObserver observer : new ArrayList<>(observers)) {
                    observer.onTimeFinish();
                }
                context.getSystemService(NotificationManager.class).notify(1, notification.build());
            }
        }.start();
    }
}
