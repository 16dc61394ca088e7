/*
 * Contract for refreshing a tap-to prompt through updateTapToXX.
 */
package com.drametra.archery.ui.interfaces;

public interface TapToXXInterface {
	public void updateTapToXX();
}
