package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.call;
import static com.drametra.archery.GameWindow.field;
import static com.drametra.archery.GameWindow.tapActor;
import static com.drametra.archery.GameWindow.waitFor;
import static com.drametra.archery.GameWindow.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drametra.archery.GameWindow;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.GameData;
import com.drametra.archery.managers.GM;

/** Chests, the shop and the sale as a player meets them on the menu's pages. */
public class ShopJobsTest {

	/**
	 * One game window is shared by every test, and each test makes a new save.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	/** A save past the tutorial whose daily bonus panel has been seen today, so the menu opens plainly. */
	private static GameData save(final int gems, final Chest... chests) throws Exception {
		GameWindow.newSave();
		final GameData gd = GameWindow.pastTutorial();
		// Save changes run through call, on the game's thread.
		call(new Callable<Void>() {
			@Override
			public Void call() {
				gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
				gd.addDiamond(gems);
				for (Chest c : chests) {
					gd.getChestList().add(c);
				}
				gd.saveChestList();
				return null;
			}
		});
		return gd;
	}

	private static Chest chest(int quality, boolean locked) {
		Chest c = new Chest();
		c.setChestLevel(1);
		c.setQuality(quality);
		c.setLocked(locked);
		return c;
	}

	/** Opens the chest page with its arrow. */
	private static Object chestPage() throws Exception {
		MenuScene menu = GameWindow.toMenu();
		tapActor(field(menu, "goLeftBtn"));
		// goRightBtn showing means the slide to the chest page has finished.
		waitShown((Actor) field(menu, "goRightBtn"), true);
		return airship(menu);
	}

	private static Object airship(MenuScene menu) throws Exception {
		return ((Group) field(menu, "airshipGroup")).getChildren().first();
	}

