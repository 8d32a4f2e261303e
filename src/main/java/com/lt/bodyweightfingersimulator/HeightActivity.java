/*
 * Lets the user pick a height in centimeters or inches and turns it into a weight range for the
 * next screen. The picker's labels come from valueSet, which setValues rebuilds whenever the unit
 * radio changes, and each selection is written to Counter.selectedHeight. nextPage converts that
 * height to inches, then looks up or interpolates a minimum and maximum from Counter.weightTable.
 * It stores their average in pounds and in kilograms, then opens CalibrationActivity.
 */
package com.lt.bodyweightfingersimulator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class HeightActivity extends AppCompatActivity {
    NumberPicker np;
    String[] valueSet;
    private RadioGroup radioUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_height);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        try {
            // The interstitial rotation works like the one on the start button, with a skip count
            // of 0 to 2. It is skipped once when fromFrame is set. Any exception in this block
            // leads to a new InterstitialHandler and leaves fromFrame uncleared.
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
                        Counter.counter = (int) (Math.random() * 3);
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
        np = (NumberPicker) findViewById(R.id.np);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The picker value is an index into valueSet, so the label text, not the index, is
                // parsed as the height.
                Counter.selectedHeight = Float.parseFloat(valueSet[newVal]);
            }
        });
        // Runs before the saved unit's radio is checked and before the listener is attached, so
        // checking it does not trigger a second rebuild.
        setValues();
        if (Counter.heightUnits == 0) {
            RadioButton rB = (RadioButton) findViewById(R.id.radioCentimeters);
            rB.setChecked(true);
        } else {
            RadioButton rB = (RadioButton) findViewById(R.id.radioInches);
            rB.setChecked(true);
        }
        radioUnit = (RadioGroup) findViewById(R.id.radioUnit);
        radioUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                boolean isChecked = checkedRadioButton.isChecked();
                if (isChecked) {
                    // The unit is chosen by comparing the button label with the centimeters
                    // string; any other label counts as inches.
                    if (checkedRadioButton.getText().equals(getResources().getString(R.string.centimeters))) {
                        Counter.heightUnits = 0;
                    } else {
                        Counter.heightUnits = 1;
                    }
                    setValues();
                }
            }
        });
    }

    public void setValues() {
        if (Counter.heightUnits == 0) {
            int minValue = 80;
            int step = 1;
            // 121 labels from 80 to 200 cm; the picker starts at index 60, which is 140.
            valueSet = new String[121];
            for (int i = 0; i < valueSet.length; i++) {
                valueSet[i] = String.valueOf(i * step + minValue);
            }
            // Clearing the old labels before changing the range keeps the picker from indexing an
            // array shorter than its new range when the unit changes.
            np.setDisplayedValues(null);
            np.setMinValue(0);
            np.setMaxValue(valueSet.length - 1);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(valueSet);
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np.setValue(valueSet.length / 2);
        } else {
            int minValue = 30;
            int step = 1;
            // 49 labels from 30 to 78 inches, starting at index 24, which is 54.
            valueSet = new String[49];
            for (int i = 0; i < valueSet.length; i++) {
                valueSet[i] = String.valueOf(i * step + minValue);
            }
            np.setDisplayedValues(null);
            np.setMinValue(0);
            np.setMaxValue(valueSet.length - 1);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(valueSet);
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np.setValue(valueSet.length / 2);
        }
        // setValue does not fire the change listener, so without this line selectedHeight would
        // keep the previous unit's value.
        Counter.selectedHeight = Float.parseFloat(valueSet[valueSet.length / 2]);
    }

    public void nextPage(View view) {
        float theHeight = Counter.selectedHeight;
        if (Counter.heightUnits == 0) {
            // Centimeters become inches because the table is searched by inches, so 140 cm gives
            // about 55.118.
            theHeight *= 0.393701;
        }
        for (int i = 0; i < Counter.weightTable.length; i++) {
            // Each row is read as height, minimum weight and maximum weight, and the first row
            // whose height reaches the value is used. If no row does, minValue and maxValue keep
            // what they held before.
            if (Counter.weightTable[i][0] >= theHeight) {
                if (Counter.weightTable[i][0] == theHeight) {
                    Counter.minValue = (float) Counter.weightTable[i][1];
                    Counter.maxValue = (float) Counter.weightTable[i][2];
                } else {
                    System.out.println("BEFOREERROR: " + theHeight + " " + Counter.heightUnits);
                    // Interpolate between the neighbouring rows using the fractional part of the height.
                    float diffValue = (float) ((int) (theHeight * 100.0f) % 100 / 100.0);
                    Counter.minValue = (float) (Counter.weightTable[i][1] * diffValue + (Counter.weightTable[i - 1][1] * (1.0f - diffValue)));
                    Counter.maxValue = (float) (Counter.weightTable[i][2] * diffValue + (Counter.weightTable[i - 1][2] * (1.0f - diffValue)));
                }
                break;
            }
        }
        Counter.avgValue = (float) ((Counter.maxValue + Counter.minValue) / 2.0);
        // The pound average times 0.453592 gives kilograms rounded to two places, so 150 lb
        // becomes 68.04.
        Counter.avgValue2 = (float) (Math.round((Counter.avgValue * 0.453592) * 100.0) / 100.0);
        Intent test = new Intent(HeightActivity.this, CalibrationActivity.class);
        startActivity(test);
    }

}
