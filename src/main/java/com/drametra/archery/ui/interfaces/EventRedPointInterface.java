/*
 * Contract for an event red point that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface EventRedPointInterface {
	public void showRedPoint();
	public void hideRedPoint();
}
