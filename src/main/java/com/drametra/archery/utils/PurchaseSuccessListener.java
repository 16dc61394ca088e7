/*
 * Receives the Goods item that was pending when a purchase succeeds.
 */
package com.drametra.archery.utils;

import com.doodlemobile.gamecenter.billing.Goods;

public interface PurchaseSuccessListener {
	public void onPurchaseSuccess(Goods pendingGood);
}
