/*
 * Stand-in for the AdMob ad wrapper of the ad and usage SDK, which this repository does not hold.
 * It logs each call and shows no ad.
 */
package com.letang.suckad2;

import android.app.Activity;
import android.util.Log;

public class SuckAdmob {
    public static SuckAdmob getInstance(Activity activity) {
        return new SuckAdmob();
    }

    public void show() {
        Log.i("SuckAdmob", "show");
    }
}
