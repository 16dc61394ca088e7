/*
 * Starts the game activity, reads files from the class path and answers GL and the UI controller's
 * three interfaces with do-nothing proxies, then loads the real common UI atlas. Each test calls
 * the shop's or the sale panel's buy methods with the billing paid flag on or off. It then runs
 * the work the game posted and checks the coins, gems, heroes, chests and flags in GameData.
 * tearDown resets the paid flag, both goods listeners and the GM and AM instances, all of which
 * are static and would otherwise carry over into the next test.
 */
package com.drametra.archery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.doodlemobile.gamecenter.billing.Billing;
import com.drametra.archery.DoodleGame;
import com.drametra.archery.DoodleGameTest;
import com.drametra.archery.GameWindow;
import com.drametra.archery.HintGoods;
import com.drametra.archery.LTOHintGoods;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.GameData;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.AssetsPanelInterface;
import com.drametra.archery.ui.interfaces.SaleRedPointInterface;
import com.drametra.archery.ui.interfaces.ShopRedPointInterface;

/**
 * The shop's and the sale panel's store items on the Android start: each goes through
 * DoodleGame.purchase to the billing stand-in and, when paid, back through the panel's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = DoodleGameTest.NoEglCheck.class)
public class ShopPurchasesTest {

	private DoodleGame game;
	private UIController ui;
	private TextureAtlas atlas;
	private GameData gd;

	/**
	 * The panels are built as the menu builds them; files come from the class path and GL calls
	 * answer with a stand-in, since Robolectric's surface never starts.
	 */
	@Before
	public void setUp() {
		game = Robolectric.buildActivity(DoodleGame.class).create().get();
		Gdx.files = new HeadlessFiles();
		// GL has to be replaced before the atlas loads below, since building textures and batches
		// goes through Gdx.gl.
		Gdx.gl = Gdx.gl20 = noop(GL20.class);
		ui = new UIController(1);
		ui.setAssetsPanelInterface(noop(AssetsPanelInterface.class));
		ui.setShopRedPointInterface(noop(ShopRedPointInterface.class));
		ui.setSaleRedPointInterface(noop(SaleRedPointInterface.class));
		// Resolved through the HeadlessFiles set above, so this line depends on that order.
		atlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");
		gd = GM.instance().getGameData();
	}

	@After
	public void tearDown() {
		Billing.setPaid(false);
		HintGoods.listener = null;
		LTOHintGoods.listener = null;
		GM.relInstance();
		AM.relInstance();
	}

	/** Runs what was posted to the game's thread, as the next frame would. */
	private void runPosted() {
		// Runs the queued work in posting order and then clears the list, so a later call cannot
		// grant the same purchase twice.
		for (Runnable r : game.getRunnables()) {
			r.run();
		}
		game.getRunnables().clear();
	}

	/** Does nothing; a GL object is made and compiles and links (1), so the batches can be built. */
	@SuppressWarnings("unchecked")
	private static <T> T noop(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) {
				// Writes 1 into the first slot of the result buffer, so compile and link status
				// read as success. Other calls get 1 for int, which gives nonzero handles, then
				// false, 0f and "" for boolean, float and String, and null otherwise.
				if (m.getName().equals("glGetShaderiv") || m.getName().equals("glGetProgramiv")) {
					((IntBuffer) args[2]).put(0, 1);
				}
				Class<?> r = m.getReturnType();
				return r == int.class ? (Object) 1 : r == boolean.class ? (Object) false : r == float.class ? (Object) 0f : r == String.class ? "" : null;
			}
		});
	}

	@Test
	public void paidGemPacksGrantTheGemsShownAndAdFree() {
		ShopPanel shop = new ShopPanel(ui, atlas);
		Billing.setPaid(true);
		shop.buyGem2();
		shop.buyGem3();
		shop.buyGem4();
		shop.buyGem5();
		shop.buyGem6();
		// Nothing is granted until the posted work runs.
		runPosted();
		// 130 + 300 + 650 + 1700 + 3500 = 6280 gems. All of them come from these packs, since
		// unpaid buys leave the count at 0.
		assertEquals(130 + 300 + 650 + 1700 + 3500, gd.getDiamondNum());
		assertTrue(gd.isAdFree());
	}

	@Test
	public void paidDailyPackGrantsCoinsAndGemsAndSellsOutForToday() {
		ShopPanel shop = new ShopPanel(ui, atlas);
		// Before the purchase, the daily sale view shows no SOLD OUT text.
		shop.showSaleView();
		assertNull(GameWindow.findText(shop, "SOLD OUT"));
		Billing.setPaid(true);
		shop.buySale();
		runPosted();
		assertEquals(10000, gd.getCoinNum());
		assertEquals(50, gd.getDiamondNum());
		assertTrue(gd.getDailySaleData().isToday());
		assertNotNull(GameWindow.findText(shop, "SOLD OUT"));
	}

	@Test
	public void paidBundlesGrantHeroesChestsAndAdFreeAndRefundOwnedHeroes() {
		// Hero 5 is owned beforehand, so the bundle that includes it pays back its unlock price.
		// The diamond count then equals exactly that price, which shows the bundles grant no other
		// diamonds.
		gd.addHeroData(5);
		SalePanel sale = new SalePanel(ui, atlas, 1000);
		Billing.setPaid(true);
		sale.buySale1();
		sale.buySale2();
		runPosted();
		for (int id : new int[] {13, 10, 5, 3, 6, 12, 9}) {
			assertNotNull("hero " + id, gd.getHeroData(id));
		}
		assertEquals(GM.instance().getCsv2RoleData().getRoleData(5).unlockDiamond, gd.getDiamondNum());
		// 35 chests in all, every one unlocked and of quality 4.
		assertEquals(10 + 25, gd.getChestList().size());
		for (Chest c : gd.getChestList()) {
			assertFalse(c.isLocked());
			assertEquals(4, c.getQuality());
		}
		assertTrue(gd.isAdFree());
		assertTrue(gd.isSale1SoldOut() && gd.isSale2SoldOut());
	}

	@Test
	public void unpaidPurchasesGrantNothing() {
		ShopPanel shop = new ShopPanel(ui, atlas);
		SalePanel sale = new SalePanel(ui, atlas, 1000);
		shop.buyGem2();
		shop.buySale();
		sale.buySale1();
		sale.buySale2();
		runPosted();
		// The requests are still made; the last one carries the SKU lto_1999.
		assertEquals("lto_1999", Billing.getLastRequest().getSku());
		assertEquals(0, gd.getCoinNum());
		assertEquals(0, gd.getDiamondNum());
		// Only the save's starting hero is owned.
		assertEquals(1, gd.getOwnHeroIds().size());
		assertEquals(0, gd.getChestList().size());
		assertFalse(gd.isAdFree() || gd.isSale1SoldOut() || gd.isSale2SoldOut() || gd.getDailySaleData().isToday());
	}
}
