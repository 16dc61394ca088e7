// Stand-in for the store item of the outside billing SDK, which can't be had here.
package com.doodlemobile.gamecenter.billing;

/**
 * An item sold in the store, known by its SKU.
 */
public class Goods {
	private final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/**
	 * Called by the store once the player has paid for this item.
	 */
	public void onPurchaseSuccess() {
	}
}
