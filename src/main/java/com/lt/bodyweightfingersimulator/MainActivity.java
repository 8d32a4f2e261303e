/*
 * Shows the simulated weight reading and runs the fingerprint scan that produces it. Pressing the
 * fingerprint shows a laser image and starts runnableLight on a shared Handler, which moves the
 * laser down until it reaches the end recorded on the first press. It then sets
 * Counter.showMeasured and recreates the activity, so onCreate prints the stored average with a
 * small random deviation. Letting go early cancels the scan. The sound and unit toggles also flip
 * a static flag and recreate the activity, and the back key resets the state and returns to
 * HeightActivity.
 */
package com.lt.bodyweightfingersimulator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private Context ctx;
    ImageView image;
    ImageView fingerprint;
    private Vibrator vibrator;
    private static int laserPosY = 0;
    private static int maxY = 0;
    /**
     * These positions are static and shared by every instance. onCreate clears first, so each new
     * instance records on its first press where the laser returns to and where the scan ends.
     */
    private static int firstPosY = 0;
    private static int firstMaxY = 0;
    private final static Handler handler = new Handler();
    ImageView laser;
    private static boolean first = false;
    private Typeface segment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        ctx = this;
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        try {
            // Same rotation as on the start button, but the skip count is drawn from 0 to 4. It is
            // skipped once when fromFrame is set, and any exception leads to a new
            // InterstitialHandler with fromFrame left set.
            if (!Counter.fromFrame) {
                if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                    if (!Counter.adNotAgain) {
                        if (Counter.counter == 0) {
                            InterstitialHandler.mInterstitialAd.show();
                            Counter.adNotAgain = true;
                        } else {
                            Counter.counter--;
                        }
                    } else {
                        Counter.adNotAgain = false;
                        Counter.counter = (int) (Math.random() * 5);
                    }
                } else {
                    InterstitialHandler.requestNewInterstitial();
                }
            }
            Counter.fromFrame = false;
        } catch (Exception e) {
            try {
                new InterstitialHandler(this);
            } catch (Exception ee) {
            }
        }
        first = false;
        image = (ImageView) findViewById(R.id.imageView);
        fingerprint = (ImageView) findViewById(R.id.imageView11);
        fingerprint.setOnTouchListener(touch);
        laser = (ImageView) findViewById(R.id.imageView12);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        ImageView soundImage = (ImageView) findViewById(R.id.soundOn);
        if (Counter.soundOff) {
            soundImage.setImageResource(R.drawable.muted);
        } else {
            soundImage.setImageResource(R.drawable.soundon);
        }

        try {
            segment = Typeface.createFromAsset(getAssets(), "fonts/digit.ttf");


        } catch (Exception e) {
        }

        TextView weightText = (TextView) findViewById(R.id.textView1);
        try {
            weightText.setTypeface(segment);
        } catch (Exception e) {
        }
        int min = 990;
        int max = 1000;

        Random r = new Random();
        // The range 990..1000 is inclusive, so deviationValue lies between 0.990 and 1.000 and the
        // shown weight reads at most 1% low.
        int randDevi = r.nextInt(max - min + 1) + min;
        float deviationValue = (float) (randDevi / 1000.0);
        TextView unitText = (TextView) findViewById(R.id.textView2);
        // Mode 0 shows kilograms from avgValue2 and mode 1 shows pounds from avgValue; the number
        // appears only after a finished scan.
        if (Counter.mode == 0) {
            if (Counter.showMeasured) {
                // Rounded to two places: 68.04 times 0.995 is 67.6998, which rounds to 6770
                // hundredths and displays as 67.7.
                weightText.setText(Math.round(Counter.avgValue2 * deviationValue * 100) / 100.0 + " ");
            }
            unitText.setText(getString(R.string.kilogram));
        } else {
            if (Counter.showMeasured) {
                weightText.setText(Math.round(Counter.avgValue * deviationValue * 100) / 100.0 + " ");
            }
            unitText.setText(getString(R.string.pound));
        }
        if (Counter.showMeasured) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(Counter.PREF_NAME_ALERT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int mInt = sharedPreferences.getInt(Counter.LAUNCHES_ALERT, 0);
            // The flag is written before the toast is shown and is never cleared here, so the info
            // toast appears only on the first finished scan stored in these preferences.
            if (mInt != 1) {
                editor.putInt(Counter.LAUNCHES_ALERT, 1).commit();
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.app_info), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the activity finishes, the measurement state is reset as the start button does.
        // fromFrame stops HeightActivity from running its interstitial step on this return.
        super.onBackPressed();
        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;
        Intent test = new Intent(MainActivity.this, HeightActivity.class);
        startActivity(test);
    }

    public void alertF() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_info1title));
        builder.setMessage(getString(R.string.app_info3msg));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // do nothing

            }

        })

                .show();

    }

    private View.OnTouchListener touch

            = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            // Passing the event on keeps the view's own touch handling. Returning true below
            // consumes it, which lets this listener receive the later UP or CANCEL.
            v.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Letting go, or a cancelled press, before the laser reaches the end cancels the
                // scan and puts the laser back at its start.
                handler.removeCallbacks(runnableLight);

                fingerprint.setImageResource(R.drawable.fingerprint);
                laser.setVisibility(View.INVISIBLE);
                // The scan moves the laser with setY, so setY also puts it back at the top
                // recorded on the first press.
                laser.setY(firstPosY);
                try {
                    if (SavedNotes.note1 == null) {
                        SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    }
                    // The sound is only paused, not released, so the same shared Note can restart
                    // on the next press.
                    if (!Counter.soundOff) {
                        SavedNotes.note1.stopPlaying();
                    }
                } catch (Exception e) {
                }

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                fingerprint.setImageResource(R.drawable.fingerprinton);
                laser.setVisibility(View.VISIBLE);
                // getTop is the layout position and ignores the translation setY adds, so every
                // press restarts the scan from the laser's layout top.
                laserPosY = laser.getTop();
                maxY = fingerprint.getBottom() - 40;
                if (!first) {
                    first = true;
                    firstMaxY = maxY;
                    firstPosY = laserPosY;
                }
                // The first step runs after 1 ms; runnableLight reschedules each later step
                // itself.
                handler.postDelayed(runnableLight, 1);
                try {
                    if (SavedNotes.note1 == null) {
                        SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    }
                    if (!Counter.soundOff) {
                        SavedNotes.note1.playNote();
                    }
                } catch (Exception e) {
                }

                // Vibration follows the sound setting, so muting also stops the vibration.
                if (!Counter.soundOff) {
                    vibrator.vibrate(100);
                }

            }

            return true;

        }

    };
    private final Runnable runnableLight= new Runnable(){


        @Override
        public void run() {
            // Each step moves the laser 4 px and reschedules in 20 ms. A laser starting at 200
            // with an end of 600 therefore finishes after 100 steps, about two seconds.
            laserPosY = laserPosY + 4;
            if(laserPosY>=firstMaxY){
                if(!Counter.soundOff) {
                    vibrator.vibrate(100);
                }
                try {
                    if (SavedNotes.note1 == null) {
                        SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    }
                    if (!Counter.soundOff) {
                        SavedNotes.note1.stopPlaying();
                    }
                } catch (Exception e) {
                }
                // Recreating the activity with its own intent makes onCreate run again with
                // showMeasured set, which prints the reading. first is cleared there, so the
                // positions are recorded again.
                Counter.showMeasured = true;
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                laser.setY(laserPosY);
                handler.postDelayed(this, 20);
            }
        }
    };

    public void review(View v) {
        try {
            // Opens the store listing only while the LAUNCHES flag is not 1, and only if some app
            // can handle the market link. This method never sets that flag itself.
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(Counter.PREF_NAME, Context.MODE_PRIVATE);
            int mInt = sharedPreferences.getInt(Counter.LAUNCHES, 0);
            if (mInt != 1) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }

            } else {
                alertF();
            }
        } catch (Exception e) {

        }
    }

    public void reviewb(View v) {
        try {

            SharedPreferences sharedPreferences = ctx.getSharedPreferences(Counter.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int mInt = sharedPreferences.getInt(Counter.LAUNCHES, 0);
            // The flag is written before the dialog is shown, so the custom dialog appears once
            // and later taps on either review button get the info alert.
            if (mInt != 1) {
                editor.putInt(Counter.LAUNCHES, 1).commit();
                CustomDialog cdd = new CustomDialog(MainActivity.this, ctx);
                cdd.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(false);
                cdd.show();
            } else {
                alertF();

            }
        } catch (Exception e) {

        }
    }

    public void soundOnOff(View v) {
        // Both toggles flip a static flag and recreate the activity so onCreate redraws the sound
        // icon or unit with the new value.
        Counter.soundOff = !Counter.soundOff;
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void kgP(View v) {
        if (Counter.mode == 0) {
            Counter.mode = 1;
        } else {
            Counter.mode = 0;
        }
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

}
