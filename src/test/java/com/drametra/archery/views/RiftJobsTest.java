package com.drametra.archery.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.drametra.archery.GameWindow;
import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.chest.Goods;
import com.drametra.archery.common.GameData;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.entities.ChaosRiftSceneArgv;
import com.drametra.archery.entities.GameSceneArgv;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.UpgradeEquipPanel;

/**
 * Chaos Rift jobs as a player does them: the portal, START and its costs, the rift battle, and the
 * equipment upgrade after a win.
 */
public class RiftJobsTest {

	@Test
	public void portalThenStartFreeOnceThenPaidOrRefused() throws Exception {
		final GameData gd = save(4);
		gd.setChaosriftMaxlLevel(3);
		gd.addCoin(1999);
		gd.addDiamond(9);
		assertNull(field(toAdventure(), "chaosRiftEntry"));
		gd.getChapterGots(0)[4] = 1;
		gd.saveChapterGots(0);
		tap((Actor) field(toAdventure(), "chaosRiftEntry"));
		Object panel = field(GameWindow.waitForScene(ChaosRiftScene.class), "chaosRiftSelectLevelPanel");
		Object[] rows = (Object[]) field(panel, "allLevelImage");
		assertEquals(3, rows.length);
		assertNotNull(GameWindow.findText((Group) panel, "START     FREE"));
		GameWindow.tap(400, 240); // guide 406, then boxes over the check box and START
		tap((Actor) field(panel, "checkBtnBg"));
		tap(GameWindow.findText((Group) panel, "START"));
		GameScene game = GameWindow.waitForScene(GameScene.class);
		GameSceneArgv argv = (GameSceneArgv) field(game, "gameArgv");
		assertEquals(2, argv.getGameMode());
		assertEquals(1, argv.getChaosRiftlevel());
		assertTrue(argv.isAddPoints());
		assertEquals(3, argv.getEnermyRoleIds().length);
		for (int id : argv.getEnermyRoleIds()) {
			assertTrue(id >= 1 && id <= 15);
		}
		assertEquals(1999, gd.getCoinNum());
		assertEquals(9, gd.getDiamondNum());
		assertFalse(gd.isFirstPlayRift());

		tap((Actor) field(game, "pauseBtn"));
		tap((Actor) field(field(game, "pausePanel"), "exitBtn"));
		ChaosRiftScene rift = GameWindow.waitForScene(ChaosRiftScene.class);
		panel = field(rift, "chaosRiftSelectLevelPanel");
		Actor start = GameWindow.findText((Group) panel, "START    2000");
		PopWindow pop = (PopWindow) field(rift, "popWindow");
		tap(start);
		assertEquals(PopWindow.NOT_ENOUGH_COIN, ((Label) field(pop, "textLabel")).getText().toString());
		tap((Actor) field(pop, "btnClose"));
		tap((Actor) field(panel, "checkBtnBg"));
		gd.addCoin(1);
		tap(start);
		assertEquals(PopWindow.NOT_ENOUGH_DIAMOND, ((Label) field(pop, "textLabel")).getText().toString());
		tap((Actor) field(pop, "btnBuy"));
		assertTrue(rift.isShowingShop());
		tap((Actor) field(field(rift, "shopPanel"), "shopCloseBtn"));
		assertEquals(2000, gd.getCoinNum());
		gd.addDiamond(1);
		tap((Actor) ((Object[]) field(panel, "allLevelImage"))[1]);
		tap(start);
		argv = (GameSceneArgv) field(GameWindow.waitForScene(GameScene.class), "gameArgv");
		assertEquals(2, argv.getChaosRiftlevel());
		assertTrue(argv.isAddPoints());
		assertEquals(0, gd.getCoinNum());
		assertEquals(0, gd.getDiamondNum());
	}

