package com.drametra.archery;

import com.drametra.archery.utils.PurchaseSuccessListener;
import com.badlogic.gdx.Gdx;
import com.doodlemobile.gamecenter.billing.Goods;

/**
 * A limited-time bundle: only tells the sale panel, which grants the bundle itself.
 */
public class LTOHintGoods extends Goods {
	/**
	 * Set by the SalePanel built last.
	 */
	public static PurchaseSuccessListener listener;

	public LTOHintGoods(String sku) {
		super(sku);
	}

	@Override
	public void onPurchaseSuccess() {
		// Told on the game's thread, where the sale panel's actors live.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The listener field is read when this runs, so it reaches whichever SalePanel set
				// it last.
				listener.onPurchaseSuccess(LTOHintGoods.this);
			}
		});
	}
}
