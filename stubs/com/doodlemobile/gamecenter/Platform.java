// Stand-in for the outside ads, more-games and rating SDK, which can't be had here. Its handler
// takes the message codes the game sends (1, 2, 5, 6, 8, 9, 16, 17) and does nothing with them,
// and no full-screen ad is ever ready.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Entry point of the ads, more-games and rating SDK.
 */
public class Platform {
	private static Handler handler;
	private static Resources.FullScreenCloseListener fullScreenCloseListener;
	private static Resources.AdmobFullCloseListener admobFullCloseListener;

	/**
	 * A handler on the main thread whose messages are dropped.
	 */
	public static Handler getHandler(Activity activity) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static boolean isFullScreenSmallIsReady() {
		return false;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		fullScreenCloseListener = listener;
	}

	public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener listener) {
		admobFullCloseListener = listener;
	}
}
