/*
 * Sets up a full-screen window and fills static flags about the device and configuration for the
 * game, then creates the GameView, requests the orientation it picks, sizes its layout from the
 * display and shows it. Lifecycle callbacks reach the view: onPause marks the game suspended and
 * releases its resources, and onResume resets input only after a real pause. The game calls the
 * other methods to change window flags, orientation and a timed ad flag, using the main-thread
 * handler made in onCreate.
 */
package jp.ralrerel.tank;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * The launcher activity: shows the GameView full screen and tells it what Android tells the
 * activity (pause and resume, configuration, the device).
 */
public class Tank extends Activity {
    /** Banner ads run beside the game; none here, see prepareInterstitial. */
    public static boolean bannerAdsEnabled;
    /** The activity is paused: the game thread waits, the sounds are released until the resume. */
    public static boolean suspended;
    public static boolean adShowing;
    public static boolean isEmulator;
    public static boolean portraitLocked;
    public static boolean compactPad;
    public static boolean extendedHitArea;
    public static boolean keyButtonsHidden;
    public static boolean orientationPending;
    public static boolean touchFilterDisabled;
    public static String userCode;

    public Handler handler;
    GameView view;
    private boolean bannerPaused;
    private boolean optionEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler(Looper.getMainLooper());
        PackageManager packages = getPackageManager();
        // Counts as an emulator when the build fingerprint or hardware name matches fixed values.
        isEmulator = Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
        // A device that reports no landscape screen is locked to portrait.
        portraitLocked = !packages.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE);
        touchFilterDisabled = packages.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
        userCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        readConfiguration(getResources().getConfiguration());
        setActive(true);
        view = new GameView(this);
        view.setGame(this);
        int orientation = view.resolveOrientation();
        applyOrientation(orientation);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        view.updateLayout(orientation, metrics.widthPixels, metrics.heightPixels);
        setContentView(view);
        view.requestFocus();
    }

    private void readConfiguration(Configuration config) {
        // Keeps only the size bits of screenLayout: small gives the compact pad, large or bigger
        // the extended hit area.
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        compactPad = size == Configuration.SCREENLAYOUT_SIZE_SMALL;
        extendedHitArea = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Key buttons are hidden only when there is neither a keyboard nor navigation hardware.
        keyButtonsHidden = config.keyboard == Configuration.KEYBOARD_NOKEYS
                && config.navigation == Configuration.NAVIGATION_NONAV;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Refreshes the same flags that onCreate read.
        readConfiguration(config);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the view releases its resources.
        suspended = true;
        view.releaseResources2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // suspended is true only after an onPause, so the first resume after onCreate does not
        // reset input.
        if (suspended) {
            view.resetInput();
        }
        suspended = false;
    }

    /**
     * Orientation as GameView keeps it: 1 and -1 are landscape, the others portrait.
     */
    public void applyOrientation(int orientation) {
        // 1 and -1 request landscape; 0, 2 or any other value, portrait.
        setRequestedOrientation(orientation == 1 || orientation == -1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Cleared here because the request has just been made.
        orientationPending = false;
    }

    /**
     * The banner ad pauses while the game shows a dialog or is being played.
     */
    public void setPaused(boolean paused) {
        bannerPaused = paused;
    }

    /**
     * While the game is active the screen stays on.
     */
    public void setActive(final boolean active) {
        // Window flags change on the UI thread: a call from another thread is posted there, and a
        // call from the UI thread runs at once.
        runOnUiThread(() -> {
            if (active) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    /**
     * Stand-in for the interstitial ad: shows nothing from any ad service; adShowing is set while
     * it "shows", for a second.
     */
    public void prepareInterstitial() {
        // The main-thread handler clears the flag about 1000 ms later; a second call within that
        // time posts a second clear, and the first clear still ends the flag early.
        adShowing = true;
        handler.postDelayed(() -> adShowing = false, 1000);
    }
}
