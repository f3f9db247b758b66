/*
 * Stand-in for the Chartboost ad wrapper of the ad and usage SDK, which this repository does not
 * hold. It logs each call and shows no ad.
 */
package com.letang.suckad2;

import android.app.Activity;
import android.util.Log;

public class SuckChartboost {
    private static final String TAG = "SuckChartboost";

    public static SuckChartboost GetInstance(Activity activity) {
        return new SuckChartboost();
    }

    public void ShowChartboost() {
        Log.i(TAG, "ShowChartboost");
    }

    public void ResumeChartboost() {
        Log.i(TAG, "ResumeChartboost");
    }

    public void DestroyChartboost() {
        Log.i(TAG, "DestroyChartboost");
    }
}
