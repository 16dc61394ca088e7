/*
 * Drives team edit through its on-screen controls and checks the results at two levels. Live
 * values are read from the running game through data(), and persisted values are read from the
 * save that GameWindow.reloadSave() loads afresh. Each test starts from the game restarted by
 * plainTeamEdit(). Scene state is reached by reflection through field() and changed only inside
 * call(), so game objects are touched on the game's own thread. openEdit() and openEquipment()
 * bring up the scene and panel the later steps assume are showing.
 */
package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.call;
import static com.drametra.archery.GameWindow.field;
import static com.drametra.archery.GameWindow.tapActor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.drametra.archery.GameWindow;
import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.common.GameData;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.RoleSelectSceneArgv;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.EquipInfoPanel;

/**
 * Team edit jobs as a player does them: unlock a hero, equip and unequip, sell, read the hero's
 * statistics and story; each change is checked again in the save after a restart.
 */
public class HeroesJobsTest {

	/**
	 * Runs before every test, so each one gets a restarted game and a new save. Opening the daily
	 * bonus at the current server time marks today's bonus panel as already seen, so it does not
	 * cover the screens.
	 */
	@Before
	public void plainTeamEdit() throws Exception {
		GameWindow.start();
		GameWindow.newSave();
		GameData gd = GameWindow.pastTutorial();
		call(() -> {
			gd.setShowGuideSelectScene(true);
			gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
			return null;
		});
	}

	@Test
	public void unlockAHeroWithCoinsOrGemsAndPutItInTheTeam() throws Exception {
		GameWindow.toMenu();
		tapActor(call(() -> GameWindow.findText(((Stage) Gdx.input.getInputProcessor()).getRoot(), "TAP TO EDIT")));
		RoleSelectScene scene = GameWindow.waitForScene(RoleSelectScene.class);
		Actor[] icons = field(field(scene, "roleSelectPanel"), "roleBg");
		Object pop = field(scene, "popWindow");
		Object shop = field(scene, "shopPanel");

		// Hero ids are one above their icon index: icons[3] is hero 4, and icons[9] later is hero
		// 10.
		tapActor(icons[3]); // Newton: 5000 coins or 80 gems
		tapActor(field(scene, "unlockByCoinBtn"));
		assertTrue(text(field(pop, "textLabel")).contains("Not enough coins"));
		tapActor(field(pop, "btnClose"));
		// Waits for the popup to close before the next button is tapped.
		GameWindow.pause(0.4f);
		tapActor(field(scene, "unlockByDiamondBtn"));
		assertTrue(text(field(pop, "textLabel")).contains("Not enough Gems"));
		// The popup's buy button opens the shop on its gem tab.
		tapActor(field(pop, "btnBuy"));
		GameWindow.pause(0.6f);
		assertTrue(call(() -> ((Actor) field(shop, "diamondSelectedBtn")).isVisible() && (Boolean) field(shop, "isShowing")));
		tapActor(field(shop, "shopCloseBtn"));
		GameWindow.pause(0.7f);
		assertNull(data().getHeroData(4));

		call(() -> {
			data().addCoin(5000);
			data().addDiamond(200);
			return null;
		});
		// With exactly 5000 coins the coin price leaves 0, which shows the whole price was taken.
		tapActor(field(scene, "unlockByCoinBtn"));
		assertEquals(0, data().getCoinNum());
		// Tapping the reward mask dismisses it. Newton is then selected again and placed in the
		// second team slot, which the save later reports as default role 2.
		tapActor(field(field(scene, "heroGetPanel"), "mask"));
		tapActor(icons[3]);
		tapActor(field(field(field(field(scene, "topUIPanel"), "csp"), "charSlot2"), "characterBg"));
		tapActor(icons[9]); // Andrew: 200 gems only
		tapActor(field(scene, "unlockByDiamondBtn"));
		assertEquals(0, data().getDiamondNum());

		GameData gd = GameWindow.reloadSave();
		assertTrue(gd.getHeroData(4).have);
		assertTrue(gd.getHeroData(10).have);
		assertEquals(4, gd.getDefaultRole2());
		assertEquals(0, gd.getCoinNum() + gd.getDiamondNum());
	}

