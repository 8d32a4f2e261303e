/*
 * Walks the app's screens under Robolectric and checks, per job, the views each screen shows, the
 * intents it starts, the static fields it changes, and the dialogs, toasts and log lines it
 * leaves. A class-wide setup starts the local maker server once and points the JVM's http and
 * https proxy settings at it; teardown stops it. Before each test, freshState puts the static
 * fields of Counter, SavedNotes and CustomDialog back to one known range, so no test depends on
 * what another left. The helpers open, launch and follow let a test move from one screen to the
 * next, and touch, hold and idle drive the fingerprint view on the main looper's clock.
 */
package com.lt.bodyweightfingersimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import makerserver.MakerServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

/**
 * One test for each thing the app does, through its screens as the app joins them. The
 * maker's server is the stand-in under stubs/, reached through the http and https proxy settings;
 * it takes reviews over TLS alone, which the JDK's TLS serves here, as Conscrypt breaks it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppJobsTest {
    /**
     * The app's own package, used for the scanner sound's resource URI, the launch intent, the
     * store URLs and the launch log line.
     */
    private static final String PKG = "com.lt.bodyweightfingersimulator";
    /**
     * Every store-listing and share assertion appends a package name to this prefix.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private static HttpServer makerServer;
    private static ServerSocket reviewProxy;

    @BeforeClass
    public static void startMakerServer() throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back from getAddress, so
        // the proxy setting always matches the server.
        makerServer = MakerServer.start(0, new File("stubs/icons"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(makerServer.getAddress().getPort()));
        // startTls also fills MakerServer.tls, so it must run before the next line reads that
        // field, which is null until then.
        reviewProxy = MakerServer.startTls(0);
        // With this factory as the default, the app's HTTPS connections accept the self-signed
        // review certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(MakerServer.tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        // This port is the CONNECT tunnel, not the HTTPS service, which listens on its own random
        // port that only the tunnel knows.
        System.setProperty("https.proxyPort", String.valueOf(reviewProxy.getLocalPort()));
    }

    @AfterClass
    public static void stopMakerServer() throws Exception {
        // Closing reviewProxy makes its accept loop throw, and that handler also stops the HTTPS
        // review service.
        makerServer.stop(0);
        reviewProxy.close();
    }

    @Before
    public void freshState() {
        // Gives ShadowMediaPlayer media info for the scanner sound, with a 1000 ms duration and no
        // preparation delay, so screens can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PKG + "/" + R.raw.scanner),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // These fields are static and keep their values between tests in the same run, so each one
        // is set here.
        Counter.firstInit = false;
        SavedNotes.note1 = null;
        CustomDialog.choosen = false;
        Counter.counter = 0;
        Counter.adNotAgain = false;
        Counter.fromFrame = false;
        Counter.mode = 1;
        Counter.soundOff = false;
        Counter.heightUnits = 0;
        // As if 54 in had been picked: row {54, 70, 130}.
        Counter.counterCalibration = 1;
        // avgValue is the midpoint, (70 + 130) / 2 = 100 lb, and avgValue2 is the same weight in
        // kg: 100 × 0.453592 ≈ 45.36.
        Counter.minValue = 70;
        Counter.maxValue = 130;
        Counter.avgValue = 100;
        Counter.avgValue2 = 45.36f;
        // Scanner mode with no measured weight; tests that need the estimate view set these the
        // other way before opening a screen.
        Counter.scanOrEvaluation = true;
        Counter.showMeasured = false;
    }

    @Test
    public void launcherOpensEntryScreenThatLoadsIconsAndRevealsStartAfterFiveSeconds() throws Exception {
        long opened = System.currentTimeMillis();
        Activity framework = launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG));
        assertTrue(framework instanceof Framework);
        assertEquals(View.VISIBLE, framework.findViewById(R.id.textView).getVisibility());
        assertEquals(View.VISIBLE, framework.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, framework.findViewById(R.id.btn_start).getVisibility());
        int[] icons = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};
        // Polls for up to 150 × 100 ms of real time, idling the main looper on each pass so posted
        // work runs, and stops once Start is visible and all four icons hold bitmaps.
        for (int waited = 0; waited < 150; waited++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            boolean loaded = framework.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE;
            for (int id : icons) {
                loaded &= ((ImageView) framework.findViewById(id)).getDrawable() instanceof BitmapDrawable;
            }
            if (loaded) {
                break;
            }
        }
        // Wall-clock time, not looper time, so this passes only if the reveal really waited five
        // seconds.
        assertTrue(System.currentTimeMillis() - opened >= 5000);
        for (int id : icons) {
            assertTrue(((ImageView) framework.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(View.VISIBLE, framework.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, framework.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, framework.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, framework.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void promotedAppButtonsOpenTheirStoreListings() {
        Activity framework = open(Framework.class);
        int[] buttons = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};
        String[] packages = {"com.lt.distancelasermeter", "com.lt.trafficlightchangersim", "com.lt.maxzoom",
                "com.lt.metaldetectorsimulator"};
        // buttons[i] pairs with packages[i]; getNextStartedActivity removes the intent it returns,
        // so each pass reads only the intent from its own click.
        for (int i = 0; i < 4; i++) {
            framework.findViewById(buttons[i]).performClick();
            Intent listing = shadowOf(framework).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, listing.getAction());
            assertEquals(STORE + packages[i], listing.getDataString());
        }
    }

    @Test
    public void moreAppsOpensTheMakersStorePage() {
        Activity framework = open(Framework.class);
        framework.findViewById(R.id.btn_more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(framework).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTextWithThisAppsStoreUrl() {
        Activity framework = open(Framework.class);
        framework.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(framework).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the share_text string, one space, then this app's store URL.
        assertEquals(framework.getString(R.string.share_text) + " " + STORE + PKG, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startResetsMeasurementOpensHeightPickerAndShowsTheAd() {
        // Values that differ from the reset ones, so assertReset can show that Start put them
        // back.
        Counter.counterCalibration = 4;
        Counter.scanOrEvaluation = false;
        Counter.showMeasured = true;
        Activity framework = open(Framework.class);
        framework.findViewById(R.id.btn_start).performClick();
        assertEquals(HeightActivity.class.getName(), shadowOf(framework).getNextStartedActivity().getComponent().getClassName());
        assertReset();
        // InterstitialAd.show clears loaded, so a false isLoaded here means the ad was shown.
        assertFalse(InterstitialHandler.mInterstitialAd.isLoaded());
        assertTrue(Counter.adNotAgain);
    }

    @Test
    public void heightPickerTurnsHeightIntoWeightRange() {
        Activity framework = open(Framework.class);
        framework.findViewById(R.id.btn_start).performClick();
        Activity height = follow(framework);
        NumberPicker picker = height.findViewById(R.id.np);
        // In centimetres the picker runs from 80 to 200, with 140 selected when the screen opens.
        assertPicker(picker, "80", "200", "140");
        tap(height, R.string.next);
        // 140 cm is 55.12 in: 0.11 of the way from row {55, 70, 132} to row {56, 70, 135}.
        assertRange(70f, 132.33f, 101.165f, 0.001f);
        assertEquals(45.89f, Counter.avgValue2, 0.001f);
        assertEquals(CalibrationActivity.class.getName(), shadowOf(height).getNextStartedActivity().getComponent().getClassName());

        // Switching to inches rebuilds the picker as 30 to 78 with 54 selected, the row freshState
        // uses, so the range below matches with no tolerance.
        height.findViewById(R.id.radioInches).performClick();
        assertPicker(picker, "30", "78", "54");
        tap(height, R.string.next);
        assertRange(70f, 130f, 100f, 0f);
        assertEquals(45.36f, Counter.avgValue2, 0f);
    }

    @Test
    public void holdingTheFingerprintSweepsToTheEstimateAndLettingGoEarlyCancels() {
        Activity calibration = open(CalibrationActivity.class);
        assertEquals("1/3", text(calibration, R.id.headerCounter));
        ImageView fingerprint = calibration.findViewById(R.id.imageView11);
        View laser = calibration.findViewById(R.id.imageView12);
        touch(calibration, MotionEvent.ACTION_DOWN);
        // After 100 ms of looper time the scan is under way: fingerprint lit and laser moved down
        // from y = 0.
        idle(100);
        assertEquals(R.drawable.fingerprinton, imageOf(fingerprint));
        assertEquals(View.VISIBLE, laser.getVisibility());
        assertTrue(laser.getY() > 0);
        touch(calibration, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.fingerprint, imageOf(fingerprint));
        assertEquals(View.INVISIBLE, laser.getVisibility());
        assertEquals(0f, laser.getY(), 0f);
        // A further 3000 ms after letting go shows that a cancelled hold never finishes the
        // screen.
        idle(3000);
        assertFalse(calibration.isFinishing());

        hold(calibration);
        assertTrue(calibration.isFinishing());
        Activity estimate = follow(calibration);
        assertEquals(View.VISIBLE, estimate.findViewById(R.id.estimationLayout).getVisibility());
        assertEquals(View.GONE, estimate.findViewById(R.id.buttonLayout).getVisibility());
        // The estimate shows avgValue in pounds, 100.0, since the fresh state is in lb.
        assertEquals("100.0", text(estimate, R.id.estimation));
        assertEquals("lb", text(estimate, R.id.estimationUnit));
    }

    @Test
    public void threeAnswersHalveTheRangeThenNextOpensTheWeightScreen() {
        Activity calibration = open(CalibrationActivity.class);
        int[] answers = {R.string.less, R.string.greater, R.string.less};
        // Each answer halves the range at avg: less on 70..130 keeps 70..100 with avg 85; greater
        // keeps 85..100 with avg 92.5; less keeps 85..92.5 with avg 88.75.
        float[][] ranges = {{70, 100, 85}, {85, 100, 92.5f}, {85, 92.5f, 88.75f}};
        for (int i = 0; i < 3; i++) {
            assertEquals((i + 1) + "/3", text(calibration, R.id.headerCounter));
            hold(calibration);
            Activity estimate = follow(calibration);
            tap(estimate, answers[i]);
            assertRange(ranges[i][0], ranges[i][1], ranges[i][2], 0f);
            calibration = follow(estimate);
        }
        // 88.75 lb × 0.453592 ≈ 40.256 kg.
        assertEquals(88.75f * 0.453592f, Counter.avgValue2, 0.001f);
        assertEquals("", text(calibration, R.id.headerCounter));
        assertEquals(View.GONE, calibration.findViewById(R.id.buttonLayout).getVisibility());
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.caliCompleted).getVisibility());
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.btn_next).getVisibility());
        tap(calibration, R.string.next);
        assertEquals(MainActivity.class.getName(), shadowOf(calibration).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weightScanShowsTheWeightAndTheInfoToastOnce() {
        Activity main = open(MainActivity.class);
        assertEquals("", text(main, R.id.textView1));
        hold(main);
        Activity weighed = follow(main);
        TextView shown = weighed.findViewById(R.id.textView1);
        float weight = Float.parseFloat(shown.getText().toString());
        // The scan shows a weight near avgValue of 100 lb, anywhere from 99 to 100.
        assertTrue(weight >= 99f && weight <= 100f);
        assertEquals("lb", text(weighed, R.id.textView2));
        assertEquals("fonts/digit.ttf", shadowOf(shown.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(weighed.getString(R.string.app_info), ShadowToast.getTextOfLatestToast());
        open(MainActivity.class);
        // A second MainActivity opening leaves the toast count at 1, so the info toast appears
        // only once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void unitSwitchFlipsKilogramsAndPoundsOnBothScreens() {
        Counter.showMeasured = true;
        Activity main = open(MainActivity.class);
        tap(main, R.string.unit);
        Activity inKilograms = follow(main);
        assertEquals("kg", text(inKilograms, R.id.textView2));
        float weight = Float.parseFloat(text(inKilograms, R.id.textView1));
        // 100 lb is about 45.36 kg, and the shown value may be up to about 0.46 kg lower.
        assertTrue(weight >= 44.9f && weight <= 45.36f);

        // Estimate mode makes CalibrationActivity show avgValue2 directly, 45.36 kg.
        Counter.scanOrEvaluation = false;
        Activity estimate = open(CalibrationActivity.class);
        assertEquals("45.36", text(estimate, R.id.estimation));
        assertEquals("kg", text(estimate, R.id.estimationUnit));
        tap(estimate, R.string.unit);
        assertEquals("lb", text(follow(estimate), R.id.estimationUnit));
    }

    @Test
    public void soundSwitchMutesAndUnmutesScannerSoundAndVibration() {
        Activity calibration = open(CalibrationActivity.class);
        // Each unit or sound tap restarts the screen, so the new state is read from the followed
        // activity.
        calibration.findViewById(R.id.soundOn).performClick();
        Activity muted = follow(calibration);
        assertEquals(R.drawable.muted, imageOf(muted.findViewById(R.id.soundOn)));
        touch(muted, MotionEvent.ACTION_DOWN);
        assertFalse(SavedNotes.note1.sound.isPlaying());
        assertFalse(shadowOf((Vibrator) muted.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
        touch(muted, MotionEvent.ACTION_UP);

        Activity main = open(MainActivity.class);
        main.findViewById(R.id.soundOn).performClick();
        Activity loud = follow(main);
        assertEquals(R.drawable.soundon, imageOf(loud.findViewById(R.id.soundOn)));
        touch(loud, MotionEvent.ACTION_DOWN);
        assertTrue(SavedNotes.note1.sound.isPlaying());
        assertTrue(shadowOf((Vibrator) loud.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void backFromScannerScreensResetsAndReopensHeightPicker() {
        // Both scanner screens are dirtied the same way each pass, so the reset is checked for
        // each one separately.
        for (Class<? extends Activity> screen : List.of(CalibrationActivity.class, MainActivity.class)) {
            Counter.counterCalibration = 3;
            Counter.scanOrEvaluation = false;
            Counter.showMeasured = true;
            Activity activity = open(screen);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertEquals(HeightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertReset();
        }
    }

    @Test
    public void rateOpensTheRatingDialogOnceThenTheInfoDialog() {
        for (Class<? extends Activity> screen : List.of(CalibrationActivity.class, MainActivity.class)) {
            Activity activity = open(screen);
            SharedPreferences rater = activity.getSharedPreferences(Counter.PREF_NAME, 0);
            // Clearing the preferences makes the first tap behave as if the app had never been
            // rated.
            rater.edit().clear().commit();
            tap(activity, R.string.rate);
            assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
            // The first rate tap records LAUNCHES = 1, so the second tap shows the info dialog
            // instead.
            assertEquals(1, rater.getInt(Counter.LAUNCHES, 0));
            ShadowDialog.getLatestDialog().dismiss();
            tap(activity, R.string.rate);
            assertInfoDialog(activity);
        }
    }

    @Test
    public void ratingDialogPostsStarsAndTrimmedMessageAndOpensStoreForHighRatings() throws Exception {
        Activity main = open(MainActivity.class);
        // One star then declining closes the dialog; no post must come from it.
        CustomDialog declined = rate(main, R.id.star1);
        declined.findViewById(R.id.btn_no_send_msg).performClick();
        assertFalse(declined.isShowing());

        CustomDialog low = rate(main, R.id.star2);
        assertEquals(R.drawable.stern, imageOf(low.findViewById(R.id.star2)));
        assertEquals(R.drawable.sterngrey, imageOf(low.findViewById(R.id.star3)));
        assertEquals(View.GONE, low.findViewById(R.id.buttons_star5).getVisibility());
        ((EditText) low.findViewById(R.id.edittext)).setText("  too slow  ");
        low.findViewById(R.id.btn_send_msg).performClick();
        // Posts go out one after another, so a post from the declined dialog would come first.
        assertEquals("message: review app_id=84 stars=2 msg=too slow", awaitPosts(1).get(0));

        // Without an activity for the market scheme the five-star path could not start the store
        // intent checked below.
        registerStoreApp();
        CustomDialog high = rate(main, R.id.star5);
        assertEquals(View.GONE, high.findViewById(R.id.edittext).getVisibility());
        assertEquals(View.GONE, high.findViewById(R.id.buttons_star1).getVisibility());
        high.findViewById(R.id.btn_send_msg1).performClick();
        assertEquals("market://details?id=" + PKG, shadowOf(main).getNextStartedActivity().getDataString());
        // A five-star review hides the message field, so its post carries no msg part.
        assertEquals("message: review app_id=84 stars=5", awaitPosts(2).get(1));
    }

    @Test
    public void reviewOpensTheStoreListingWhenAStoreAppHandlesItUntilRated() {
        List<Activity> screens = List.of(open(CalibrationActivity.class), open(MainActivity.class));
        for (Activity activity : screens) {
            tap(activity, R.string.review);
            // With no store app installed, a review tap starts nothing at all.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        registerStoreApp();
        for (Activity activity : screens) {
            activity.getSharedPreferences(Counter.PREF_NAME, 0).edit().clear().commit();
            tap(activity, R.string.review);
            assertEquals("market://details?id=" + PKG, shadowOf(activity).getNextStartedActivity().getDataString());
            // LAUNCHES = 1 marks the app as rated, so the next review tap shows the info dialog
            // instead of the store.
            activity.getSharedPreferences(Counter.PREF_NAME, 0).edit().putInt(Counter.LAUNCHES, 1).commit();
            tap(activity, R.string.review);
            assertInfoDialog(activity);
        }
    }

    @Test
    public void interstitialIsPacedAcrossScreens() {
        // With no handler left, opening a screen must build one, which loads an ad at once.
        InterstitialHandler.mInterstitialAd = null;
        open(HeightActivity.class);
        // No handler yet: the screen builds one, which loads an ad.
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
        open(MainActivity.class);
        // MainActivity shows the loaded ad, clearing loaded, and sets adNotAgain.
        assertFalse(InterstitialHandler.mInterstitialAd.isLoaded());
        assertTrue(Counter.adNotAgain);
        open(CalibrationActivity.class);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
        // After another screen, MainActivity clears adNotAgain and leaves the counter somewhere
        // from 0 to 4.
        open(MainActivity.class);
        assertFalse(Counter.adNotAgain);
        assertTrue(Counter.counter >= 0 && Counter.counter <= 4);
        Counter.counter = 2;
        // From 2, opening HeightActivity takes the counter down by one.
        open(HeightActivity.class);
        assertEquals(1, Counter.counter);
        Counter.fromFrame = true;
        // With fromFrame set, HeightActivity leaves the counter at 1 and clears the flag.
        open(HeightActivity.class);
        assertEquals(1, Counter.counter);
        assertFalse(Counter.fromFrame);
        // CalibrationActivity takes the counter from 1 to 0 and keeps a loaded ad.
        open(CalibrationActivity.class);
        assertEquals(0, Counter.counter);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
        // At a counter of 0, HeightActivity shows the ad and sets adNotAgain.
        open(HeightActivity.class);
        assertFalse(InterstitialHandler.mInterstitialAd.isLoaded());
        assertTrue(Counter.adNotAgain);
    }

    @Test
    public void entryScreenReportsTheLaunch() {
        open(Framework.class);
        // The launch report appears as the first log line under the Stats tag.
        assertEquals("launch of " + PKG, ShadowLog.getLogsForTag("Stats").get(0).msg);
    }

    /**
     * The state that both Start and Back must leave: first calibration step, an all-zero range,
     * scanner mode, nothing measured, and fromFrame set.
     */
    private static void assertReset() {
        assertEquals(1, Counter.counterCalibration);
        assertRange(0f, 0f, 0f, 0f);
        assertTrue(Counter.scanOrEvaluation);
        assertFalse(Counter.showMeasured);
        assertTrue(Counter.fromFrame);
    }

    /** The drawable resource that an image view shows. */
    private static int imageOf(ImageView view) {
        // Compares by the resource id the drawable was created from, not by the drawable object.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A delta of 0 demands exact values.
     */
    private static void assertRange(float min, float max, float avg, float delta) {
        assertEquals(min, Counter.minValue, delta);
        assertEquals(max, Counter.maxValue, delta);
        assertEquals(avg, Counter.avgValue, delta);
    }

    /**
     * Picker values are used as indexes into the displayed values, so this reads correctly only
     * while the picker's minimum is 0.
     */
    private static void assertPicker(NumberPicker picker, String first, String last, String selected) {
        assertEquals(first, picker.getDisplayedValues()[0]);
        assertEquals(last, picker.getDisplayedValues()[picker.getMaxValue()]);
        assertEquals(selected, picker.getDisplayedValues()[picker.getValue()]);
    }

    private static void assertInfoDialog(Activity activity) {
        Dialog info = ShadowDialog.getLatestDialog();
        // The info dialog must be an AppCompat AlertDialog that is still showing.
        assertTrue(info instanceof AlertDialog && info.isShowing());
        assertEquals(activity.getString(R.string.app_info3msg), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        // Dismissing keeps this dialog from being taken as the latest one by a later check.
        info.dismiss();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs the whole start of the lifecycle through resume and visible before the
        // activity is returned.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static Activity launch(Intent intent) {
        try {
            // Builds the class named in the intent's component; an intent with no component fails
            // here.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turned into an AssertionError so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last, the way the app starts it. */
    private static Activity follow(Activity from) {
        // getNextStartedActivity consumes the intent, so a second follow on the same screen finds
        // none and fails.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** Taps the control that shows the given label. */
    private static void tap(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text containing the label, ignoring case, so the first match
        // must be the intended control.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // With no match, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        // Trimmed so padded view text still compares equal.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private static void touch(Activity activity, int action) {
        // The event goes straight to the fingerprint view at (10, 10), with zero down and event
        // times.
        activity.findViewById(R.id.imageView11).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static void hold(Activity activity) {
        touch(activity, MotionEvent.ACTION_DOWN);
        // 3000 ms of looper time counts as a completed scan; no ACTION_UP is sent, so the finger
        // stays down.
        idle(3000);
    }

    private static void idle(long millis) {
        // Advances the looper clock and runs tasks due within it; no real time passes, unlike the
        // sleeps above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static CustomDialog rate(Activity activity, int star) {
        // Cleared before building so a star chosen in an earlier dialog has no effect on this one.
        CustomDialog.choosen = false;
        CustomDialog dialog = new CustomDialog(activity, activity);
        dialog.show();
        dialog.findViewById(star).performClick();
        // Picking any star must show the info1 view before the dialog is returned.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.info1).getVisibility());
        return dialog;
    }

    private static List<String> awaitPosts(int count) throws InterruptedException {
        List<String> posts = new ArrayList<>();
        // Waits up to 200 × 50 ms, rereading every STRING log line on each pass; on timeout fewer
        // than count posts come back and the caller's get fails.
        for (int i = 0; i < 200 && posts.size() < count; i++) {
            Thread.sleep(50);
            posts = ShadowLog.getLogsForTag("STRING").stream().map(log -> log.msg).collect(Collectors.toList());
        }
        return posts;
    }

    private static void registerStoreApp() {
        ComponentName store = new ComponentName("store.app", "store.app.Listing");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // An ACTION_VIEW filter with the default category and the market scheme lets market
        // intents resolve to this registered activity.
        packages.addIntentFilterForActivity(store, market);
    }
}
