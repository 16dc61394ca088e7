package com.drametra.archery;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.PurchaseSuccessListener;
import com.badlogic.gdx.Gdx;
import com.doodlemobile.gamecenter.billing.Goods;

/**
 * A gem pack or the daily sale: a paid gem pack is granted here before the shop is told.
 */
public class HintGoods extends Goods {
	/**
	 * Set by the ShopPanel built last.
	 */
	public static PurchaseSuccessListener listener;

	private final int gems;
	private final boolean adFree;

	/**
	 * The daily sale has no gems of its own here, since ShopPanel grants it.
	 */
	public HintGoods(String sku, int gems, boolean adFree) {
		super(sku);
		this.gems = gems;
		this.adFree = adFree;
	}

	@Override
	public void onPurchaseSuccess() {
		// Granted and told on the game's thread, where the save and the shop's actors live.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The daily sale is built with 0 gems, so this grant skips it.
				if (gems > 0) {
					GM.instance().getGameData().addDiamond(gems);
				}
				if (adFree) {
					GM.instance().getGameData().setAdFree(true);
				}
				// Called after the grant is saved, so the shop can show the new balance; the field
				// is read now, when the runnable runs.
				listener.onPurchaseSuccess(HintGoods.this);
			}
		});
	}
}
