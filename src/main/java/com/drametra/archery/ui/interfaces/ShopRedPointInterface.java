/*
 * Contract for a shop red point that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface ShopRedPointInterface {
	public void showShopRedPoint();
	public void hideShopRedPoint();
}
