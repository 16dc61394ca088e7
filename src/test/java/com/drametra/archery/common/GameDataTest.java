/*
 * Checks the `GameData` that `GM` holds against the "archery_save" preferences. Before each test
 * the save is cleared and flushed, and the `GM` instance is released. The next `GM.instance()`
 * call then builds its data from an empty save. One test releases and rebuilds `GM` partway
 * through, so the values it reads back come from the preferences rather than from memory.
 */
package com.drametra.archery.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.managers.GM;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The save in Preferences "archery_save": write-through persistence, payments and new-save defaults.
 */
public class GameDataTest {
	/**
	 * Kept so that the headless application can be exited after the last test.
	 */
	private static HeadlessApplication app;

	@BeforeClass
	public static void startGdx() {
		// `Gdx.app` must exist before `getPreferences` can be called.
		app = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@AfterClass
	public static void stopGdx() {
		// `GM` is released before the application exits.
		GM.relInstance();
		app.exit();
	}

	@Before
	public void newSave() {
		Preferences pref = Gdx.app.getPreferences("archery_save");
		pref.clear();
		pref.flush();
		// The release makes the next `GM.instance()` create fresh game data from the cleared save.
		GM.relInstance();
	}

	@Test
	public void changesSurviveAReload() {
		GameData gd = GM.instance().getGameData();
		gd.addCoin(500);
		gd.addDiamond(40);
		HeroData apollo = gd.getHeroData(1);
		apollo.level = 7;
		// The hero, backpack and chest list changes are each stored by an explicit save call after
		// editing the objects.
		gd.saveHeroData(1, apollo);
		Equipment equip = new Equipment();
		equip.parseFromString("3.2.5.1.0|40.2|7");
		gd.getBackpack().addEquip(equip);
		gd.saveBackpack();
		Chest listed = new Chest();
		listed.setQuality(2);
		listed.setLocked(true);
		gd.getChestList().add(listed);
		gd.saveChestList();
		Chest opening = new Chest();
		opening.setQuality(4);
		gd.setOpeningChest(opening, 12345L);
		gd.setShowTapWeapon(true);

		// Releasing `GM` forces the reload to read the preferences, and `assertNotSame` shows that
		// a new object was built.
		GM.relInstance();
		GameData loaded = GM.instance().getGameData();
		assertNotSame(gd, loaded);
		assertEquals(500, loaded.getCoinNum());
		assertEquals(40, loaded.getDiamondNum());
		assertEquals(7, loaded.getHeroData(1).level);
		assertEquals("3.2.5.1.0|40.2|7", loaded.getBackpack().serializeToString());
		assertEquals(1, loaded.getChestList().size());
		assertEquals(2, loaded.getChestList().get(0).getQuality());
		assertTrue(loaded.getChestList().get(0).isLocked());
		assertTrue(loaded.isOpeningChest());
		assertEquals(4, loaded.getOpeningChest().getQuality());
		assertEquals(12345L, loaded.getOpenStartTime());
		assertTrue(loaded.getShowTapWeapon());
	}

	@Test
	public void consumeRefusesWhatThePlayerCannotPay() {
		GameData gd = GM.instance().getGameData();
		gd.addCoin(100);
		gd.addDiamond(10);
		// Asking for one more than is held returns false and leaves both amounts unchanged.
		assertFalse(gd.consumeCoin(101));
		assertFalse(gd.consumeDiamond(11));
		assertEquals(100, gd.getCoinNum());
		assertEquals(10, gd.getDiamondNum());
		assertTrue(gd.consumeCoin(100));
		assertTrue(gd.consumeDiamond(10));
		assertEquals(0, gd.getCoinNum());
		assertEquals(0, gd.getDiamondNum());
	}

	@Test
	public void newSaveStartsTheFirstLaunchPath() {
		// Taken before `GM` builds the save, so the sale start time must fall at or after it.
		long before = System.currentTimeMillis();
		GameData gd = GM.instance().getGameData();
		assertNotNull(gd.getHeroData(1));
		assertEquals(Arrays.asList(1), gd.getOwnHeroIds());
		assertArrayEquals(new int[] {1, -1, -1}, new int[] {gd.getDefaultRole1(), gd.getDefaultRole2(), gd.getDefaultRole3()});
		assertEquals(1, gd.getChapterOpen()[0]);
		assertEquals(0, gd.getChapterOpen()[1]);
		assertEquals(1, gd.getChaosriftMaxLevel());
		assertEquals(1, gd.getLastPlayChaosRiftLevel());
		assertTrue(gd.getSaleStartTime() >= before);
	}

	@Test
	public void heroMaxLevel3AveragesTheThreeHighestHeroes() {
		GameData gd = GM.instance().getGameData();
		// A new save owns only hero 1, at level 1.
		assertEquals(1, gd.calcHeroMaxLevel3());
		int[] ids = {2, 3, 4};
		int[] levels = {9, 4, 2};
		for (int i = 0; i < ids.length; i++) {
			gd.addHeroData(ids[i]);
			gd.getHeroData(ids[i]).level = levels[i];
		}
		gd.getHeroData(1).level = 6;
		// Heroes at levels 6, 9, 4 and 2 average their top three: (9 + 6 + 4) / 3 = 19 / 3, which
		// gives 6.
		assertEquals(6, gd.calcHeroMaxLevel3());
	}
}