	@Test
	public void winUnlocksNextLevelAndUpgradesBackpackItems() throws Exception {
		final GameData gd = save(5);
		gd.setIsFirstPlayRift(false);
		gd.setShowChaosriftBegin(true);
		gd.setShowTapWeapon(true);
		gd.setDoubleSpeed(true);
		gd.addCoin(2000);
		HeroData apollo = gd.getHeroData(1);
		apollo.level = 99;
		gd.saveHeroData(1, apollo);
		Goods goods = new Goods();
		goods.level = 1;
		final Equipment sure = goods.toEquipment(1, 1);
		goods.level = 12;
		final Equipment never = goods.toEquipment(2, 1);
		gd.getBackpack().addEquip(sure);
		gd.getBackpack().addEquip(never);
		gd.saveBackpack();
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() {
				ChaosRiftSceneArgv argv = new ChaosRiftSceneArgv();
				argv.sceneFrom = 4;
				GM.instance().changeSceneById(true, false, false, 5, argv);
				return null;
			}
		});
		Group panel = (Group) field(GameWindow.waitForScene(ChaosRiftScene.class), "chaosRiftSelectLevelPanel");
		tap(GameWindow.findText(panel, "START    2000"));
		win(GameWindow.waitForScene(GameScene.class));
		ResultScene result = GameWindow.waitForScene(ResultScene.class);
		assertEquals(2, gd.getChaosriftMaxLevel());
		assertEquals(2, gd.getLastPlayChaosRiftLevel());
		GameWindow.pause(3.5f);
		GameWindow.tap(400, 240); // tap to continue
		GameWindow.pause(0.5f);
		GameWindow.tap(400, 240); // guide 407
		UpgradeEquipPanel upgrade = (UpgradeEquipPanel) field(result, "upgradeEqupPanel");
		Actor upgradeBtn = GameWindow.findText(upgrade, "UPGRADE");
		tap(item(upgrade, sure));
		assertNotNull(GameWindow.findText(upgrade, "Upgrade Chance:100%"));
		tap(upgradeBtn);
		assertEquals(2, sure.equipLevel);
		for (int i = 0; i < 2; i++) {
			tap(item(upgrade, never));
			assertNotNull(GameWindow.findText(upgrade, "Upgrade Chance:0%"));
			tap(upgradeBtn);
		}
		assertEquals(12, never.equipLevel);
		panel = (Group) field(GameWindow.waitForScene(ChaosRiftScene.class), "chaosRiftSelectLevelPanel");
		assertEquals(2, ((Object[]) field(panel, "allLevelImage")).length);
		GameWindow.newSave(); // drop the loaded save, keep the stored one
		// reload from the stored save
		List<Equipment> kept = GameWindow.call(new Callable<List<Equipment>>() {
			@Override
			public List<Equipment> call() {
				return GM.instance().getGameData().getBackpack().equips;
			}
		});
		assertEquals(2, kept.get(0).equipLevel);
		assertEquals(12, kept.get(1).equipLevel);
	}

	/** A save past the menu tutorial whose chapter 1 has its first n levels won. */
	private static GameData save(final int won) throws Exception {
		GameWindow.start();
		GameWindow.newSave();
		final GameData gd = GameWindow.pastTutorial();
		return GameWindow.call(new Callable<GameData>() {
			@Override
			public GameData call() {
				for (int i = 0; i < won; i++) {
					gd.getChapterGots(0)[i] = 1;
				}
				gd.saveChapterGots(0);
				return gd;
			}
		});
	}

	private static AdventureScene toAdventure() throws Exception {
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() {
				GM.instance().changeSceneById(true, false, false, 4, null);
				return null;
			}
		});
		return GameWindow.waitForScene(AdventureScene.class);
	}

	/** Shoots at the first living enemy on each of the hero's turns, until the battle is over. */
	private static void win(GameScene game) throws Exception {
		final PlayerAgent[] agents = (PlayerAgent[]) field(game, "playerAgents");
		while (GameWindow.scene() == game) {
			Float power = GameWindow.call(new Callable<Float>() {
				@Override
				public Float call() {
					for (int i = 3; i < 6 && agents[0].canAttack; i++) {
						if (agents[i] != null && !agents[i].getBattleAgent().isDead) {
							Role me = agents[0].getRoleRef();
							Role to = agents[i].getRoleRef();
							float x = (to.getX() - me.getX()) * 0.0125f;
							float y = (to.getY() + to.getHitDeltaPos().y - me.getY() - me.getAttackDeltaPos().y) * 0.0125f;
							return (float) Math.sqrt(12 * x * x / (x - y)); // 45 degrees, gravity 12
						}
					}
					return null;
				}
			});
			if (power != null) {
				float d = Math.min(power, 26) / 26 * 200 * 0.7071f;
				GameWindow.drag(400, 240, 400 - d, 240 - d);
			}
			GameWindow.pause(0.3f);
		}
	}

	private static Actor item(UpgradeEquipPanel upgrade, Equipment equip) throws Exception {
		for (Object eb : (List<?>) field(field(upgrade, "backpackPanel"), "items")) {
			if (((com.drametra.archery.ui.EquipBehaviour) eb).getEquip() == equip) {
				return (Actor) eb;
			}
		}
		return null;
	}

	private static void tap(final Actor a) throws Exception {
		Vector2 v = GameWindow.call(new Callable<Vector2>() {
			@Override
			public Vector2 call() {
				return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			}
		});
		GameWindow.tap(v.x, v.y);
		GameWindow.pause(0.3f);
	}

	private static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
