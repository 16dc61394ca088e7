/*
 * Drives the running game through a Chaos Rift session the way a player would: each test first
 * calls save, which starts the window, makes a new save past the tutorial and marks chapter-1
 * levels as won. The tests then move between scenes, reach scene actors by reflective field lookup
 * and tap them, and check GameData and the battle's GameSceneArgv. win plays a rift battle by
 * solving each shot's power on the game thread. Every tap waits 0.6 s afterwards so that sliding
 * panels settle before the next lookup.
 */
package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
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
import com.drametra.archery.ui.EquipBehaviour;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.UpgradeEquipPanel;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * Chaos Rift jobs as a player does them: the portal, START and its costs, the rift battle, and the
 * equipment upgrade after a win.
 */
public class RiftJobsTest {

	@Test
	public void portalThenStartFreeOnceThenPaidOrRefused() throws Exception {
		GameData gd = save(4);
		gd.setChaosriftMaxlLevel(3);
		gd.addCoin(1999);
		gd.addDiamond(9);
		// With only four levels won, the adventure scene has no rift entry; winning the fifth and
		// reopening the scene creates it.
		assertNull(field(toAdventure(), "chaosRiftEntry"));
		gd.getChapterGots(0)[4] = 1;
		gd.saveChapterGots(0);
		tap(field(toAdventure(), "chaosRiftEntry"));
		Group panel = field(GameWindow.waitForScene(ChaosRiftScene.class), "chaosRiftSelectLevelPanel");
		// setChaosriftMaxlLevel(3) shows three selectable levels.
		assertEquals(3, ((Object[]) field(panel, "allLevelImage")).length);
		assertNotNull(GameWindow.findText(panel, "START     FREE"));
		GameWindow.tap(400, 240); // guide 406, then boxes over the check box and START
		tap(field(panel, "checkBtnBg"));
		tap(GameWindow.findText(panel, "START"));
		GameScene game = GameWindow.waitForScene(GameScene.class);
		GameSceneArgv argv = field(game, "gameArgv");
		// Level 1 is chosen by default, and this first start costs nothing: coins and diamonds
		// stay at 1999 and 9.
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

		tap(field(game, "pauseBtn"));
		tap(field(field(game, "pausePanel"), "exitBtn"));
		ChaosRiftScene rift = GameWindow.waitForScene(ChaosRiftScene.class);
		panel = field(rift, "chaosRiftSelectLevelPanel");
		// Back in the rift, START now shows a 2000-coin price, and the first-play flag has been
		// cleared.
		Actor start = GameWindow.findText(panel, "START    2000");
		PopWindow pop = field(rift, "popWindow");
		tap(start);
		// At 1999 coins the start is refused with the coin popup, and nothing changes.
		assertEquals(PopWindow.NOT_ENOUGH_COIN, ((Label) field(pop, "textLabel")).getText().toString());
		tap(field(pop, "btnClose"));
		tap(field(panel, "checkBtnBg"));
		// At 2000 coins the coin check passes, but the check box tapped just before adds a diamond
		// check that 9 diamonds fail.
		gd.addCoin(1);
		tap(start);
		assertEquals(PopWindow.NOT_ENOUGH_DIAMOND, ((Label) field(pop, "textLabel")).getText().toString());
		tap(field(pop, "btnBuy"));
		assertTrue(rift.isShowingShop());
		tap(field(field(rift, "shopPanel"), "shopCloseBtn"));
		// Refusals and the shop visit spend nothing.
		assertEquals(2000, gd.getCoinNum());
		gd.addDiamond(1);
		// Picking the second level image makes the next battle level 2.
		tap(((Actor[]) field(panel, "allLevelImage"))[1]);
		tap(start);
		argv = field(GameWindow.waitForScene(GameScene.class), "gameArgv");
		assertEquals(2, argv.getChaosRiftlevel());
		assertTrue(argv.isAddPoints());
		// The paid start with the check box on took all 2000 coins and 10 diamonds.
		assertEquals(0, gd.getCoinNum());
		assertEquals(0, gd.getDiamondNum());
	}

