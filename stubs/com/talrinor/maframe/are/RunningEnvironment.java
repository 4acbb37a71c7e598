// Stand-in for the maker's com.talrinor.maframe library (not available here): application context and device state.
package com.talrinor.maframe.are;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Application-wide context plus network and phone identity lookups.
 */
public class RunningEnvironment {
    public static Context sAppContext = null;

    public static void init(Application application) {
        sAppContext = application;
    }

    /**
     * Whether the active network is connected. True when that cannot be told (no context, no
     * permission).
     */
    public static boolean checkNetWork() {
        try {
            ConnectivityManager manager = (ConnectivityManager) sAppContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Device id, or null when it cannot be read (recent Android versions refuse it).
     */
    public static String getIMEI() {
        try {
            return telephony().getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Subscriber id, or null when it cannot be read.
     */
    public static String getIMSI() {
        try {
            return telephony().getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
