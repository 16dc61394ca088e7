// Stand-in for the purchase flow of the outside billing SDK, which can't be had here. No payment
// is taken: every purchase answers unpaid, unless a test's own call to setPaid says otherwise.
package com.doodlemobile.gamecenter.billing;

/**
 * The store: asked to sell an item, it tells the item when it was paid.
 */
public class Billing {
	private static boolean paid = false;
	private static Goods lastRequest;

	/**
	 * Only a paid purchase reaches the goods.
	 */
	public static void purchase(Goods goods) {
		lastRequest = goods;
		if (paid) {
			goods.onPurchaseSuccess();
		}
	}

	/**
	 * For tests only: later purchases answer paid (true) or unpaid (false).
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static Goods getLastRequest() {
		return lastRequest;
	}
}
