/*
 * Drives MainActivity under Robolectric as a user and the ad service would. Helpers seed the
 * settings store and the preferences before start(), which builds a fully set-up activity; views,
 * drawables and started intents are then read back through shadows. The ad service is faked
 * through CMSMain's static fields, which a test may set and the After method resets. Time-based
 * behaviour is stepped forward by idling the paused main looper.
 */
package com.obmeto;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.obmeto.helpers.SoundManager;
import com.obmeto.helpers.UtilitiesManager;
import com.obmeto.parsers.LevelsParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.obmeto.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's features, driven as a user and the ad service drive them, then the rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The controller of the latest start(), kept so a test can move that activity through its
     * lifecycle.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void clearAdService() {
        // Clears the statics that the ad tests set, so no ad or flag carries into the next test.
        CMSMain.nativeAds.clear();
        CMSMain.removeNativeAd = CMSMain.exitInterstitial = false;
    }

    /**
     * Writes into the shared settings store. A null value makes getValue return null, just as a
     * missing key does.
     */
    private static void setting(String key, String value) {
        com.obmeto.helpers.Constants.getInstance().setValue(key, value);
    }

    private static SharedPreferences prefs() {
        return UtilitiesManager.getInstance().getPref(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores the last played level and the highest level reached, in that order, with a single
     * apply.
     */
    private static void reached(int lastPlayed, int max) {
        prefs().edit().putInt(KEY_USER_LAST_PLAYED_LEVEL, lastPlayed).putInt(KEY_USER_MAX_LEVEL, max).apply();
    }

    private MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the screen is fully up when
        // it is returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the image loader's worker has answered, for at most 5 s. */
    private static void awaitImageLoader(BooleanSupplier answered) throws InterruptedException {
        // Polls every 50 ms, up to 100 times. The loader decodes off the main thread and posts its
        // result to the main looper, and idle(0) lets that post run.
        for (int i = 0; i < 100 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    private static int resId(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from, so icons are compared
        // by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static View loading(Activity activity) {
        // Child 1 of the content frame, because the loading cover is added after the layout.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    private static Intent game(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The level map's item of that index; lines stand between the items. */
    private static TextView item(MainActivity activity, int index) {
        // A line precedes every item after the first, so index 3 is child 6.
        return (TextView) ((ViewGroup) activity.mLevelMapScrollView.getChildAt(0)).getChildAt(2 * index);
    }

    private static int icon(MainActivity activity, int index) {
        // Element 1 of the compound drawables is the top one, where the level map puts the icon.
        return resId(item(activity, index).getCompoundDrawables()[1]);
    }

    private static CMSAd ad(String id) {
        // The image uri points at the launcher drawable, so the image loader can resolve it
        // without a network.
        return new CMSAd(id, "Ad " + id, "Install", "drawable://" + R.drawable.ic_launcher);
    }

    /**
     * start runs twice, and the list must still hold five levels even though parseXML appends. The
     * limit must equal that count, and the settings must give the level text its colour.
     */
    @Test
    public void homeScreenReadsBothLevelFilesInOrderAndAppliesTheSettings() {
        start();
        MainActivity activity = start();
        assertEquals(Arrays.asList("first", "puzzle 2", "puzzle 3", "puzzle 4", "puzzle 5"), LevelsParser.listOfLevels);
        assertEquals(5, UNLIMITED_HINTS_LEVEL);
        assertEquals(Color.parseColor("#3E2723"), activity.txtLevel.getCurrentTextColor());
        assertEquals(VISIBLE, activity.imgLogo.getVisibility());
    }

    @Test
    public void arrowsStepBetweenTheFirstAndTheHighestLevelReached() {
        setting("levelMap", "NO");
        // With the map off, arrows page between levels. Level 2 was played last and 3 is the
        // highest reached.
        reached(2, 3);
        MainActivity activity = start();
        assertEquals("2", text(activity.txtLevel));
        // From 2 the first Next reaches 3, and the second must leave it at 3, with Next hidden.
        activity.btnNext.performClick();
        activity.btnNext.performClick();
        assertEquals("3", text(activity.txtLevel));
        assertEquals(GONE, activity.btnNext.getVisibility());
        // From 3, three Previous clicks must stop at level 1, which hides Previous and shows Next.
        for (int i = 0; i < 3; i++) {
            activity.btnPrevious.performClick();
        }
        assertEquals("1", text(activity.txtLevel));
        assertEquals(GONE, activity.btnPrevious.getVisibility());
        assertEquals(VISIBLE, activity.btnNext.getVisibility());
    }

    @Test
    public void pastTheLastLevelTheInfinityLevelStartsTheHighestLevelAndPreviousStepsToTheLast() {
        setting("levelMap", "NO");
        // The last played level, 9, lies above the five levels, so the home screen shows the
        // infinity sign.
        reached(9, 4);
        MainActivity activity = start();
        assertEquals("\u221e", text(activity.txtLevel));
        assertEquals(GONE, activity.btnNext.getVisibility());
        // Starting from infinity stores the highest level reached, 4, as the last played one.
        activity.rlStartGame.performClick();
        assertEquals(4, prefs().getInt(KEY_USER_LAST_PLAYED_LEVEL, 0));
        // Previous from infinity lands on the last real level, 5.
        activity.btnPrevious.performClick();
        assertEquals("5", text(activity.txtLevel));
    }

    @Test
    public void startTileOpensTheGameOnTheChosenLevelAndTheReturnRefreshes() {
        setting("levelMap", "NO");
        reached(2, 3);
        MainActivity activity = start();
        // From level 2, Next selects 3, and the start tile opens the game with 3 stored.
        activity.btnNext.performClick();
        activity.rlStartGame.performClick();
        Intent game = game(activity);
        Activity play = Robolectric.buildActivity(PlayActivity.class, game).setup().get();
        assertEquals("Level 3", text(((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0)));
        // The stored level changes before the result arrives, so the home screen must read the
        // preferences again: it shows 1, not 3.
        prefs().edit().putInt(KEY_USER_LAST_PLAYED_LEVEL, 1).apply();
        shadowOf(activity).receiveResult(game, Activity.RESULT_CANCELED, null);
        assertEquals("1", text(activity.txtLevel));
    }

    @Test
    public void levelMapShowsEachStateAndStartsOnlyOpenLevels() {
        // A highest level of 3 gives max index 2: index 1 is solved, index 2 is current, index 3
        // is locked and index 5 is infinity.
        reached(2, 3);
        MainActivity activity = start();
        assertEquals(R.drawable.level_solved_icon, icon(activity, 1));
        assertEquals(Color.parseColor("#1B5E20"), item(activity, 1).getCurrentTextColor());
        assertEquals(R.drawable.level_unsolved_icon, icon(activity, 2));
        assertEquals(Color.parseColor("#212121"), item(activity, 2).getCurrentTextColor());
        assertEquals(R.drawable.level_locked_icon, icon(activity, 3));
        assertEquals(R.drawable.level_infinity_icon, icon(activity, 5));
        // A locked item starts nothing; index 1 starts its one-based level and stores 2.
        item(activity, 3).performClick();
        assertNull(game(activity));
        item(activity, 1).performClick();
        assertNotNull(game(activity));
        assertEquals(2, prefs().getInt(KEY_USER_LAST_PLAYED_LEVEL, 0));
    }

    @Test
    public void infinityItemOpensOnceEveryLevelIsSolvedAndTheMapRefreshesOnReturn() {
        // A highest level of 5 gives max index 4, so index 5, the infinity item, is still locked.
        reached(1, 5);
        MainActivity activity = start();
        item(activity, 5).performClick();
        assertNull(game(activity));
        item(activity, 4).performClick();
        // The highest level rises to 6 before the result returns; the refresh must mark index 4
        // solved and open index 5, which stores 6.
        reached(5, 6);
        shadowOf(activity).receiveResult(game(activity), Activity.RESULT_OK, null);
        assertEquals(R.drawable.level_solved_icon, icon(activity, 4));
        item(activity, 5).performClick();
        assertNotNull(game(activity));
        assertEquals(6, prefs().getInt(KEY_USER_LAST_PLAYED_LEVEL, 0));
    }

    @Test
    public void soundButtonFlipsSoundAndClicksPlayOnlyWhenItIsOn() {
        // Clears the singleton so it is built again for this test's application.
        ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
        MainActivity activity = start();
        // The private pool is read by reflection so it can be checked through its shadow.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(activity), "soundPool"));
        // An unset preference counts as on, so the first click turns sound off and the second
        // turns it back on.
        activity.btnSound.performClick();
        assertEquals(R.drawable.sound_off, resId(activity.btnSound.getDrawable()));
        activity.btnSound.performClick();
        assertEquals(R.drawable.sound_on, resId(activity.btnSound.getDrawable()));
        // Completing the click sound's load fires the pool's listener, which plays it.
        pool.notifyResourceLoaded(R.raw.click, true);
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        pool.clearPlayed();
        // With sound off again, a Next press must play nothing.
        activity.btnSound.performClick();
        activity.btnNext.performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.click));
        // With the switch setting at NO, a newly started home screen hides the sound button.
        setting("soundSwitch", "NO");
        assertEquals(GONE, start().btnSound.getVisibility());
    }

    /**
     * Checks the shop path end to end: the blurred picture, one collection of the daily reward,
     * the tile's countdown and a second collect attempt that changes nothing.
     */
    @Test
    public void shopOpensFromBothTilesOverTheBlurredScreenAndCollectsTheDailyRewardOnce() {
        MainActivity activity = start();
        // The daily reward tile opens the shop too, and the blurred home picture must exist by
        // then.
        activity.rlDailyReward.performClick();
        assertTrue(activity.shopDialog.isShowing());
        assertNotNull(UIApplication.blurredBgdImage);
        assertEquals("Hints: 0", text(activity.shopDialog.findViewById(R.id.txtHints)));
        // Collecting adds DAILY_REWARD_HINTS to 0, giving 3.
        activity.shopDialog.findViewById(R.id.btnDailyReward).performClick();
        assertEquals("Hints: 3", text(activity.shopDialog.findViewById(R.id.txtHints)));
        activity.shopDialog.findViewById(R.id.btnClose).performClick();
        // Runs what closing the shop posted, after which the tile must show the countdown.
        idle(0);
        assertEquals(R.drawable.daily_award_countdown, resId(activity.rlDailyReward.getBackground()));
        assertEquals(VISIBLE, activity.txtDailyRewardTimer.getVisibility());
        // Half a second later the reward is not due again, so a second collect leaves the count at
        // 3.
        idle(500);
        activity.rlShop.performClick();
        assertTrue(activity.shopDialog.isShowing());
        activity.shopDialog.findViewById(R.id.btnDailyReward).performClick();
        assertEquals("Hints: 3", text(activity.shopDialog.findViewById(R.id.txtHints)));
    }

    @Test
    public void dailyRewardTileCountsDownAndTurnsToCollectWhenThePeriodHasPassed() {
        MainActivity activity = start();
        // With no reward collected yet, the tile starts in the collect look.
        assertEquals(R.drawable.daily_award_collect, resId(activity.rlDailyReward.getBackground()));
        activity.rlShop.performClick();
        activity.shopDialog.findViewById(R.id.btnDailyReward).performClick();
        activity.shopDialog.dismiss();
        // About one second after collecting, 86,399 s remain; the prefix check accepts 23:59:59 or
        // one tick less.
        idle(1000);
        assertTrue(text(activity.txtDailyRewardTimer).startsWith("23:59:5"));
        // Three seconds before the period ends, the tile still counts down and no notification has
        // been posted.
        idle(DAILY_REWARD_PERIOD - 3000);
        assertEquals(R.drawable.daily_award_countdown, resId(activity.rlDailyReward.getBackground()));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        // Once the full period has passed, the tile must show collect again, hide the timer and
        // post one notification.
        idle(3000);
        assertEquals(R.drawable.daily_award_collect, resId(activity.rlDailyReward.getBackground()));
        assertEquals(GONE, activity.txtDailyRewardTimer.getVisibility());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void bannerShowsInItsHolderAndTheHolderHidesWithoutOne() {
        MainActivity activity = start();
        // The ad callbacks are called directly, as the service would call them.
        activity.bannerAvaiableForActionID("banner");
        assertEquals(VISIBLE, activity.rlAdViewHolder.getVisibility());
        assertEquals(1, activity.rlAdViewHolder.getChildCount());
        activity.bannerUnavaibleForActionID("banner");
        assertEquals(GONE, activity.rlAdViewHolder.getVisibility());
    }

    @Test
    public void nativeAdReplacesTheLogoATapFetchesAFreshOneAndTheServiceRemovesIt() throws Exception {
        MainActivity activity = start();
        // The ad must be in the static map before the callback, because the screen takes it from
        // there.
        CMSMain.nativeAds.put("native_home", ad("1"));
        activity.nativeAvaiableForActionID("native_home");
        assertEquals(GONE, activity.imgLogo.getVisibility());
        assertEquals("Ad 1", text(activity.findViewById(R.id.txtNativeAdTitle)));
        assertEquals("Install", text(activity.findViewById(R.id.txtNativeAdButtonTitle)));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rlMustViewHolder)).getChildCount());
        ImageView image = activity.findViewById(R.id.imgNativeAd);
        awaitImageLoader(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals(VISIBLE, activity.findViewById(R.id.rlNativeItemHolder).getVisibility());
        // A tap on the image shows the ad now in the map; a second tap, with no new ad put there,
        // must bring the logo back.
        CMSMain.nativeAds.put("native_home", ad("2"));
        image.performClick();
        assertEquals("Ad 2", text(activity.findViewById(R.id.txtNativeAdTitle)));
        image.performClick();
        assertEquals(VISIBLE, activity.imgLogo.getVisibility());
        CMSMain.nativeAds.put("native_home", ad("3"));
        activity.nativeAvaiableForActionID("native_home");
        // With removeNativeAd set, pausing and stopping the activity must take the shown ad away
        // and show the logo.
        CMSMain.removeNativeAd = true;
        controller.pause().stop();
        assertEquals(VISIBLE, activity.imgLogo.getVisibility());
        // An image uri that cannot be loaded must also end with the logo shown, once the loader's
        // failure has been posted.
        CMSMain.nativeAds.put("native_home", new CMSAd("4", "Ad 4", "Install", "file:///missing.png"));
        activity.nativeAvaiableForActionID("native_home");
        awaitImageLoader(() -> activity.imgLogo.getVisibility() == VISIBLE);
        assertEquals(VISIBLE, activity.imgLogo.getVisibility());
    }

    @Test
    public void rewardedVideoAddsItsHints() {
        // A rewarded video adds WATCHED_VIDEO_HINTS, 2, to an unset count of 0.
        start().videoRewardedForActionID("rewarded");
        assertEquals(WATCHED_VIDEO_HINTS, prefs().getInt(KEY_HINTS, 0));
    }

    @Test
    public void backClosesAtOnceWithoutAnExitAdAndOnceTheExitAdIsHiddenWithOne() {
        MainActivity activity = start();
        // Without an exit interstitial, Back finishes the activity at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With one, Back shows it. Hiding the app_start ad must not finish the activity; hiding
        // the app_exit ad must.
        CMSMain.exitInterstitial = true;
        activity = start();
        activity.onBackPressed();
        assertTrue(activity.interstitalIsShowing);
        activity.takeoverADhiddenForActionID("app_start");
        assertFalse(activity.isFinishing());
        activity.takeoverADhiddenForActionID("app_exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAnswerHidesTheLoadingScreenAndARestartShowsItOnlyWhenSet() {
        MainActivity activity = start();
        // Start-up's answer hides the cover, and one line has been logged under the KPN tag.
        assertEquals(GONE, loading(activity).getVisibility());
        assertEquals(1, ShadowLog.getLogsForTag("KPN").size());
        // After the shop is opened, a restart of the ad service must leave no dialog showing and,
        // with the setting not YES, keep the cover hidden.
        activity.rlShop.performClick();
        activity.rlShop.performClick();
        activity.cmsStarted();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GONE, loading(activity).getVisibility());
        // With the setting at YES, a restart shows the cover until the next start answer, which
        // also writes a second log line.
        setting("showLoadingAfterCMSRestart", "YES");
        activity.cmsStarted();
        assertEquals(VISIBLE, loading(activity).getVisibility());
        activity.startInterstitialAvaiableForActionID("app_start");
        assertEquals(GONE, loading(activity).getVisibility());
        assertEquals(2, ShadowLog.getLogsForTag("KPN").size());
    }

    @Test
    public void privacyLinkOpensTheSetAddressAndAnEmptyOneIsIgnored() {
        MainActivity activity = start();
        // The privacy text must be underlined, and a tap opens the address set in
        // privacyPolicyUrl.
        assertTrue((activity.txtPrivacyPolicy.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        activity.txtPrivacyPolicy.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/privacy", browser.getDataString());
        // An empty address starts no activity.
        setting("privacyPolicyUrl", "");
        activity.txtPrivacyPolicy.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void challengeBadgePulsesOnceAfterThreeSecondsAndHidesAtTheLastLevel() {
        MainActivity activity = start();
        // The badge's pulse must not have begun at 2.9 s and must be at its end by 3 s.
        idle(2900);
        assertEquals(0, activity.animation.getAnimatedFraction(), 0);
        idle(100);
        assertEquals(1, activity.animation.getAnimatedFraction(), 0.01);
        // With the last played and highest level both at 5, the badge is hidden and no animation
        // is ever created.
        reached(5, 5);
        activity = start();
        assertEquals(GONE, activity.imgChallenge.getVisibility());
        idle(3000);
        assertNull(activity.animation);
    }

    @Test
    public void missingSettingsCountAsNo() {
        // Null settings, like absent keys, must act as NO: no sound button, no native ad and no
        // cover after a restart.
        setting("soundSwitch", null);
        setting("nativesHome", null);
        setting("showLoadingAfterCMSRestart", null);
        MainActivity activity = start();
        assertEquals(GONE, activity.btnSound.getVisibility());
        CMSMain.nativeAds.put("native_home", ad("1"));
        activity.nativeAvaiableForActionID("native_home");
        assertEquals(VISIBLE, activity.imgLogo.getVisibility());
        activity.cmsStarted();
        assertEquals(GONE, loading(activity).getVisibility());
    }
}
