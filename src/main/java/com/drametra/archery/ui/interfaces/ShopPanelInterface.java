/*
 * Contract for a shop panel opened at an int position, with a showing query.
 */
package com.drametra.archery.ui.interfaces;

public interface ShopPanelInterface {
	public boolean isShowingShop();
	public void showShopPanel(int pos);
	public void hideShopPanel();
}