	@Test
	public void equipAndUnequipFollowStatsAndSetBonuses() throws Exception {
		backpack("3.1.1.0.0|100", "3.2.1.0.0|100", "3.3.1.0.0|100", "3.4.1.0.0|100");
		RoleSelectScene scene = openEquipment();
		Object bottom = field(scene, "equipInfoPanelBottom");
		Object top = field(scene, "equipInfoPanelTop");
		Object equipPanel = field(field(scene, "editPanel"), "equipPanel");
		Object profile = field(field(scene, "editPanel"), "profileInfoPanel");

		// Each pass equips the current first backpack item, so the list shrinks by one each time.
		// The two-piece label turns coloured once two pieces are already worn: i is 0 or 1 gives
		// gray, and 2 or more gives colour.
		for (int i = 0; i < 4; i++) {
			tapActor(firstBackpackItem(scene));
			assertEquals(i >= 2 ? EquipInfoPanel.SET_COLOR : EquipInfoPanel.SET_GRAY, ((Label) field(bottom, "set2Str")).getColor());
			tapActor(field(bottom, "equipBtn"));
		}
		assertEquals("+500", text(field(profile, "hpText2"))); // 4 x 100, and set 3's two-piece 10% of Apollo's 1000
		// An empty backpack serialises as "null".
		assertEquals("null", GameWindow.reloadSave().getBackpack().serializeToString());
		tapActor(((Actor[]) field(equipPanel, "bgs"))[0]);
		assertEquals(EquipInfoPanel.SET_COLOR, ((Label) field(top, "set4Str")).getColor());
		tapActor(field(top, "takeOffBtn"));
		// With three pieces the two-piece bonus still applies, so the total is 3 x 100 + 100 =
		// 400.
		assertEquals("+400", text(field(profile, "hpText2")));

		tapActor(field(scene, "nextBtn")); // KimGang, not owned
		// An unowned hero has no hero data on the equipment panel; waiting for null ensures the
		// switch has finished.
		GameWindow.waitFor(() -> field(equipPanel, "heroData") == null, 30);
		tapActor(firstBackpackItem(scene));
		tapActor(field(bottom, "equipBtn"));
		assertTrue(text(field(field(scene, "popWindow"), "textLabel")).contains("unlock the character"));

		// Equipment slot type - 1 holds equipType type. Slot 0's item was taken off and so is back
		// in the backpack.
		GameData gd = GameWindow.reloadSave();
		assertNull(gd.getHeroData(1).equips[0]);
		for (int type = 2; type <= 4; type++) {
			assertEquals(type, gd.getHeroData(1).equips[type - 1].equipType);
		}
		assertEquals("3.1.1.0.0|100", gd.getBackpack().serializeToString());
	}

	@Test
	public void sellForTheItemsPriceAndAskFirstForALegendary() throws Exception {
		backpack("5.1.1.0.0|100", "5.2.1.4.0|100.2|5.4|5.6|5.7|5");
		call(() -> {
			HeroData apollo = data().getHeroData(1);
			apollo.equips[2] = new Equipment();
			apollo.equips[2].parseFromString("6.3.1.1.0|100.2|5");
			data().saveHeroData(1, apollo);
			return null;
		});
		RoleSelectScene scene = openEquipment();
		Object bottom = field(scene, "equipInfoPanelBottom");
		Object pop = field(scene, "popWindow");

		tapActor(firstBackpackItem(scene));
		tapActor(field(bottom, "sellBtn"));
		// The first item sells at once, with no prompt.
		assertEquals(50, data().getCoinNum());
		tapActor(firstBackpackItem(scene));
		tapActor(field(bottom, "sellBtn"));
		assertTrue(text(field(pop, "textLabel")).contains("LEGENDARY"));
		// The legendary item is not sold until the popup is confirmed, so the coins are unchanged
		// here.
		assertEquals(50, data().getCoinNum());
		tapActor(field(pop, "btnBuy"));
		assertEquals(1050, data().getCoinNum());
		GameWindow.pause(0.4f);
		// Index 2 is the slot filled on Apollo above. It is sold from the top panel: 1050 + 250 =
		// 1300.
		tapActor(((Actor[]) field(field(field(scene, "editPanel"), "equipPanel"), "bgs"))[2]);
		tapActor(field(field(scene, "equipInfoPanelTop"), "sellBtn"));
		assertEquals(1300, data().getCoinNum());
		Object coins = field(field(field(scene, "topUIPanel"), "cp"), "coinLabel");
		// The coin label uses grouping separators and updates after the value, so the test waits
		// for it.
		GameWindow.waitFor(() -> ((Label) coins).getText().toString().equals("1,300"), 10);

		GameData gd = GameWindow.reloadSave();
		assertEquals(1300, gd.getCoinNum());
		assertTrue(gd.getBackpack().equips.isEmpty());
		assertNull(gd.getHeroData(1).equips[2]);
	}

