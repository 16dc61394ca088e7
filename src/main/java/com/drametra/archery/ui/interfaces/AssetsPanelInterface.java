/*
 * Contract for an assets panel with a mask and coin and diamond refreshes.
 */
package com.drametra.archery.ui.interfaces;

public interface AssetsPanelInterface {
	void showMask();
	void hideMask();
	void updateCoin();
	void updateDiamond();
}
