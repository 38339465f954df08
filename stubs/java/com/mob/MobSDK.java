/* Stand-in for the share SDK's MobSDK (com.mob), which cannot be had: the app context and the privacy consent. */
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {
    private static boolean policyGranted;

    /** The application's context. */
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    /** Whether the user agreed to the privacy policy (nothing is collected here either way). */
    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