	@Test
	public void statisticsAndStoryShowTheSelectedHero() throws Exception {
		call(() -> {
			HeroData apollo = data().getHeroData(1);
			apollo.level = 3;
			apollo.exp = 50;
			data().saveHeroData(1, apollo);
			data().addHeroData(2);
			return null;
		});
		RoleSelectScene scene = openEdit();
		Object edit = field(scene, "editPanel");
		Object profile = field(edit, "profileInfoPanel");
		Object story = field(field(edit, "staticsInfoPanel"), "roleInfo");

		// The statistics page is the one showing when edit opens.
		assertTrue(call(() -> ((Actor) field(edit, "staticsPage")).isVisible()));
		assertEquals("LV.3", text(field(profile, "lvLabel")));
		assertEquals("50/" + GM.instance().getCsv2LevelExp().getLevelExp(3), text(field(profile, "expLabel")));
		assertEquals("192", text(field(profile, "demageText1"))); // 160 + 2 x 16
		tapActor(field(edit, "profileUnselect"));
		assertTrue(call(() -> ((Actor) field(edit, "profilePage")).isVisible()));
		assertEquals(GM.instance().getCsv2RoleData().getRoleData(1).roleIntroduce, text(story));

		tapActor(field(scene, "nextBtn"));
		// A level-1 label means the panel has moved on to hero 2, the one added above.
		GameWindow.waitFor(() -> ((Label) field(profile, "lvLabel")).getText().toString().equals("LV.1"), 30);
		assertEquals(GM.instance().getCsv2RoleData().getRoleData(2).roleIntroduce, text(story));
		tapActor(field(edit, "staticsUnselect"));
		assertTrue(call(() -> ((Actor) field(edit, "staticsPage")).isVisible()));
		assertEquals("140", text(field(profile, "demageText1")));
	}

	/**
	 * Looked up through GM on each call, so after reloadSave it returns the reloaded data rather
	 * than a stale one.
	 */
	private static GameData data() {
		return GM.instance().getGameData();
	}

	private static void backpack(final String... equips) throws Exception {
		// Adds every item, then saves the backpack once at the end.
		call(() -> {
			for (String s : equips) {
				Equipment e = new Equipment();
				e.parseFromString(s);
				data().getBackpack().addEquip(e);
			}
			data().saveBackpack();
			return null;
		});
	}

	/** Team edit as the menu opens it, with the EDIT panel slid in. */
	private static RoleSelectScene openEdit() throws Exception {
		call(() -> {
			RoleSelectSceneArgv argv = new RoleSelectSceneArgv();
			// Scene 6 opened from scene-from 1, the same arguments the menu path uses.
			argv.setSceneFrom(1);
			GM.instance().changeSceneById(true, false, false, 6, argv);
			return null;
		});
		RoleSelectScene scene = GameWindow.waitForScene(RoleSelectScene.class);
		tapActor(field(scene, "goRight"));
		// The edit panel has slid fully in when the root reaches x = -420.
		GameWindow.waitFor(() -> ((Actor) field(scene, "root")).getX() == -420, 5);
		return scene;
	}

	/** The EQUIPMENT tab, with Apollo's equipment shown. */
	private static RoleSelectScene openEquipment() throws Exception {
		RoleSelectScene scene = openEdit();
		Object equipPanel = field(field(scene, "editPanel"), "equipPanel");
		// Switching tabs before Apollo's hero data is loaded would show an empty panel.
		GameWindow.waitFor(() -> field(equipPanel, "heroData") != null, 30);
		tapActor(field(field(scene, "editPanel"), "equipUnselect"));
		return scene;
	}

	private static Actor firstBackpackItem(RoleSelectScene scene) throws Exception {
		List<Actor> items = field(field(field(scene, "editPanel"), "backpackPanel"), "items");
		// The list is read on the game thread, and its first entry is the leftmost item.
		return call(() -> items.get(0));
	}

	private static String text(Object label) throws Exception {
		return call(() -> ((Label) label).getText().toString());
	}
}
