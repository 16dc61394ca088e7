package com.drametra.archery;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.doodlemobile.gamecenter.billing.Billing;
import com.doodlemobile.gamecenter.billing.Goods;

/**
 * The Android activity: runs the game and sells the store items.
 */
public class DoodleGame extends AndroidApplication {

	/**
	 * By the index the shop and sale panels pass: gem packs 0-5 (the gems the shop shows, ad-free
	 * from pack 1 on), daily sale 6, limited-time bundles 7 and 8.
	 */
	private final Goods[] goods = new Goods[] {
			new HintGoods("gem_199", 50, false),
			new HintGoods("gem_499", 130, true),
			new HintGoods("gem_999", 300, true),
			new HintGoods("gem_1999", 650, true),
			new HintGoods("gem_4999", 1700, true),
			new HintGoods("gem_9999", 3500, true),
			new HintGoods("daily_sale", 0, false),
			new LTOHintGoods("lto_999"),
			new LTOHintGoods("lto_1999") };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initialize, so create() already finds the activity and device size in
		// GM.
		GM.instance().registerActivity(this);
		// Physical pixels of the device, separate from the 800x480 layout size set in create().
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GM.instance().setDeviceWidth(metrics.widthPixels);
		GM.instance().setDeviceHeight(metrics.heightPixels);
		GM.instance().setDeviceDensity(metrics.density);
		initialize(new ArcheryGame());
	}

	/**
	 * A paid purchase comes back through HintGoods.listener or LTOHintGoods.listener.
	 */
	public void purchase(int index) {
		// Indexes 0-8 follow the goods array; any other index throws
		// ArrayIndexOutOfBoundsException.
		Billing.purchase(goods[index]);
	}
}