	@Test
	public void winUnlocksNextLevelAndUpgradesBackpackItems() throws Exception {
		GameData gd = save(5);
		// Marks the rift as already played, so START shows its price rather than FREE.
		gd.setIsFirstPlayRift(false);
		gd.setShowChaosriftBegin(true);
		gd.setShowTapWeapon(true);
		gd.setDoubleSpeed(true);
		gd.addCoin(2000);
		HeroData apollo = gd.getHeroData(1);
		// Hero 1 at level 99 is the one win aims with.
		apollo.level = 99;
		gd.saveHeroData(1, apollo);
		Goods goods = new Goods();
		goods.level = 1;
		// The same Goods gives a level-1 item, shown at a 100% chance, and a level-12 item, shown
		// at 0%.
		Equipment sure = goods.toEquipment(1, 1);
		goods.level = 12;
		Equipment never = goods.toEquipment(2, 1);
		gd.getBackpack().addEquip(sure);
		gd.getBackpack().addEquip(never);
		gd.saveBackpack();
		GameWindow.call(() -> {
			ChaosRiftSceneArgv argv = new ChaosRiftSceneArgv();
			argv.sceneFrom = 4;
			// Scene id 5 with sceneFrom 4 opens the rift selection directly, as waitForScene
			// confirms.
			GM.instance().changeSceneById(true, false, false, 5, argv);
			return null;
		});
		Group panel = field(GameWindow.waitForScene(ChaosRiftScene.class), "chaosRiftSelectLevelPanel");
		tap(GameWindow.findText(panel, "START    2000"));
		win(GameWindow.waitForScene(GameScene.class));
		ResultScene result = GameWindow.waitForScene(ResultScene.class);
		// Winning level 1 raises the highest level to 2 and records it as last played.
		assertEquals(2, gd.getChaosriftMaxLevel());
		assertEquals(2, gd.getLastPlayChaosRiftLevel());
		// Waits up to 20 for the result screen to accept taps.
		GameWindow.waitFor(() -> field(result, "canTap"), 20);
		GameWindow.tap(400, 240); // tap to continue
		GameWindow.pause(0.5f);
		GameWindow.tap(400, 240); // guide 407
		UpgradeEquipPanel upgrade = field(result, "upgradeEqupPanel");
		Actor upgradeBtn = GameWindow.findText(upgrade, "UPGRADE");
		tap(item(upgrade, sure));
		assertNotNull(GameWindow.findText(upgrade, "Upgrade Chance:100%"));
		tap(upgradeBtn);
		assertEquals(2, sure.equipLevel);
		// Two tries at 0% leave the item at level 12.
		for (int i = 0; i < 2; i++) {
			tap(item(upgrade, never));
			assertNotNull(GameWindow.findText(upgrade, "Upgrade Chance:0%"));
			tap(upgradeBtn);
		}
		assertEquals(12, never.equipLevel);
		panel = field(GameWindow.waitForScene(ChaosRiftScene.class), "chaosRiftSelectLevelPanel");
		assertEquals(2, ((Object[]) field(panel, "allLevelImage")).length);
		// Reloading the stored save shows that both levels were written to disk.
		List<Equipment> kept = GameWindow.reloadSave().getBackpack().equips;
		assertEquals(2, kept.get(0).equipLevel);
		assertEquals(12, kept.get(1).equipLevel);
	}

	/** A new save past the menu tutorial, with the first n levels of chapter 1 won. */
	private static GameData save(int won) throws Exception {
		GameWindow.start();
		GameWindow.newSave();
		GameData gd = GameWindow.pastTutorial();
		for (int i = 0; i < won; i++) {
			gd.getChapterGots(0)[i] = 1;
		}
		gd.saveChapterGots(0);
		return gd;
	}

