package com.drametra.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.PurchaseSuccessListener;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.doodlemobile.gamecenter.billing.Billing;
import com.doodlemobile.gamecenter.billing.Goods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The activity's start and purchases, through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = DoodleGameTest.NoEglCheck.class)
public class DoodleGameTest {

	/**
	 * Robolectric has no native EGL, so libGDX's OpenGL ES 2.0 probe is answered yes; the surface
	 * then never renders, and what the game posts waits in the activity's runnables.
	 */
	@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
	public static class NoEglCheck {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	private DoodleGame game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(DoodleGame.class).create().get();
	}

	@After
	public void tearDown() {
		// Static state is reset so that each test starts with unpaid billing, no shop listener and
		// a fresh GM.
		Billing.setPaid(false);
		HintGoods.listener = null;
		GM.relInstance();
	}

	/** Runs what was posted to the game's thread, as the next frame would. */
	private void runPosted() {
		for (Runnable r : game.getRunnables()) {
			r.run();
		}
		// Cleared after running so that the next call does not run the same runnables again.
		game.getRunnables().clear();
	}

	@Test
	public void unpaidGemPackGrantsNothing() {
		// Read before the purchase so the test can compare the count afterwards.
		int gems = GM.instance().getGameData().getDiamondNum();
		((DoodleGame) GM.instance().getActivity()).purchase(0);
		runPosted();
		assertEquals("gem_199", Billing.getLastRequest().getSku());
		assertEquals(gems, GM.instance().getGameData().getDiamondNum());
	}

	@Test
	public void paidGemPackGrantsItsGemsOnceBeforeTheShopIsTold() {
		final int gems = GM.instance().getGameData().getDiamondNum();
		final int[] told = new int[1];
		HintGoods.listener = new PurchaseSuccessListener() {
			@Override
			public void onPurchaseSuccess(Goods goods) {
				// Checked inside the listener: the gems must already be credited when the shop is
				// told.
				assertEquals(gems + 50, GM.instance().getGameData().getDiamondNum());
				told[0]++;
			}
		};
		Billing.setPaid(true);
		((DoodleGame) GM.instance().getActivity()).purchase(0);
		runPosted();
		assertEquals(gems + 50, GM.instance().getGameData().getDiamondNum());
		assertEquals(1, told[0]);
		// Buying a gem pack must not turn on ad-free.
		assertFalse(GM.instance().getGameData().isAdFree());
	}
}
