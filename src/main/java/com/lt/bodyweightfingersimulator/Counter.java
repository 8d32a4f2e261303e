/*
 * Holds the app's shared state as static fields that activities read and write across screen
 * restarts, plus a fixed table and preference key names. The calibration fields form an interval
 * search. minValue and maxValue bound the estimate, avgValue is their midpoint in pounds,
 * avgValue2 is the same in kilograms, counterCalibration counts rounds from 1, and
 * scanOrEvaluation picks the phase CalibrationActivity shows.
 */
package com.lt.bodyweightfingersimulator;

public class Counter {

    /**
     * Countdown of screen openings before the next interstitial; CalibrationActivity reloads it
     * with a value from 0 to 4.
     */
    public static int counter = 0;

    /**
     * 1 means pounds; CalibrationActivity shows kilograms for any other value and toggles it
     * between 1 and 0.
     */
    public static float mode = 1.0f;

    public static boolean soundOff = false;

    public static boolean adNotAgain = false;

    public static boolean fromFrame = false;

    public static boolean firstInit = false;

    public static int heightUnits = 0;

    public static float selectedHeight = 0.0f;

    public static int counterCalibration = 1;

    public static float minValue = 0.0f;

    public static float maxValue = 0.0f;

    public static float avgValue = 0.0f;

    public static float avgValue2 = 0.0f;

    public static boolean scanOrEvaluation = true;//true is scan, false is evaluation

    public static boolean showMeasured = false;

    /**
     * Holds 53 rows, one for each integer first value from 27 to 79, in ascending order. Down the
     * table, the second column never decreases and the third always increases.
     */
    public static double weightTable[][] = {
            {27,10,48},
            {28,10,50},
            {29,15,52},
            {30,20,55},
            {31,20,57},
            {32,20,60},
            {33,20,62},
            {34,22,65},
            {35,25,67},
            {36,30,70},
            {37,30,72},
            {38,30,75},
            {39,30,77},
            {40,32,80},
            {41,35,82},
            {42,40,85},
            {43,40,87},
            {44,40,90},
            {45,45,95},
            {46,50,100},
            {47,50,105},
            {48,50,110},
            {49,55,112},
            {50,60,115},
            {51,60,117},
            {52,60,120},
            {53,65,125},
            {54,70,130},
            {55,70,132},
            {56,70,135},
            {57,75,140},
            {58,80,145},
            {59,80,150},
            {60,80,155},
            {61,85,160},
            {62,90,165},
            {63,95,170},
            {64,100,175},
            {65,100,180},
            {66,105,185},
            {67,107,190},
            {68,110,195},
            {69,112,200},
            {70,115,210},
            {71,120,215},
            {72,125,220},
            {73,127,225},
            {74,130,230},
            {75,135,237},
            {76,140,245},
            {77,142,250},
            {78,145,255},
            {79,147,260}
    };

    /**
     * PREF_NAME names the preferences file, and LAUNCHES is the int key that CalibrationActivity
     * sets to 1 once the rating dialog has been shown.
     */
    public static final String PREF_NAME = "RATER";
    public static final String PREF_NAME_ALERT = "ALERT";
    public static final String LAUNCHES = "LAUNCHES";
    public static final String LAUNCHES_ALERT = "FIRST";
}