	private static AdventureScene toAdventure() throws Exception {
		GameWindow.call(() -> {
			GM.instance().changeSceneById(true, false, false, 4, null);
			return null;
		});
		return GameWindow.waitForScene(AdventureScene.class);
	}

	/**
	 * On each of the hero's turns, drags at 45 degrees with the power that lands the arrow on the
	 * middle of the first living enemy, stepping the flight as the game's world does.
	 */
	private static void win(GameScene game) throws Exception {
		// Slot 0 is the hero who shoots, and slots 3 to 5 are the enemies.
		PlayerAgent[] agents = field(game, "playerAgents");
		// Stops after five minutes even if the battle has not ended.
		long end = System.currentTimeMillis() + 300000;
		while (GameWindow.scene() == game && System.currentTimeMillis() < end) {
			// Runs on the game thread and returns null while the hero cannot attack or no enemy is
			// alive.
			Float power = GameWindow.call(() -> {
				for (int i = 3; i < 6 && agents[0].canAttack; i++) {
					if (agents[i] != null && !agents[i].getBattleAgent().isDead) {
						Role me = agents[0].getRoleRef();
						Bone bow = ((Skeleton) field(me, "skeleton")).findBone("jian");
						Vector2 to = new Vector2();
						int n = 0;
						// The target is the mean position of the enemy's Box2D-backed attachments.
						for (Slot s : ((Skeleton) field(agents[i].getRoleRef(), "skeleton")).getSlots()) {
							if (s.getAttachment() instanceof Role.Box2dAttachment && ((Role.Box2dAttachment) s.getAttachment()).body != null) {
								to.add(((Role.Box2dAttachment) s.getAttachment()).body.getPosition());
								n++;
							}
						}
						to.scl(1f / n);
						// The launch point is scaled by 0.0125 into world units, the same scale
						// the bodies use.
						float x0 = (me.getX() + bow.getWorldX() + 21) * 0.0125f;
						float y0 = (me.getY() + bow.getWorldY() + 21) * 0.0125f;
						// One simulated step: for example, gameSpeed 1 at 60 fps gives 1/60 s, and
						// frame rates are clamped to 24..60.
						float dt = (Float) field(game, "gameSpeed") / MathUtils.clamp(Gdx.graphics.getFramesPerSecond(), 24, 60);
						// Bisects launch speed between 1 and 24. Each guess steps a 45° flight
						// (0.7071 is cos 45°) under gravity 12 until x reaches the target. Landing
						// above the target lowers the upper bound, otherwise the lower bound
						// rises.
						float lo = 1, hi = 24;
						while (hi - lo > 0.001f) {
							float v = (lo + hi) / 2, x = x0, y = y0, vy = v * 0.7071f;
							while (x < to.x) {
								vy -= 12 * dt;
								x += v * 0.7071f * dt;
								y += vy * dt;
							}
							if (y > to.y) {
								hi = v;
							} else {
								lo = v;
							}
						}
						return lo;
					}
				}
				return null;
			});
			if (power != null) {
				// Maps power 26 to a 200 px pull; for example, power 13 pulls about 70.7 px down
				// and left on each axis.
				float d = power / 26 * 200 * 0.7071f;
				GameWindow.drag(400, 240, 400 - d, 240 - d);
			}
			// Polls again after each shot, or while waiting for the hero's turn.
			GameWindow.pause(0.3f);
		}
	}

	private static Actor item(UpgradeEquipPanel upgrade, Equipment equip) throws Exception {
		// Matches by identity, so it must receive the same Equipment object added to the backpack;
		// it returns null if none matches.
		for (EquipBehaviour eb : GameWindow.<List<EquipBehaviour>> field(field(upgrade, "backpackPanel"), "items")) {
			if (eb.getEquip() == equip) {
				return eb;
			}
		}
		return null;
	}

	private static void tap(Actor a) throws Exception {
		GameWindow.tapActor(a);
		GameWindow.pause(0.6f); // the panels' slides
	}
}
