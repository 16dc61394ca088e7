/*
 * Contract for an event bar that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface EventBarInterface {
	public void showEventBar();
	public void hideEventBar();
}
