// Stand-in for the listener types of the outside ads SDK, which can't be had here.
package com.doodlemobile.gamecenter.fullscreen;

/**
 * Listeners told when a full-screen ad closes.
 */
public class Resources {

	/**
	 * Told when the platform's own full-screen ad closes.
	 */
	public interface FullScreenCloseListener {
		public void onFullSCreenClosed();
	}

	/**
	 * Told when the other network's full-screen ad closes.
	 */
	public interface AdmobFullCloseListener {
		public void onAdmobFullClosed();
	}
}
