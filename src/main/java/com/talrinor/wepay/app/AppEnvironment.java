/*
 * Process-wide static state for the payment app: server URLs, the test-mode switch, the device MAC
 * address, a shared SMS countdown and lazily built analytics trackers. initEnvironment must run
 * first. It initializes RunningEnvironment, which supplies the sAppContext read here. It also
 * reads the MAC address and creates the map that getTracker needs. trackScreen and trackNewSession
 * both go through getTracker, which builds the single APP_TRACKER on first use.
 */
package com.talrinor.wepay.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talrinor.maframe.are.RunningEnvironment;
import com.talrinor.wepay.app.util.SmsCountdown;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Running environment with app's specific variables and components. 
 */
public final class AppEnvironment extends RunningEnvironment {

	public static String baseUrl = "https://m.payment.example";
	public static String basicUrl = "https://m.payment.example/basic";
	public static String agreementUrl = "https://m.payment.example/basic/sdk/agreement.html";
	
	public static String userAgent = null;
	public static String macAddress = null;

    /**
     * When true, PayNetClient sends requests to MockHttpClient instead of the network.
     */
    public static boolean testMode = false;

	public static int screenHeight = 0;
	
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerId {
		APP_TRACKER // Tracker used only in this app.
	}
	
	private static HashMap<TrackerId, Tracker> trackers = null;

	/**
	 * One static instance, so its running flag and seconds left last as long as the process does.
	 */
	public static SmsCountdown smsCountdown = new SmsCountdown();
	
	public static void initEnvironment(Application application) {
		RunningEnvironment.init(application);
		
		// MacAddress
		macAddress = getMacAddress();

        //GA
        trackers = new HashMap<TrackerId, Tracker>();
	}

    /**
     * Synchronized so that concurrent first calls create only one tracker per id. The logger
     * level, advertising-id collection and app version are set once, when the tracker is created.
     */
    synchronized private static Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(sAppContext);
            analytics.getLogger().setLogLevel(0);
            Tracker t = (trackerId == TrackerId.APP_TRACKER) ? analytics
                    .newTracker("UA-XXXXXXXX-X") : null;
            t.enableAdvertisingIdCollection(true);
            t.setAppVersion("1.0");
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public static void trackScreen(String screenName, String category) {
        Tracker tracker = getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);
        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        // A non-null category is sent in custom dimension index 1. A null category sends the hit
        // without it.
        if (category != null) builder.setCustomDimension(1, category);

        tracker.send(builder.build());
    }

	public static void trackNewSession(String screenName) {
		Tracker tracker = getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);
        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        // Marks this screen hit as the start of a new analytics session.
        builder.setNewSession();
        
        tracker.send(builder.build());
	}
    
	/**
	 * Tries sources in order until one gives a non-empty value: WifiManager's connection info,
	 * then interfaces wlan0 to wlan2, then eth0 to eth2, then any interface with a hardware
	 * address. Exceptions from WifiManager are ignored so the interface fallbacks still run. The
	 * result may be null or empty if nothing is found.
	 */
	private static String getMacAddress() {
		String macAddress = null;
		
		try {
			WifiManager wManager = (WifiManager) sAppContext.getSystemService(Context.WIFI_SERVICE);
			if (wManager != null) {
				WifiInfo connectionInfo = wManager.getConnectionInfo();

				if (connectionInfo != null) {
					macAddress = connectionInfo.getMacAddress();
				}
			}
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(macAddress)) {
			for (int i = 0; i < 3; i++) {
				String hwAddress = readHardwareAddress("wlan" + i);
				if (!TextUtils.isEmpty(hwAddress)) {
					macAddress = hwAddress;
					break;
				}
			}
		}

		if (TextUtils.isEmpty(macAddress)) {
			for (int i = 0; i < 3; i++) {
				String hwAddress = readHardwareAddress("eth" + i);
				if (!TextUtils.isEmpty(hwAddress)) {
					macAddress = hwAddress;
					break;
				}
			}
		}

		if (TextUtils.isEmpty(macAddress)) {
			macAddress = readHardwareAddress(null);
		}

		if (macAddress != null) {
			// Colons become dashes, so "0A:1B:2C" is stored as "0A-1B-2C".
			macAddress = macAddress.replace(":", "-");
		}

		return macAddress;
	}

	@SuppressLint("NewApi")
	private static String readHardwareAddress(String ifName) {
		// NetworkInterface.getHardwareAddress exists only from API 9, hence the guard and the lint
		// suppression. Returning null here lets getMacAddress move to its next source.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return null;
		}

		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {

				// A null ifName matches every interface, so the first one that has a hardware
				// address wins.
				if (ifName != null && !intf.getName().equalsIgnoreCase(ifName))
					continue;

				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					continue;

				StringBuilder buf = new StringBuilder();
				// Each byte becomes two uppercase hex digits and a colon, with negative bytes
				// printed unsigned. For example, bytes 0x0A and 0xFF give "0A:FF:" before the last
				// colon is removed.
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));

				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);

				return buf.toString();
			}
		} catch (Exception ex) {
		}

		// An empty string, not null, means no matching interface or an exception.
		return "";
	}

}
