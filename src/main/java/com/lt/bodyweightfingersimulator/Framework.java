/*
 * Acts as the launch screen. It loads icons for four other apps into pulsing image buttons that
 * open their store pages, and after a five-second delay it reveals the start and share buttons. On
 * the first launch in a process it builds the shared looping scanner sound in SavedNotes, which
 * MainActivity plays later. Pressing start resets the measurement state in Counter and sets
 * fromFrame so HeightActivity skips its own interstitial step once. It then opens HeightActivity
 * and runs the interstitial rotation here instead.
 */
package com.lt.bodyweightfingersimulator;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Framework extends AppCompatActivity {
    private static final String BASE_URL = "http://apps.example";
    private static final String DEV = "Sample Studio";
    private static final String APP1_PKG = "com.lt.distancelasermeter";
    private static final String APP2_PKG = "com.lt.trafficlightchangersim";
    private static final String APP3_PKG = "com.lt.maxzoom";
    private static final String APP4_PKG = "com.lt.metaldetectorsimulator";

    ImageButton ib_app1;
    ImageButton ib_app2;
    ImageButton ib_app3;
    ImageButton ib_app4;
    Button btn_more;
    Button btn_start;
    Button btn_share;
    TextView textLoading;
    ProgressBar progress;
    /**
     * Path segment placed between /ic/ and the file name of every icon URL.
     */
    private static final int acc = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_framework);
        Stats.ex(Framework.this, "YOUR_STATS_ID", "YOUR_STATS_KEY");
        init();
    }

    private void init(){
        // Counter.firstInit is static, so the scanner Note is created once per process, not each
        // time this screen is recreated.
        if(!Counter.firstInit){
            Counter.firstInit = true;
            SavedNotes.note1 = new Note(R.raw.scanner, this);
        }

        ib_app1 = (ImageButton) findViewById(R.id.ib_app1);
        ib_app2 = (ImageButton) findViewById(R.id.ib_app2);
        ib_app3 = (ImageButton) findViewById(R.id.ib_app3);
        ib_app4 = (ImageButton) findViewById(R.id.ib_app4);
        // Picasso loads the icons asynchronously, so the buttons may stay empty until each
        // download finishes; the listeners and animations do not wait for them.
        loadIcons();
        setImageButtonActions();
        buttonPulseStart();

        btn_more = (Button) findViewById(R.id.btn_more);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_share = (Button) findViewById(R.id.btn_share);
        progress = (ProgressBar) findViewById(R.id.progressBar2);
        // Tinting the spinner is only cosmetic, so any failure here is ignored and the default
        // color stays.
        try {
            progress.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.colorWhite),
                    PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
        }
        textLoading = (TextView) findViewById(R.id.textView);
        setButtonActions();
        // Initialize the interstitial ads
        new InterstitialHandler(this);

        // Show content after five seconds.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Nothing calls notify on this thread object, so the wait acts as a
                        // five-second sleep. The view changes are then posted to the UI thread
                        // because views may only be touched there.
                        wait(5000);
                        Framework.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                btn_start.setVisibility(View.VISIBLE);
                                btn_share.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                textLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    // If the wait is interrupted, the start and share buttons stay hidden.
                    ex.printStackTrace();
                }
            }
        };

        thread.start();
    }

    private void buttonPulseStart(){
        startPulse(ib_app1);
        startPulse(ib_app2);
        startPulse(ib_app3);
        startPulse(ib_app4);
    }

    private void startPulse(ImageButton ib){
        // Animates both scales from their current value to 0.95. With REVERSE and INFINITE it
        // animates back again every 850 ms without end, giving a steady pulse.
        ObjectAnimator oA = ObjectAnimator.ofPropertyValuesHolder(ib, PropertyValuesHolder.ofFloat("scaleX", 0.95f), PropertyValuesHolder.ofFloat("scaleY", 0.95f));
        oA.setDuration(850);
        oA.setRepeatCount(ValueAnimator.INFINITE);
        oA.setRepeatMode(ValueAnimator.REVERSE);
        oA.start();
    }

    /**
     * Each listener opens the store page of its app as an ACTION_VIEW intent; the four differ only
     * in the package constant.
     */
    private void setImageButtonActions(){
        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uriApp1 = Uri.parse(generateStoreURL(APP1_PKG));
                Intent intentApp1 = new Intent(Intent.ACTION_VIEW, uriApp1);
                startActivity(intentApp1);
            }
        });

        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uriApp2 = Uri.parse(generateStoreURL(APP2_PKG));
                Intent intentApp2 = new Intent(Intent.ACTION_VIEW, uriApp2);
                startActivity(intentApp2);
            }
        });

        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uriApp3 = Uri.parse(generateStoreURL(APP3_PKG));
                Intent intentApp3 = new Intent(Intent.ACTION_VIEW, uriApp3);
                startActivity(intentApp3);
            }
        });

        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uriApp4 = Uri.parse(generateStoreURL(APP4_PKG));
                Intent intentApp4 = new Intent(Intent.ACTION_VIEW, uriApp4);
                startActivity(intentApp4);
            }
        });
    }

    private void setButtonActions(){
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_text string, a space, then this app's own store
                // link built from getPackageName().
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_text) + " " + generateStoreURL(getPackageName()));
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets the per-measurement state so the flow starts clean. fromFrame set to true
                // tells HeightActivity.onCreate to skip its interstitial step once, since this
                // listener runs that step itself.
                Counter.counterCalibration = 1;
                Counter.minValue = 0;
                Counter.maxValue = 0;
                Counter.avgValue = 0;
                Counter.scanOrEvaluation = true;
                Counter.fromFrame = true;
                Counter.showMeasured = false;
                Intent test = new Intent(Framework.this, HeightActivity.class);
                startActivity(test);

                // Interstitial rotation: once an ad has been shown, adNotAgain makes the next
                // press only draw a new skip count of 0, 1 or 2 from Math.random()*3. Later
                // presses decrement that count and show the ad when it is zero. For example, a
                // drawn count of 2 means two presses decrement and the third shows the ad. When no
                // ad is loaded, a new one is requested and the counters stay unchanged.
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
                        Counter.counter = (int) (Math.random() * 3);
                    }
                } else {
                    // Reload ad
                    InterstitialHandler.requestNewInterstitial();
                }
            }});

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces in the developer name become plus signs for the query string, so "A B" is
                // sent as id=A+B.
                Uri uriStore = Uri.parse("https://play.google.com/store/apps/developer?id=" + DEV.replace(" ", "+"));
                Intent intentStore = new Intent(Intent.ACTION_VIEW, uriStore);
                startActivity(intentStore);
            }
        });
    }

    private void loadIcons(){
        Picasso.with(this).load(generateIconURL(APP1_PKG)).into(ib_app1);
        Picasso.with(this).load(generateIconURL(APP2_PKG)).into(ib_app2);
        Picasso.with(this).load(generateIconURL(APP3_PKG)).into(ib_app3);
        Picasso.with(this).load(generateIconURL(APP4_PKG)).into(ib_app4);
    }

    /**
     * Replaces dots with underscores, so with acc 1 the package com.lt.maxzoom maps to BASE_URL +
     * "/ic/1/com_lt_maxzoom.png".
     */
    private String generateIconURL(String pkgName){
        return (BASE_URL + "/ic/" + acc + "/" + pkgName.replace('.', '_') + ".png");
    }

    /**
     * Used both for the four app buttons and for sharing this app's own link.
     */
    private String generateStoreURL(String pkgName){
        return "https://play.google.com/store/apps/details?id=" + pkgName;
    }

}
