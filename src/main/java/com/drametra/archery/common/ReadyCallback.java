/*
 * Notified with the agent once PlayerAgent.ready has marked it ready.
 */
package com.drametra.archery.common;

public interface ReadyCallback {
	public void onReady(PlayerAgent pa);
}
