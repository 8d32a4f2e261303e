/*
 * Runs a simulated finger-scan calibration screen that alternates between a scan phase and an
 * evaluation phase, keeping all progress in the static fields of Counter. Pressing the fingerprint
 * starts a Handler-driven laser sweep. When the sweep reaches its end, the activity sets
 * Counter.scanOrEvaluation to false and restarts itself, and onCreate then shows the current
 * estimate. The answer buttons narrow that estimate by halving an interval, count the round and
 * restart into scan mode, until more than three rounds have passed and the completion button
 * appears. The sound, unit and rating buttons also change shared state, then restart the screen or
 * leave it.
 */
package com.lt.bodyweightfingersimulator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class CalibrationActivity extends AppCompatActivity{

    ImageView image;
    ImageView fingerprint;
    ImageView laser;

    private Context ctx;

    private Vibrator vibrator;

    /**
     * Static, so one Handler serves every instance of this screen; a release removes the pending
     * sweep from it.
     */
    private static final Handler handler = new Handler();
    /**
     * laserPosY is the sweep's current y and is advanced by runnableLight. The first* values are
     * captured on the first press after onCreate, which resets first, and are reused for every
     * later press, so the sweep's end and reset position stay fixed while this instance lives.
     */
    private static int laserPosY = 0;
    private static int maxY = 0;
    private static int firstPosY = 0;
    private static int firstMaxY = 0;
    private static boolean first = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_calibration);
        ctx = this;

        //admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //show interstitial ad
        try {
            // Ad pacing works when the previous screen did not set fromFrame and an interstitial
            // is loaded. A countdown of 0 shows the ad and sets adNotAgain. The next such onCreate
            // only clears adNotAgain and draws a new countdown of 0 to 4 from
            // (int)(Math.random()*5). Each later one decrements the countdown until it is 0 again.
            // An ad that is not loaded only triggers a new request.
            if (Counter.fromFrame == false) {
                if (InterstitialHandler.mInterstitialAd.isLoaded() == true) {
                    if (Counter.adNotAgain == false) {
                        if(Counter.counter == 0) {
                            InterstitialHandler.mInterstitialAd.show();
                            Counter.adNotAgain = true;
                        } else {
                            Counter.counter--;
                        }
                    } else {
                        Counter.adNotAgain = false;
                        Counter.counter = (int)(Math.random()*5);
                    }
                } else {
                    InterstitialHandler.requestNewInterstitial();
                }
            }
            // Cleared on each pass that gets here, so a skip set by onBackPressed lasts for just
            // one onCreate.
            Counter.fromFrame = false;
        } catch (Exception e) {
            try {
                new InterstitialHandler(this);
            } catch (Exception eInside) {

            }
        }

        // Reset so the first press on this fresh instance records new start and end positions.
        first = false;

        image = (ImageView)findViewById(R.id.imageView);
        fingerprint = (ImageView)findViewById(R.id.imageView11);
        fingerprint.setOnTouchListener(touch);
        laser = (ImageView)findViewById(R.id.imageView12);

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        ImageView soundImage = (ImageView)findViewById(R.id.soundOn);
        // The icon is picked only here, which is why soundOnOff restarts the activity instead of
        // changing the image.
        if(Counter.soundOff == true) {
            soundImage.setImageResource(R.drawable.muted);
        } else {
            soundImage.setImageResource(R.drawable.soundon);
        }

        //set counting field
        if(Counter.scanOrEvaluation == true) {
            if(Counter.counterCalibration > 3) {
                TextView counterCalibration = (TextView)findViewById(R.id.headerCounter);
                counterCalibration.setText("");
                RelativeLayout estimationLayout = (RelativeLayout)findViewById(R.id.estimationLayout);
                estimationLayout.setVisibility(View.GONE);
                RelativeLayout buttonLayout = (RelativeLayout)findViewById(R.id.buttonLayout);
                buttonLayout.setVisibility(View.GONE);
                Button btn_calibrationCompleted = (Button)findViewById(R.id.btn_next);
                btn_calibrationCompleted.setVisibility(View.VISIBLE);
                TextView caliCompleted = (TextView)findViewById(R.id.caliCompleted);
                caliCompleted.setVisibility(View.VISIBLE);
            } else {
                TextView counterCalibration = (TextView)findViewById(R.id.headerCounter);
                counterCalibration.setText(String.valueOf(Counter.counterCalibration) + "/3");
                RelativeLayout estimationLayout = (RelativeLayout)findViewById(R.id.estimationLayout);
                estimationLayout.setVisibility(View.GONE);
                RelativeLayout buttonLayout = (RelativeLayout)findViewById(R.id.buttonLayout);
                buttonLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Evaluation phase. The header is capped at "3/3", and the estimation layout is shown
            // in place of the button layout.
            TextView counterCalibration = (TextView)findViewById(R.id.headerCounter);
            if(Counter.counterCalibration > 3) {
                counterCalibration.setText("3/3");
            } else {
                counterCalibration.setText(String.valueOf(Counter.counterCalibration) + "/3");
            }
            RelativeLayout estimationLayout = (RelativeLayout)findViewById(R.id.estimationLayout);
            estimationLayout.setVisibility(View.VISIBLE);
            RelativeLayout buttonLayout = (RelativeLayout)findViewById(R.id.buttonLayout);
            buttonLayout.setVisibility(View.GONE);

            //set estimation
            TextView estimationValue = (TextView)findViewById(R.id.estimation);
            TextView estimationUnit = (TextView)findViewById(R.id.estimationUnit);
            // A mode of 1 shows pounds from avgValue; any other mode shows kilograms from
            // avgValue2. Math.round(x*100f)/100.0 keeps two decimals, e.g. 56.699 becomes 5670,
            // then 56.7.
            if(Counter.mode == 1) {
                estimationValue.setText(String.valueOf(Math.round(Counter.avgValue * 100.0f) / 100.0));
                estimationUnit.setText(getResources().getString(R.string.pound));
            }else {
                estimationValue.setText(String.valueOf(Math.round(Counter.avgValue2 * 100.0f)/100.0));
                estimationUnit.setText(getResources().getString(R.string.kilogram));
            }
        }


    }

    @Override
    public void onBackPressed() {
        // After the default back handling, calibration is reset to round 1 with a zero interval
        // and scan mode. fromFrame is set so the next onCreate that checks it skips the ad step,
        // and then HeightActivity is started.
        super.onBackPressed();
        Counter.counterCalibration = 1;
        Counter.minValue = 0.0f;
        Counter.maxValue = 0.0f;
        Counter.avgValue = 0.0f;
        Counter.scanOrEvaluation = true;

        Counter.fromFrame = true;
        Counter.showMeasured = false;

        Intent test = new Intent(this, HeightActivity.class);
        startActivity(test);
    }

    public void nextPage(View v)
    {
        // Opens MainActivity and leaves this activity on the back stack.
        Intent test = new Intent(this,MainActivity.class);
        startActivity(test);
    }

    private View.OnTouchListener touch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Lets the view run its own touch handling first. Returning true below consumes the
            // event, which keeps the later UP or CANCEL coming to this listener after a DOWN.
            v.onTouchEvent(event);

            // On release or cancel the sweep stops and the laser returns to its start, so a scan
            // only completes while the finger stays down.
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release
                handler.removeCallbacks(runnableLight);
                fingerprint.setImageResource(R.drawable.fingerprint);
                laser.setVisibility(View.INVISIBLE);
                // Puts the laser back at the start recorded on the first press.
                laser.setY(firstPosY);

                //sound
                try {
                    // The scanner note is created lazily and shared through SavedNotes. Sound
                    // errors are ignored so the touch handling still finishes.
                    if(SavedNotes.note1 == null) {
                        SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    }
                    if(Counter.soundOff == false) {
                        SavedNotes.note1.stopPlaying();
                    }
                } catch (Exception e) {

                }

            } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Press
                fingerprint.setImageResource(R.drawable.fingerprinton);
                laser.setVisibility(View.VISIBLE);
                laserPosY = laser.getTop();
                // The sweep ends 40 px above the fingerprint's bottom edge; e.g. a laser top of
                // 100 and a fingerprint bottom of 540 give maxY 500.
                maxY = fingerprint.getBottom() - 40;
                if(!first) {
                    first = true;
                    firstMaxY = maxY;
                    firstPosY = laserPosY;
                }

                // Starts the sweep almost at once; runnableLight then reposts itself every 20 ms.
                handler.postDelayed(runnableLight, 1);

                //sound
                try {
                    if(SavedNotes.note1 == null) {
                        SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    }
                    if(Counter.soundOff == false) {
                        SavedNotes.note1.playNote();
                    }
                } catch (Exception e) {

                }

                // Vibration follows the same mute flag as sound.
                if(Counter.soundOff == false) {
                    vibrator.vibrate(100);
                }
            }
            return true;
        }
    };

    private final Runnable runnableLight = new Runnable() {
        @Override
        public void run() {

            // Moves 5 px per 20 ms tick, so the example from 100 to 500 takes 80 ticks, about 1.6
            // seconds. The check uses firstMaxY from the first press, not the latest maxY.
            laserPosY = laserPosY + 5;
            if(laserPosY >= firstMaxY) {

                if(Counter.soundOff == false) {
                    vibrator.vibrate(100);
                }

                try {
                    if (SavedNotes.note1 == null) {
                        SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    }
                    if(Counter.soundOff == false) {
                        SavedNotes.note1.stopPlaying();
                    }
                } catch (Exception e) {

                }

                // Reaching the end switches to evaluation mode and recreates the activity from its
                // own intent, so onCreate redraws the screen for that mode.
                Counter.scanOrEvaluation = false;
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                laser.setY(laserPosY);
                handler.postDelayed(this, 20);
            }

        }
    };

    public void lessThanClicked(View v) {
        // Bisection step: the current estimate becomes the upper bound and the new estimate is the
        // midpoint. For example, min 100 and avg 150 become max 150 and avg 125, which is about
        // 56.70 kg at 0.453592 kg per pound.
        Counter.maxValue = Counter.avgValue;
        Counter.scanOrEvaluation = true;
        // Each answer counts one round; once the count passes 3, the scan screen shows completion
        // instead of another scan.
        Counter.counterCalibration++;
        Counter.avgValue = (float)((Counter.maxValue + Counter.minValue)/2.0);
        //calculate kg
        Counter.avgValue2 = (float)(Counter.avgValue * 0.453592);
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void greaterThanClicked(View v) {
        // Mirror of lessThanClicked: the estimate becomes the lower bound, so min 150 and max 200
        // give a new avg of 175.
        Counter.minValue = Counter.avgValue;
        Counter.scanOrEvaluation = true;
        Counter.counterCalibration++;
        Counter.avgValue = (float)((Counter.maxValue + Counter.minValue)/2.0);
        //calculate kg
        Counter.avgValue2 = (float)(Counter.avgValue * 0.453592);
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Shows an information dialog whose OK button only closes it.
     */
    public void alertF(){

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.app_info1title));
        adb.setMessage(getString(R.string.app_info3msg));
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    //rate again
    public void review(View v){
        // A stored LAUNCHES of 1 means reviewb has already shown the rating dialog, so only the
        // info dialog appears. Otherwise the store page opens, but only if some app resolves the
        // market URI. Any exception is ignored.
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(Counter.PREF_NAME, Context.MODE_PRIVATE);

            int launches = prefs.getInt(Counter.LAUNCHES, 0);
            if (launches == 1) {
                alertF();
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
            }
        } catch (Exception e) {

        }
    }

    public void reviewb(View v){
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(Counter.PREF_NAME, Context.MODE_PRIVATE);

            // Shows the rating dialog at most once. LAUNCHES is written as 1 with commit(), which
            // saves synchronously, before the dialog is shown, so every later call goes to alertF.
            SharedPreferences.Editor editPrefs = prefs.edit();
            int launches = prefs.getInt(Counter.LAUNCHES, 0);
            if (launches != 1) {
                editPrefs.putInt(Counter.LAUNCHES, 1).commit();

                //your dialog
                CustomDialog cdd = new CustomDialog(this, ctx);
                // A transparent window background leaves only the layout's own drawing visible;
                // outside taps do not close the dialog.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(false);
                cdd.show();
            } else {
                alertF();
            }
        } catch (Exception e) {

        }
    }

    public void soundOnOff(View v) {
        // Toggles mute and recreates the activity so onCreate picks the matching icon.
        Counter.soundOff = !Counter.soundOff;
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void kgP(View v) {
        // Toggles between 1 (pounds) and 0 (kilograms); any value other than 0 becomes 0. The
        // restart redraws the estimate in the new unit.
        if(Counter.mode == 0) {
            Counter.mode = 1.0f;
        } else {
            Counter.mode = 0.0f;
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
