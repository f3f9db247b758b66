/*
 * Stand-in for the usage reporting of the ad and usage SDK, which this repository does not hold.
 * It logs each call and sends nothing.
 */
package com.letang.biz;

import android.content.Context;
import android.util.Log;

public class PostBehavior {
    public static void postData(Context context) {
        Log.i("PostBehavior", "postData " + context.getPackageName());
    }
}
