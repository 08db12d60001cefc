/*
 * Runs the home screen of a level-based game. It lets the player pick a level and launches
 * PlayActivity, and it also shows the shop, the daily reward countdown, a banner, a native ad and
 * the exit interstitial. String settings come from
 * com.obmeto.helpers.Constants.getInstance().getValue, where "YES" turns a feature on; preference
 * keys and numeric limits come from the static Constants class in this package. Progress is kept
 * in shared preferences: the last played and highest unlocked levels are read back through
 * resolveLevel on resume and when a game returns. CMS and DRManager callbacks arrive through the
 * overridden observer methods, which update the views and flags such as nativeAdAdded and
 * interstitalIsShowing.
 */
package com.obmeto;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmeto.customComponents.LevelMapScrollView;
import com.obmeto.customComponents.ShopDialog;
import com.obmeto.helpers.LoadingManager;
import com.obmeto.helpers.ScalingPhotos;
import com.obmeto.helpers.SoundManager;
import com.obmeto.helpers.UtilitiesManager;
import com.obmeto.parsers.LevelsParser;
import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * Implements OnClickListener for the home buttons, DRObserver for the daily reward countdown, and
 * the level map's item click interface.
 */
public class MainActivity extends CMSActivity implements OnClickListener, DRObserver, LevelMapScrollView.IOnLevelItemClicked {
    ImageView btnPrevious, btnNext, btnSound, imgChallenge, imgLogo;
    TextView txtPrivacyPolicy, txtDailyRewardTimer, txtDailyRewardHints;
    AutofitTextView txtLevel;
    RelativeLayout rlShop, rlDailyReward, rlStartGame, rlAdViewHolder;
    RelativeLayout rlLevelHolder;
    LevelMapScrollView mLevelMapScrollView;
    /**
     * One-based level shown or about to be played; values above Constants.UNLIMITED_HINTS_LEVEL
     * stand for the endless level, shown as the infinity sign.
     */
    int currentLevel = 1;
    /**
     * isInActivity is true between onResume and onStop; interstitalIsShowing is set while a
     * takeover ad is on screen.
     */
    boolean isInActivity = false, interstitalIsShowing = false;
    /**
     * Horizontal bounce of the challenge image, started by mRunnable and cancelled in onStop when
     * the activity is finishing.
     */
    ObjectAnimator animation;
    /**
     * Set when start is tapped so that a second tap cannot launch a second game; onResume clears
     * it.
     */
    boolean lockedForGameStarted = false;
    Handler mHandler = new Handler();

    private ImageView imgNativeAd;
    private TextView txtNativeAdButtonTitle;
    private TextView txtNativeAdTitle;
    private LinearLayout llMustViewAdTextHolder;
    private RelativeLayout rlNativeItemRoot;
    private RelativeLayout rlNativeItemHolder;
    private RelativeLayout rlMustViewHolder;
    private ProgressBar pbLoading;
    /**
     * True once a native ad has been filled in; nativeAvaiableForActionID skips reloading while it
     * is set, and removeNativeAd clears it.
     */
    private boolean nativeAdAdded = false;

