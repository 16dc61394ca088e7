// Stand-in for the outside analytics agent (published only as an Android archive), which can't be
// had here. It sends nothing anywhere.
package com.flurry.android;

import java.util.Map;

/**
 * Analytics agent that takes events.
 */
public class FlurryAgent {

	/**
	 * Drops the event, unlike Flurry, which logs it.
	 */
	public static void logEvent(String eventName, Map<String, String> parameters) {
	}
}
