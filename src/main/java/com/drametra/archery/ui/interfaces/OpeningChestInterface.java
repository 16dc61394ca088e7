/*
 * Contract for a chest view with openChest and openLock steps.
 */
package com.drametra.archery.ui.interfaces;

public interface OpeningChestInterface {
	void openChest();
	void openLock();
}