    /**
     * Binds the native ad views and the privacy policy link and styles them from config colors;
     * the ad root stays hidden until refreshNativeAd shows it.
     */
    private void setupNativeAd() {
        //Setup native ad items.
        imgNativeAd = findViewById(R.id.imgNativeAd);
        txtNativeAdButtonTitle = findViewById(R.id.txtNativeAdButtonTitle);
        txtNativeAdTitle = findViewById(R.id.txtNativeAdTitle);
        llMustViewAdTextHolder = findViewById(R.id.llMustViewAdTextHolder);
        rlNativeItemRoot = findViewById(R.id.rlNativeItemRoot);
        rlNativeItemHolder = findViewById(R.id.rlNativeItemHolder);
        rlMustViewHolder = findViewById(R.id.rlMustViewHolder);
        pbLoading = findViewById(R.id.pgLoading);

        //Set custom native ad button shape/color/text.
        UtilitiesManager.setRadiusCTAShape(txtNativeAdButtonTitle, "nativesHomeCtaTextColor", "nativesHomeCtaBgdColor", "nativesHomeCtaStroke", "nativesHomeCtaStrokeColor", "nativesHomeCtaRadius", 5, 3);

        // Config colors are stored without the leading '#'; Color.parseColor throws
        // IllegalArgumentException if the joined string is not a valid color.
        txtNativeAdTitle.setTextColor(Color.parseColor("#" + com.obmeto.helpers.Constants.getInstance().getValue("nativesHomeTitleColor")));
        rlNativeItemRoot.setBackgroundColor(Color.parseColor("#" + com.obmeto.helpers.Constants.getInstance().getValue("nativesHomeBgdColor")));

        //Set native ad root item to not visible by default.
        rlNativeItemRoot.setVisibility(View.GONE);

        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        // OR-ing in the underline flag keeps the paint flags that are already set.
        txtPrivacyPolicy.setPaintFlags(txtPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPrivacyPolicy.setTextColor(Color.parseColor("#" + com.obmeto.helpers.Constants.getInstance().getValue("privacyPolicyTextColorHome")));
        txtPrivacyPolicy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlString = com.obmeto.helpers.Constants.getInstance().getValue("privacyPolicyUrl");

                // A missing or empty URL makes the link do nothing.
                if (urlString != null && urlString.length() > 0) {
                    try {
                        // Starting the browser intent fails when no app can handle the URL; the
                        // exception is swallowed, so the tap simply has no effect.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        startActivity(browserIntent);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The static level list is emptied first so that running onCreate again does not append
        // the same levels twice; the two XML files then fill it in order.
        if (com.obmeto.helpers.Constants.getInstance().getValue("customLevels").equalsIgnoreCase("YES")) {
            if (LevelsParser.listOfLevels != null && LevelsParser.listOfLevels.size() > 0) {
                LevelsParser.listOfLevels.clear();
            }

            //Read levels from the level XML files.
            new LevelsParser().parseXML(this, "firstLevel.xml");
            new LevelsParser().parseXML(this, "puzzles.xml");
            if (LevelsParser.listOfLevels != null && LevelsParser.listOfLevels.size() > 0) {
                // The number of parsed levels becomes the limit after which levels count as
                // endless; for example, 100 parsed levels set the limit to 100, so level 101 shows
                // as infinity.
                Constants.UNLIMITED_HINTS_LEVEL = LevelsParser.listOfLevels.size();
            }
        }

        //Setup everything.
        imgChallenge = findViewById(R.id.imgChallenge);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        btnSound = findViewById(R.id.btnSound);
        imgLogo = findViewById(R.id.imgLogo);
        if (com.obmeto.helpers.Constants.getInstance().getValue("soundSwitch") != null) {
            btnSound.setVisibility(com.obmeto.helpers.Constants.getInstance().getValue("soundSwitch").equalsIgnoreCase("YES") ? View.VISIBLE : View.GONE);
            // The icon reflects the stored sound preference, which defaults to on; the drawable is
            // looked up by its name.
            btnSound.setImageResource(getResources().getIdentifier(UtilitiesManager.getInstance().getPref(this).getBoolean(Constants.KEY_SOUND, true) ? "sound_on" : "sound_off",
                    "drawable",
                    getPackageName()));
        } else {
            btnSound.setVisibility(View.GONE);
        }
        rlShop = findViewById(R.id.rlShop);
        rlLevelHolder = findViewById(R.id.rlLevelHolder);
        rlDailyReward = findViewById(R.id.rlDailyReward);
        rlStartGame = findViewById(R.id.rlStartGame);
        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);
        txtLevel = findViewById(R.id.txtLevel);
        txtDailyRewardTimer = findViewById(R.id.txtDailyRewardTimer);
        txtDailyRewardHints = findViewById(R.id.txtDailyRewardHints);

        txtLevel.setTextColor(UtilitiesManager.getInstance().getColorFromHexValue(com.obmeto.helpers.Constants.getInstance().getValue("levelNumberColor")));
        txtDailyRewardTimer.setTextColor(UtilitiesManager.getInstance().getColorFromHexValue(com.obmeto.helpers.Constants.getInstance().getValue("dailyRewardTimeColor")));
        txtDailyRewardHints.setTextColor(UtilitiesManager.getInstance().getColorFromHexValue(com.obmeto.helpers.Constants.getInstance().getValue("hintCountColor")));
        btnSound.setOnClickListener(this);
        rlShop.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        rlDailyReward.setOnClickListener(this);
        rlStartGame.setOnClickListener(this);

        // The loading screen is tied to the app-start action ID, and cmsStarted later reports back
        // to LoadingManager with the same ID.
        LoadingManager.getInstance().onCreate(this, getString(R.string.cms_appStart));

        //Start CMS, flags are read from string resources.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        //Init DailyRewardManager.
        DRManager.getInstance().initDRManager(this,
                -1,
                Constants.DAILY_REWARD_PERIOD,
                // Icon to be shown as notification icon.
                R.drawable.ic_launcher,
                getString(R.string.notificationTitle),
                getString(R.string.notificationMessage),
                getString(R.string.notificationMessage),
                R.raw.reward_ready);

        //Resolve current level.
        currentLevel = UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_LAST_PLAYED_LEVEL, 1);

        // The screen opens on the last played level, not the highest unlocked one. The challenge
        // pulse is set up only if the image is visible in the layout: a 2000 ms horizontal bounce
        // that mRunnable first starts 3000 ms after creation.
        if (imgChallenge.getVisibility() == View.VISIBLE) {
            animation = ObjectAnimator.ofFloat(imgChallenge, "scaleX", 1, 0.8f, 1);
            animation.setDuration(2000);
            animation.setInterpolator(new BounceInterpolator());

            // mRunnable does not repost itself, so this delay starts the pulse at most once per
            // onCreate.
            mHandler.postDelayed(mRunnable, 3000);


            animation.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Started from onAnimationStart so that both axes scale together over the same
                    // 2000 ms; the vertical one uses smooth easing instead of a bounce.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(imgChallenge, "scaleY", 1, 0.8f, 1).setDuration(2000);

                    oa.setInterpolator(new AccelerateDecelerateInterpolator());

                    oa.start();
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        //Check if env. is set for level map. If set, add the view.
        if (com.obmeto.helpers.Constants.getInstance().getValue("levelMap").equalsIgnoreCase("YES")) {
            // Any earlier map is removed before a new one is added, so only one map sits in the
            // holder.
            if (rlLevelHolder != null && rlLevelHolder.getChildCount() > 0)
                rlLevelHolder.removeAllViews();
            //Build the level map once the holder has been laid out.
            rlLevelHolder.post(new Runnable() {
                @Override
                public void run() {
                    mLevelMapScrollView = new LevelMapScrollView(getApplicationContext());
                    // One item more than the level count: the extra last item is the endless
                    // level, which onUnlockedLevelItemClicked handles.
                    mLevelMapScrollView.setTotalLevelsCount(Constants.UNLIMITED_HINTS_LEVEL + 1);
                    // The map takes zero-based positions, so the stored one-based level is reduced
                    // by one; for example, a stored max level of 5 is passed as 4.
                    mLevelMapScrollView.setMaxSolvedLevel(UtilitiesManager.getInstance().getPref(getApplicationContext()).getInt(Constants.KEY_USER_MAX_LEVEL, 1) - 1);
                    mLevelMapScrollView.setupLevelMapTextColors(UtilitiesManager.getInstance().getColorFromHexValue(com.obmeto.helpers.Constants.getInstance().getValue("levelMapLineColor")),
                            UtilitiesManager.getInstance().getColorFromHexValue(com.obmeto.helpers.Constants.getInstance().getValue("levelMapSolvedFontColor")),
                            UtilitiesManager.getInstance().getColorFromHexValue(com.obmeto.helpers.Constants.getInstance().getValue("levelMapUnsolvedFontColor")));
                    mLevelMapScrollView.setupLevelMapIconResIDs(R.drawable.level_solved_icon, R.drawable.level_unsolved_icon, R.drawable.level_locked_icon, R.drawable.level_infinity_icon);
                    // Makes this activity the map's listener, so taps on map items reach
                    // onUnlockedLevelItemClicked and onLockedLevelItemClicked.
                    mLevelMapScrollView.setup(MainActivity.this);
                    rlLevelHolder.addView(mLevelMapScrollView);
                }
            });
        }

        setupNativeAd();
        rlNativeItemRoot.setVisibility(View.GONE);
        imgLogo.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlStartGame:
                if (!lockedForGameStarted) {
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.forward);
                    lockedForGameStarted = true;
                    // Past the counted levels, play resumes from the highest unlocked level; for
                    // example, with a limit of 100 and currentLevel 101, the stored max level is
                    // started.
                    startGame(currentLevel > Constants.UNLIMITED_HINTS_LEVEL ? UtilitiesManager.getInstance().getPref(getApplicationContext()).getInt(Constants.KEY_USER_MAX_LEVEL, 1) : currentLevel);
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);

                }
                break;
            case R.id.btnNext:
                // Next moves only up to the highest unlocked level; for example, with max level 5
                // and currentLevel 5, the tap just plays the click sound.
                if (currentLevel < UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_MAX_LEVEL, 1))
                    changeLevel(++currentLevel);
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
                break;
            // The daily reward tile and the shop button open the same dialog.
            case R.id.rlDailyReward:
            case R.id.rlShop:
                openShop();
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
                break;
            case R.id.btnPrevious:
                if (currentLevel > 1) {
                    changeLevel(--currentLevel);
                }
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
                break;
            case R.id.btnSound:
                // The preference is read after handleSoundsState, so the click sound plays only
                // when sound ends up on.
                UtilitiesManager.getInstance().handleSoundsState(this, btnSound);
                if (UtilitiesManager.getInstance().getPref(this).getBoolean(Constants.KEY_SOUND, true))
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
                break;
            default:
                break;
        }
    }

    /**
     * Blocks reopening the shop for 500 ms after a tap.
     */
    boolean shopPressedLock = false;
    ShopDialog shopDialog;

    /**
     * Saves a blurred capture of the current screen in UIApplication.blurredBgdImage, then shows a
     * new ShopDialog unless one was opened within the last 500 ms.
     */
    void openShop() {
        // The capture and its blur (radius 25) are made even when the lock blocks a new dialog.
        UIApplication.blurredBgdImage = ScalingPhotos.getBitmapFromView(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        UIApplication.blurredBgdImage = ScalingPhotos.blurImage(this, UIApplication.blurredBgdImage, 25);
        if (!shopPressedLock) {
            shopDialog = new ShopDialog(this);
            shopPressedLock = true;
            // Only onFinish matters here: after 500 ms the lock is released, and the 100 ms ticks
            // do nothing.
            CountDownTimer shopIdleTimer = new CountDownTimer(500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    shopPressedLock = false;
                }
            };
            shopIdleTimer.start();
            if (shopDialog != null && !shopDialog.isShowing()) {
                shopDialog.show();
            }
        }

        // The listener goes on the latest dialog on every call. On dismiss, the reward tile shows
        // the collect state if a reward is available, and otherwise the countdown background with
        // the timer.
        if (shopDialog != null) {
            shopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (DRManager.getInstance().isDailyRewardAvailable(getApplicationContext())) {
                        dailyRewardAvailable();
                    } else {
                        if (rlDailyReward != null)
                            rlDailyReward.setBackgroundResource(R.drawable.daily_award_countdown);
                        txtDailyRewardTimer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Brings the level controls in line with stored progress: without the map it sets the arrow
     * buttons and the number text, with the map it refreshes the map's states.
     */
    void resolveLevel() {
        if (!com.obmeto.helpers.Constants.getInstance().getValue("levelMap").equalsIgnoreCase("YES")) {
            btnPrevious.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);

            //Previous button not visible for first level.
            if (currentLevel == 1)
                btnPrevious.setVisibility(View.GONE);

            //Next button not visible for last level.
            if (currentLevel == UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_MAX_LEVEL, 1) || currentLevel > Constants.UNLIMITED_HINTS_LEVEL)
                btnNext.setVisibility(View.GONE);

            // The endless level shows the locale's infinity symbol from DecimalFormatSymbols.
            if (currentLevel > Constants.UNLIMITED_HINTS_LEVEL)
                txtLevel.setText(DecimalFormatSymbols.getInstance().getInfinity());
            else
                txtLevel.setText("" + currentLevel);
        } else {
            // The last played and max levels are converted to the map's zero-based positions.
            if (mLevelMapScrollView != null)
                mLevelMapScrollView.refreshLevelStates(UtilitiesManager.getInstance().getPref(getApplicationContext()).getInt(Constants.KEY_USER_LAST_PLAYED_LEVEL, 1) - 1,
                        UtilitiesManager.getInstance().getPref(getApplicationContext()).getInt(Constants.KEY_USER_MAX_LEVEL, 1) - 1);
        }
    }

    /**
     * Updates the arrows and level text after Next or Previous has already changed currentLevel,
     * which equals levelToStart for these callers.
     */
    void changeLevel(int levelToStart) {
        btnPrevious.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        //Previous button not visible for first level.
        if (levelToStart <= 1)
            btnPrevious.setVisibility(View.GONE);
        else if (levelToStart == UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_MAX_LEVEL, 1)) {
            btnNext.setVisibility(View.GONE);
        }

        // If the text already shows infinity, this is a Previous from the endless level, and
        // currentLevel is pulled back to the last counted level; for example, with a limit of 100,
        // a Previous from 150 lands on 100, not 149.
        if (!txtLevel.getText().toString().equals(DecimalFormatSymbols.getInstance().getInfinity())) {
            if (currentLevel > Constants.UNLIMITED_HINTS_LEVEL) {
                txtLevel.setText(DecimalFormatSymbols.getInstance().getInfinity());
                btnNext.setVisibility(View.GONE);
            } else
                txtLevel.setText("" + currentLevel);
        } else {
            txtLevel.setText("" + Constants.UNLIMITED_HINTS_LEVEL);
            currentLevel = Constants.UNLIMITED_HINTS_LEVEL;
        }
    }

    /**
     * Stores the chosen level as last played before launching PlayActivity; onActivityResult reads
     * that same key back.
     */
    void startGame(int levelToStart) {
        UtilitiesManager.getInstance().getPref(MainActivity.this).edit().putInt(Constants.KEY_USER_LAST_PLAYED_LEVEL, levelToStart).apply();
        startActivityForResult(new Intent(this, PlayActivity.class), Constants.START_GAME_REQUEST);
        UtilitiesManager.startActivityAnimation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Constants.START_GAME_REQUEST:
                //Back from the game, resolve current level.
                currentLevel = UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_LAST_PLAYED_LEVEL, 1);
                // currentLevel was just reloaded from the last-played preference, which the game
                // may have changed, so the controls are refreshed against it.
                resolveLevel();
                break;
        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // Only the banner action ID fills the holder, and the old banner view is removed first so
        // that a single banner is shown.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_banner))) {
            ViewGroup bannerView = CMSMain.bannerViewForActionID(this, actionID);
            if (bannerView != null && rlAdViewHolder != null) {
                rlAdViewHolder.setVisibility(View.VISIBLE);
                rlAdViewHolder.removeAllViews();
                rlAdViewHolder.addView(bannerView);
            }
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // The holder is hidden but not emptied, so its old view stays until a new banner replaces
        // it.
        super.bannerUnavaibleForActionID(actionID);
        if (rlAdViewHolder != null) {
            rlAdViewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the native ad area in place of the logo and fills it from the CMS; if there is no ad
     * or no horizontal image link, it falls back to removeNativeAd.
     */
    private void refreshNativeAd() {
        rlNativeItemRoot.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);

        final String actionID = getString(R.string.cms_native);

        final CMSAd ad = CMSMain.getNativeAdForActionID(this, actionID);

        if (ad != null && ad.splashHorizontalLink() != null) {

            //Set text for title and call to action.
            txtNativeAdTitle.setText(ad.getName());
            txtNativeAdButtonTitle.setText(ad.getCallToAction());

            //Download native ad image from URL and store it in ImageView.
            rlNativeItemHolder.setVisibility(View.INVISIBLE);

            //Show the loading progress while the ad is hidden.
            pbLoading.setVisibility(View.VISIBLE);

            llMustViewAdTextHolder.setVisibility(View.VISIBLE);

            // The holder stays invisible with the progress bar showing until the image arrives; a
            // failed download removes the ad.
            ImageLoader.getInstance().displayImage(ad.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    pbLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Without its image the ad is removed and the logo comes back.
                    removeNativeAd();
                }

                @Override
                public void onLoadingComplete(String s, final View view, Bitmap bitmap) {

                    // Returns early if the views are missing when the callback arrives.
                    if (pbLoading == null || rlNativeItemRoot == null)
                        return;

                    //Show the Ad after successfully downloaded image.
                    pbLoading.setVisibility(View.INVISIBLE);
                    rlNativeItemHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            // The image, title and call-to-action button are registered as the clickable parts of
            // the ad, with the root as their container.
            ArrayList<View> listOfViewsToRegister = new ArrayList<>();
            listOfViewsToRegister.add(imgNativeAd);
            listOfViewsToRegister.add(txtNativeAdTitle);
            listOfViewsToRegister.add(txtNativeAdButtonTitle);

            ad.registerViewForInteraction(this, rlNativeItemRoot, listOfViewsToRegister);

            // The view the ad requires goes into rlMustViewHolder, replacing any earlier one so
            // that views do not pile up across refreshes.
            final View mustView = ad.mustIncludeView(this);
            if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                rlMustViewHolder.removeAllViews();
            }

            if (mustView != null) {
                rlMustViewHolder.addView(mustView);
            }

            // Reports the ad as used and marks it added, which stops nativeAvaiableForActionID
            // from loading another.
            CMSMain.nativeAdUsed(this, ad.getAdID());
            nativeAdAdded = true;
        } else {
            removeNativeAd();
        }
    }

    /**
     * Hides the ad, shows the logo again and clears the flag, so the next availability callback
     * can load a new ad.
     */
    private void removeNativeAd() {
        nativeAdAdded = false;
        rlNativeItemRoot.setVisibility(View.GONE);
        imgLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        //If the CMS add content is native, load it in the root layout dynamically.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {

            //If native ads on main screen enabled, add it. If it was already added, just return.
            if (com.obmeto.helpers.Constants.getInstance().getValue("nativesHome") == null || !com.obmeto.helpers.Constants.getInstance().getValue("nativesHome").equalsIgnoreCase("YES") || nativeAdAdded) {
                return;
            }

            refreshNativeAd();
        }
    }

    @Override
    public void nativeDidClick(String adId) {
        super.nativeDidClick(adId);

        // A click swaps in a fresh native ad whatever the value of nativeAdAdded.
        refreshNativeAd();
    }

    @Override
    public void videoRewardedForActionID(String actionID) {
        super.videoRewardedForActionID(actionID);

        //Add hints for the watched video.
        UtilitiesManager.addRewardHints(this, true, Constants.WATCHED_VIDEO_HINTS);
    }

    @Override
    public void onTimeTick(long time) {
        // DRManager calls this during the countdown; displayTimer writes the remaining time into
        // the timer text.
        if (txtDailyRewardTimer != null) {
            txtDailyRewardTimer.setVisibility(View.VISIBLE);
            UtilitiesManager.displayTimer(time, txtDailyRewardTimer, false);
        }
    }

    @Override
    public void onTimeFinish() {
        // When the countdown ends, the tile switches to the collect state.
        dailyRewardAvailable();
    }

    /**
     * Shared by onTimeFinish, onResume and the shop dismiss listener: it hides the timer and sets
     * the collect background.
     */
    private void dailyRewardAvailable() {
        if (txtDailyRewardTimer != null) {
            txtDailyRewardTimer.setVisibility(View.GONE);
        }

        if (rlDailyReward != null) {
            rlDailyReward.setBackgroundResource(R.drawable.daily_award_collect);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInActivity = true;
        // Releasing the start lock here lets the start button work again after returning from a
        // game.
        lockedForGameStarted = false;
        resolveLevel();

        //Resume daily reward manager.
        DRManager.getInstance().onResume(this);

        // This only switches to the collect state; the countdown display is driven by onTimeTick.
        if (DRManager.getInstance().isDailyRewardAvailable(this)) {
            dailyRewardAvailable();
        }

        // Once the last played level reaches the endless limit, the challenge image is hidden; if
        // mRunnable runs after this, it takes its cancel branch instead of starting the pulse.
        if (UtilitiesManager.getInstance().getPref(this).getInt(Constants.KEY_USER_LAST_PLAYED_LEVEL, 0) >= Constants.UNLIMITED_HINTS_LEVEL)
            findViewById(R.id.imgChallenge).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInActivity = false;

        //Stop daily reward manager.
        DRManager.getInstance().onStop(this);

        //If activity is not finishing and CMS asks for it, remove the native ad from view.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
            removeNativeAd();
        }

        // When finishing, the pulse and any pending mRunnable are stopped so that neither runs
        // after the activity goes away.
        if (this.isFinishing()) {
            if (animation != null)
                animation.cancel();
            if (mHandler != null)
                mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // If the exit interstitial is shown, the activity is not closed here;
        // takeoverADhiddenForActionID finishes it once that ad is hidden.
        if (!CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_app_exit))) {
            super.onBackPressed();
        }
    }

    /**
     * Both the available and unavailable start-interstitial callbacks update LoadingManager and
     * then start KPNMain, so it starts whether or not an ad is ready.
     */
    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);

        //Update loading for interstitial in AppStart.
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();

        //Start KPN.
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);

        //Update loading for interstitial in AppStart.
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();

        //Start KPN.
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // An open shop dialog is closed when the CMS reports it has started; the loading screen is
        // shown again only if showLoadingAfterCMSRestart is YES.
        if (shopDialog != null && shopDialog.isShowing()) {
            shopDialog.dismiss();
        }
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_appStart), com.obmeto.helpers.Constants.getInstance().getValue("showLoadingAfterCMSRestart") != null && com.obmeto.helpers.Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
        super.takeoverADdisplayedForActionID(actionID);
        interstitalIsShowing = true;
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        interstitalIsShowing = false;

        // Only the exit ad finishes the activity; other takeover ads just clear the flag.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_app_exit))) {
            finish();
        }
    }

    /**
     * Posted once from onCreate with a 3000 ms delay. It starts the pulse if the challenge image
     * is still visible and the animation is not already running; otherwise it cancels the
     * animation and drops it.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (imgChallenge.getVisibility() == View.VISIBLE) {
                if (animation != null && !animation.isRunning())
                    animation.start();
            } else {
                animation.cancel();
                animation = null;
            }
        }
    };

    @Override
    public void onUnlockedLevelItemClicked(int levelToStart) {
        // The last map item is the endless level (the total count is UNLIMITED_HINTS_LEVEL + 1)
        // and starts from the highest unlocked level; for example, with a limit of 100, tapping
        // item 101 with max level 37 plays 37.
        if (levelToStart == mLevelMapScrollView.getTotalLevelsCount()) {
            currentLevel = UtilitiesManager.getInstance().getPref(getApplicationContext()).getInt(Constants.KEY_USER_MAX_LEVEL, 1);
        } else {
            currentLevel = levelToStart;
        }
        startGame(currentLevel);
    }

    @Override
    public void onLockedLevelItemClicked() {
        // Locked items give only audio feedback and start nothing.
        SoundManager.getInstance(this).playSounds(R.raw.no_hints);
    }
}