	/** Waits until a part of the chest page that has an isStop() has come to rest. */
	private static void waitStop(final Object part) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// getMethod finds only public methods. setAccessible lets the call through when
				// the owning class itself is not public.
				Method m = part.getClass().getMethod("isStop");
				m.setAccessible(true);
				return (Boolean) m.invoke(part);
			}
		}, 10);
	}

	/** Drags the conveyor one slot (dir 1 right, -1 left) and waits until it has come to rest. */
	private static void belt(Object airship, int dir) throws Exception {
		GameWindow.drag(300, 100, 300 + dir * 200, 100);
		waitStop(field(airship, "transporter"));
	}

	/** Taps the chest in the middle of the conveyor, under its "TAP TO ..." label. */
	private static void tapBelt(Object airship) throws Exception {
		tapActor((Actor) field(field(airship, "transporter"), "tapToOpen"));
	}

	/** Taps the unlock popup's left (OPEN NOW) or right (UNLOCK) button. */
	private static void popup(String button) throws Exception {
		Actor popup = field(GameWindow.scene(), "unlockPopWindow");
		waitShown(popup, true);
		tapActor((Actor) field(popup, button));
		waitShown(popup, false);
	}

	/** Waits for the opened chest's items and taps them away. */
	private static void takeItems() throws Exception {
		Actor anim = field(GameWindow.scene(), "openChestAnim");
		Actor btn = field(anim, "btn");
		waitShown(btn, true);
		tapActor(btn);
		waitShown(anim, false);
	}

	private static int items(GameData gd) {
		return gd.getBackpack().equips.size();
	}

	@Test
	public void chestPageOpensChestsAtOnceForGemsOrAfterTheirTimer() throws Exception {
		// Six gems and three chests: a locked quality-0 chest, an unlocked quality-4 chest in the
		// middle, and another locked one. Each opening adds 4 items.
		final GameData gd = save(6, chest(0, true), chest(4, false), chest(0, true));
		Object airship = chestPage();

		// The unlocked chest in the middle opens with a tap.
		tapBelt(airship);
		takeItems();
		assertEquals(4, items(gd));
		assertEquals(2, gd.getChestList().size());

		// A locked chest starts its timer in the cutter.
		belt(airship, -1);
		tapBelt(airship);
		popup("btnRight");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return gd.isOpeningChest();
			}
		}, 10);
		assertTrue(System.currentTimeMillis() - gd.getOpenStartTime() < 5000);
		// Starting the timer moves that chest out of the list and into the cutter.
		assertEquals(1, gd.getChestList().size());

		// The first speed-up is free, then the cutter opens the chest.
		waitStop(field(airship, "mechanicalArm"));
		tapActor((Actor) field(airship, "openBtn"));
		popup("btnLeft");
		assertFalse(gd.getOpeningChest().isLocked());
		// The free speed-up leaves all 6 gems.
		assertEquals(6, gd.getDiamondNum());
		tapActor((Actor) field(airship, "openBtn"));
		takeItems();
		assertEquals(8, items(gd));
		assertFalse(gd.isOpeningChest());

		// The other locked chest opens at once for gems.
		belt(airship, 1);
		belt(airship, 1);
		tapBelt(airship);
		popup("btnLeft");
		takeItems();
		assertEquals(12, items(gd));
		assertEquals(0, gd.getDiamondNum());
		assertTrue(gd.getChestList().isEmpty());

		// A timer that ran out while the game was closed leaves the chest ready in the cutter.
		call(new Callable<Void>() {
			@Override
			public Void call() {
				// The timer started 3601 s ago, a second past an hour, so it has run out when the
				// page is rebuilt.
				gd.setOpeningChest(chest(0, true), System.currentTimeMillis() - 3601 * 1000L);
				return null;
			}
		});
		// The menu is rebuilt so the page picks up the chest in the cutter.
		airship = chestPage();
		tapActor((Actor) field(airship, "openBtn"));
		takeItems();
		assertEquals(16, items(gd));
		assertFalse(gd.isOpeningChest());
	}

	@Test
	public void shopSellsChestsForGemsTheFirstOneFree() throws Exception {
		final GameData gd = save(0);
		MenuScene menu = GameWindow.toMenu();
		tapActor(field(field(menu, "topUIPanel"), "shopBtn"));
		Group shop = field(menu, "shopPanel");
		waitShown(shop, true);
		tapActor((Actor) field(shop, "boxUnselectedBtn"));
		Group chests = field(shop, "chestGroup");
		Group got = field(shop, "shopChestGet");

		tapActor(GameWindow.findText(chests, "FREE"));
		waitShown(got, true);
		tapActor((Actor) field(got, "mask"));
		waitShown(got, false);
		assertEquals(1, gd.getChestList().size());

		// Short of gems: the popup points to the gem tab, and nothing is bought.
		tapActor(GameWindow.findText(chests, "50"));
		Group pop = field(menu, "popWindow");
		waitShown(pop, true);
		assertNotNull(GameWindow.findText(pop, "Not enough Gems"));
		tapActor((Actor) field(pop, "btnBuy"));
		waitShown(pop, false);
		assertTrue(((Actor) field(shop, "gemGroup")).isVisible());
		assertEquals(1, gd.getChestList().size());

		// Each pack is funded with exactly its price, so gems return to 0 after every buy. Counts
		// are chests per pack.
		tapActor((Actor) field(shop, "boxUnselectedBtn"));
		String[] prices = {"50", "280", "450", "610", "880", "1,200"};
		int[] counts = {1, 6, 10, 14, 21, 30};
		// The count starts at 1 for the free chest. The total ends at 83.
		int total = 1;
		for (int i = 0; i < 6; i++) {
			// "1,200" is shown with a separator, so it is stripped to parse 1200.
			final int gems = Integer.parseInt(prices[i].replace(",", ""));
			call(new Callable<Void>() {
				@Override
				public Void call() {
					gd.addDiamond(gems);
					return null;
				}
			});
			tapActor(GameWindow.findText(chests, prices[i]));
			waitShown(got, true);
			tapActor((Actor) field(got, "mask"));
			waitShown(got, false);
			total += counts[i];
			assertEquals(prices[i], total, gd.getChestList().size());
			assertEquals(0, gd.getDiamondNum());
		}
		Chest last = gd.getChestList().get(total - 1);
		// The last chest bought is quality 4 and unlocked.
		assertTrue(last.getQuality() == 4 && !last.isLocked());
	}

	/** The desktop has no store: a gem pack, the daily pack and a sale bundle sell nothing there. */
	@Test
	public void desktopSellsNoGemsPacksOrBundles() throws Exception {
		final GameData gd = save(24);
		final int coins = gd.getCoinNum();
		MenuScene menu = GameWindow.toMenu();
		tapActor(field(field(menu, "topUIPanel"), "shopBtn"));
		Group shop = field(menu, "shopPanel");
		waitShown(shop, true);
		tapActor((Actor) field(shop, "diamondUnselectedBtn"));
		tapActor(GameWindow.findText((Group) field(shop, "gemGroup"), "$  1.99"));
		tapActor((Actor) field(shop, "saleUnselectedBtn"));
		tapActor(GameWindow.findText((Group) field(shop, "saleGroup"), "$ 0.99"));
		tapActor((Actor) field(shop, "shopCloseBtn"));
		waitShown(shop, false);

		tapActor((Actor) field(field(airship(menu), "saleBtn"), "btn"));
		Group sale = field(menu, "salePanel");
		waitShown(sale, true);
		tapActor(GameWindow.findText(sale, "$ 9.99"));
		// The pause gives any purchase time to land before the save is checked.
		GameWindow.pause(0.5f);
		assertEquals(24, gd.getDiamondNum());
		assertEquals(coins, gd.getCoinNum());
		// Hero 13 stays absent, so no bundle hero was granted.
		assertNull(gd.getHeroData(13));
		assertTrue(gd.getChestList().isEmpty());
		assertFalse(gd.isAdFree() || gd.isSale1SoldOut());
	}

	@Test
	public void saleShowsItsBundlesForTwoDaysFromTheFirstStart() throws Exception {
		save(0);
		MenuScene menu = GameWindow.toMenu();
		Object airship = airship(menu);
		tapActor((Actor) field(field(airship, "saleBtn"), "btn"));
		Group sale = field(menu, "salePanel");
		waitShown(sale, true);
		assertNotNull(GameWindow.findText(sale, "$ 9.99"));
		assertNotNull(GameWindow.findText(sale, "$ 19.99"));

		call(new Callable<Void>() {
			@Override
			public Void call() {
				Preferences p = Gdx.app.getPreferences("archery_save");
				// The start is moved back by 48 hours and one second, and the preferences are
				// flushed so reloadSave reads it.
				p.putLong("GD_SaleStartTime", System.currentTimeMillis() - 48 * 3600 * 1000L - 1000);
				p.flush();
				return null;
			}
		});
		GameWindow.reloadSave();
		menu = GameWindow.toMenu();
		airship = airship(menu);
		// Past the two days the sale button and panel are not built at all.
		assertNull(field(airship, "saleBtn"));
		assertNull(field(menu, "salePanel"));
	}
}
