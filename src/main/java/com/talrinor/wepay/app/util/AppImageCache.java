/*
 * Process-wide singleton memory image cache, created lazily through a holder class the first time
 * getInstance is called. PayNetClient installs it as its image cache.
 */
package com.talrinor.wepay.app.util;

import android.app.ActivityManager;
import android.content.Context;

import com.talrinor.maframe.cache.ImageMemoryCache;
import com.talrinor.wepay.app.AppEnvironment;

/**
 * Image memory cache sized to a quarter of the app's memory class.
 */
public final class AppImageCache extends ImageMemoryCache {
	private AppImageCache(int maxSize) {
		super(maxSize);
	}

	private static final class InstanceHolder {
		/**
		 * The size is 1024*1024*memoryClass/4, so a memory class of 64 gives 16777216.
		 * AppEnvironment.sAppContext must be set before the first call.
		 */
		private static AppImageCache instance = new AppImageCache(1024 * 1024 * ((ActivityManager) AppEnvironment.sAppContext
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 4);
	}

	public static AppImageCache getInstance() {
		return InstanceHolder.instance;
	}

}
