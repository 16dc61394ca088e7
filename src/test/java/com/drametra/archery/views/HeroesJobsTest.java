package com.drametra.archery.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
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

	@Before
	public void plainTeamEdit() throws Exception {
		GameWindow.start();
		GameWindow.newSave();
		GameData gd = GameWindow.pastTutorial();
		GameWindow.call(() -> {
			gd.setShowGuideSelectScene(true);
			gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
			return null;
		});
	}

	@Test
	public void unlockAHeroWithCoinsOrGemsAndPutItInTheTeam() throws Exception {
		GameWindow.toMenu();
		tapOn(GameWindow.call(() -> GameWindow.findText(stage().getRoot(), "TAP TO EDIT")));
		RoleSelectScene scene = GameWindow.waitForScene(RoleSelectScene.class);
		Actor[] icons = get(get(scene, "roleSelectPanel"), "roleBg");
		Object pop = get(scene, "popWindow");

		tapOn(icons[3]); // Newton: 5000 coins or 80 gems
		tapOn(get(scene, "unlockByCoinBtn"));
		assertTrue(text(get(pop, "textLabel")).contains("Not enough coins"));
		tapOn(get(pop, "btnClose"));
		GameWindow.pause(0.4f);
		tapOn(get(scene, "unlockByDiamondBtn"));
		assertTrue(text(get(pop, "textLabel")).contains("Not enough Gems"));
		tapOn(get(pop, "btnBuy"));
		Object shop = get(scene, "shopPanel");
		assertTrue(GameWindow.call(() -> ((Actor) get(shop, "diamondSelectedBtn")).isVisible() && isShowing(shop)));
		GameWindow.pause(0.6f);
		tapOn(get(shop, "shopCloseBtn"));
		GameWindow.pause(0.7f);
		assertEquals(null, data().getHeroData(4));

		GameWindow.call(() -> {
			data().addCoin(5000);
			data().addDiamond(200);
			return null;
		});
		shot("beforecoin");
		tapOn(get(scene, "unlockByCoinBtn"));
		assertEquals(0, data().getCoinNum());
		shot("unlock");
		tapOn(get(get(scene, "heroGetPanel"), "mask"));
		tapOn(icons[3]);
		tapOn(get(get(get(get(scene, "topUIPanel"), "csp"), "charSlot2"), "characterBg"));
		tapOn(icons[9]); // Andrew: 200 gems only
		tapOn(get(scene, "unlockByDiamondBtn"));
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
		Object bottom = get(scene, "equipInfoPanelBottom");
		Object top = get(scene, "equipInfoPanelTop");
		Object profile = get(get(scene, "editPanel"), "profileInfoPanel");

		for (int i = 0; i < 4; i++) {
			tapOn(firstBackpackItem(scene));
			assertEquals(i >= 2 ? EquipInfoPanel.SET_COLOR : EquipInfoPanel.SET_GRAY, ((Label) get(bottom, "set2Str")).getColor());
			tapOn(get(bottom, "equipBtn"));
		}
		assertEquals("+500", text(get(profile, "hpText2"))); // 4 x 100 and 10% of Apollo's 1000 for two of set 3
		tapOn(((Actor[]) get(get(get(scene, "editPanel"), "equipPanel"), "bgs"))[0]);
		assertEquals(EquipInfoPanel.SET_COLOR, ((Label) get(top, "set4Str")).getColor());
		tapOn(get(top, "takeOffBtn"));
		assertEquals("+400", text(get(profile, "hpText2")));

		tapOn(get(scene, "nextBtn")); // KimGang, not owned
		GameWindow.waitFor(() -> get(get(get(scene, "editPanel"), "equipPanel"), "heroData") == null, 30);
		tapOn(firstBackpackItem(scene));
		tapOn(get(bottom, "equipBtn"));
		assertTrue(text(get(get(scene, "popWindow"), "textLabel")).contains("unlock the character"));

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
		GameWindow.call(() -> {
			HeroData apollo = data().getHeroData(1);
			Equipment rare = new Equipment();
			rare.parseFromString("6.3.1.1.0|100.2|5");
			apollo.equips[2] = rare;
			data().saveHeroData(1, apollo);
			return null;
		});
		RoleSelectScene scene = openEquipment();
		Object bottom = get(scene, "equipInfoPanelBottom");
		Object top = get(scene, "equipInfoPanelTop");
		Object pop = get(scene, "popWindow");

		tapOn(firstBackpackItem(scene));
		shot("sell1");
		tapOn(get(bottom, "sellBtn"));
		shot("sell2");
		assertEquals(50, data().getCoinNum());
		tapOn(firstBackpackItem(scene));
		tapOn(get(bottom, "sellBtn"));
		assertTrue(text(get(pop, "textLabel")).contains("LEGENDARY"));
		assertEquals(50, data().getCoinNum());
		tapOn(get(pop, "btnBuy"));
		assertEquals(1050, data().getCoinNum());
		GameWindow.pause(0.4f);
		tapOn(((Actor[]) get(get(get(scene, "editPanel"), "equipPanel"), "bgs"))[2]);
		tapOn(get(top, "sellBtn"));
		assertEquals(1300, data().getCoinNum());
		Object coins = get(get(scene, "topUIPanel"), "cp");
		GameWindow.waitFor(() -> raw(get(coins, "coinLabel")).equals("1,300"), 10);

		GameData gd = GameWindow.reloadSave();
		assertEquals(1300, gd.getCoinNum());
		assertTrue(gd.getBackpack().equips.isEmpty());
		assertNull(gd.getHeroData(1).equips[2]);
	}

	@Test
	public void statisticsAndStoryShowTheSelectedHero() throws Exception {
		GameWindow.call(() -> {
			HeroData apollo = data().getHeroData(1);
			apollo.level = 3;
			apollo.exp = 50;
			data().saveHeroData(1, apollo);
			data().addHeroData(2);
			return null;
		});
		RoleSelectScene scene = openTeamEdit();
		tapOn(get(scene, "goRight"));
		GameWindow.pause(0.5f);
		Object edit = get(scene, "editPanel");
		Object profile = get(edit, "profileInfoPanel");
		Object story = get(get(edit, "staticsInfoPanel"), "roleInfo");

		assertTrue(GameWindow.call(() -> ((Actor) get(edit, "staticsPage")).isVisible()));
		assertEquals("LV.3", text(get(profile, "lvLabel")));
		assertEquals("50/" + GM.instance().getCsv2LevelExp().getLevelExp(3), text(get(profile, "expLabel")));
		assertEquals("192", text(get(profile, "demageText1"))); // 160 + 2 x 16
		tapOn(get(edit, "profileUnselect"));
		shot("story");
		assertTrue(GameWindow.call(() -> ((Actor) get(edit, "profilePage")).isVisible()));
		assertEquals(GM.instance().getCsv2RoleData().getRoleData(1).roleIntroduce, text(story));

		tapOn(get(scene, "nextBtn"));
		GameWindow.waitFor(() -> raw(get(profile, "lvLabel")).equals("LV.1"), 30);
		assertEquals(GM.instance().getCsv2RoleData().getRoleData(2).roleIntroduce, text(story));
		tapOn(get(edit, "staticsUnselect"));
		assertEquals("140", text(get(profile, "demageText1")));
	}

	static void shot(String n) throws Exception { // DEBUG
		GameWindow.call(() -> { com.badlogic.gdx.graphics.PixmapIO.writePNG(Gdx.files.absolute("/tmp/heroes-" + n + ".png"), com.badlogic.gdx.utils.ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight())); return null; });
	}

	private static GameData data() {
		return GM.instance().getGameData();
	}

	private static void backpack(final String... equips) throws Exception {
		GameWindow.call(() -> {
			for (String s : equips) {
				Equipment e = new Equipment();
				e.parseFromString(s);
				data().getBackpack().addEquip(e);
			}
			data().saveBackpack();
			return null;
		});
	}

	private static RoleSelectScene openTeamEdit() throws Exception {
		GameWindow.call(() -> {
			RoleSelectSceneArgv argv = new RoleSelectSceneArgv();
			argv.setSceneFrom(1);
			GM.instance().changeSceneById(true, false, false, 6, argv);
			return null;
		});
		return GameWindow.waitForScene(RoleSelectScene.class);
	}

	/** Team edit, EDIT, EQUIPMENT tab, with Apollo's equipment shown. */
	private RoleSelectScene openEquipment() throws Exception {
		RoleSelectScene scene = openTeamEdit();
		tapOn(get(scene, "goRight"));
		GameWindow.pause(0.5f);
		tapOn(get(get(scene, "editPanel"), "equipUnselect"));
		GameWindow.waitFor(() -> get(get(get(scene, "editPanel"), "equipPanel"), "heroData") != null, 30);
		return scene;
	}

	private Actor firstBackpackItem(RoleSelectScene scene) throws Exception {
		List<Actor> items = get(get(get(scene, "editPanel"), "backpackPanel"), "items");
		return GameWindow.call(() -> items.get(0));
	}

	private static boolean isShowing(Object shop) throws Exception {
		return (Boolean) shop.getClass().getMethod("isShowing").invoke(shop);
	}

	private static String text(Object label) throws Exception {
		return GameWindow.call(() -> raw(label));
	}

	/** The label's text, read on the game's thread (inside waitFor). */
	private static String raw(Object label) {
		return ((Label) label).getText().toString();
	}

	private static Stage stage() {
		return (Stage) Gdx.input.getInputProcessor();
	}

	/** A tap on the middle of the actor, where the player sees it. */
	private static void tapOn(final Object actor) throws Exception {
		Vector2 p = GameWindow.call(() -> {
			Actor a = (Actor) actor;
			return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		});
		GameWindow.tap(p.x, p.y);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
