package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.field;
import static com.drametra.archery.GameWindow.tapActor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drametra.archery.GameWindow;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.GameData;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.common.LevelData;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.entities.ResultSceneArgv;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.entities.weapons.Weapon;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.WeaponUserData;
import com.drametra.archery.utils.SV;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * Adventure, team edit, battle and results as a player does them, from the menu of a save past the
 * first-launch tutorial.
 */
public class BattleJobsTest {

	private GameData gd;

	@Before
	public void save() throws Exception {
		GameWindow.start();
		GameWindow.newSave();
		gd = GameWindow.pastTutorial();
		// The save changes run on the game thread, like every change here, so they do not race the
		// frames.
		GameWindow.call(() -> {
			gd.setShowGuideSelectScene(true);
			gd.setShowGuideBattle1Scene(true);
			gd.setShowTapWeapon(true);
			gd.setIsFirstDefeatOnce(false);
			gd.setIsFirstDefeatThree(false);
			// The daily bonus counts as opened now.
			gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
			// IS_GUIDING is static and outlives a test, so it is cleared.
			SV.IS_GUIDING = false;
			return null;
		});
	}

	@Test
	public void adventureOpensChaptersAndLevelsInOrder() throws Exception {
		GameWindow.call(() -> gd.getChapterGots(0)[0] = 1);
		AdventureScene adv = toAdventure();
		Actor[] btns = field(adv, "btns");
		assertTrue(shown(btns[0], "got"));
		assertFalse(shown(btns[1], "off"));
		assertTrue(shown(btns[2], "off"));
		// a locked level starts nothing
		tapActor(btns[2]);
		// A second of frames shows that the tap did not change the scene.
		GameWindow.pause(1);
		assertSame(adv, GameWindow.scene());

		// chapter II stays closed until chapter I is finished
		chooseChapter(adv, 1);
		assertTrue(shown(btns[0], "off"));
		tapActor(btns[0]);
		GameWindow.pause(1);
		assertSame(adv, GameWindow.scene());

		// the cleared level 1 is played again
		chooseChapter(adv, 0);
		tapActor(btns[0]);
		GameScene game = GameWindow.waitForScene(GameScene.class);
		// Adventure levels are 0-based, so 0 is level 1.
		assertEquals(0, game.getGameArgv().getAdventureLevel());
		// Replaying a cleared level does not raise the highest level played.
		assertEquals(1, gd.getMaxPlayStageLevel());
	}

	@Test
	public void teamEditSavesTheTeamForTheNextBattle() throws Exception {
		GameWindow.call(() -> {
			gd.addHeroData(2);
			return null;
		});
		AdventureScene adv = toAdventure();
		// the team strip opens team edit; KimGang goes to slot 2, then back to the map
		tapActor(field(field(field(field(adv, "topUIPanel"), "csp"), "charSlot1"), "characterBg"));
		RoleSelectScene edit = GameWindow.waitForScene(RoleSelectScene.class);
		Object panel = field(edit, "roleSelectPanel");
		List<?> roles = field(panel, "roles");
		int kimGang = 0;
		// Throws IndexOutOfBoundsException if hero 2 is not in the list.
		while (((RoleInfo) roles.get(kimGang)).getRoleId() != 2) {
			kimGang++;
		}
		tapActor(((Actor[]) field(panel, "roleBg"))[kimGang]);
		Group top = field(edit, "topUIPanel");
		tapActor(field(field(field(top, "csp"), "charSlot2"), "characterBg"));
		assertEquals(2, gd.getDefaultRole2());
		// The second child of the top panel leads back to the map.
		tapActor(top.getChildren().get(1));

		adv = GameWindow.waitForScene(AdventureScene.class);
		tapActor(((Actor[]) field(adv, "btns"))[0]);
		GameScene game = GameWindow.waitForScene(GameScene.class);
		PlayerAgent[] agents = field(game, "playerAgents");
		assertEquals(1, agents[0].getBattleAgent().roleId);
		assertEquals(2, agents[1].getBattleAgent().roleId);
		// Only two heroes are owned, so the third slot stays empty.
		assertNull(agents[2]);

		// exit from the pause panel goes back to the map
		pause(game);
		tapActor(field(field(game, "pausePanel"), "exitBtn"));
		GameWindow.waitForScene(AdventureScene.class);
	}

	@Test
	public void battleFromAimToTheLastEnemy() throws Exception {
		GameWindow.call(() -> {
			gd.addHeroData(8);
			HeroData terminator = gd.getHeroData(8);
			terminator.level = 20;
			gd.saveHeroData(8, terminator);
			gd.setDefaultRole1(8);
			return null;
		});
		AdventureScene adv = toAdventure();
		tapActor(((Actor[]) field(adv, "btns"))[0]);
		GameScene game = GameWindow.waitForScene(GameScene.class);
		PlayerAgent me = ((PlayerAgent[]) field(game, "playerAgents"))[0];
		PlayerAgent enemy = ((PlayerAgent[]) field(game, "playerAgents"))[3];

		// x2 speed, the overview camera on and off, pause and continue
		tapActor(field(game, "gearBtn"));
		// The delta is 0, so the speed must be exactly twice the time scale.
		assertEquals(2 * SV.TIME_SCALE, (Float) field(game, "gameSpeed"), 0);
		assertTrue(gd.isDoubleSpeed());
		tapActor(field(game, "cameraImg"));
		assertTrue(game.getGameMgr().getFocus().isShowOverallView());
		tapActor(field(game, "cameraImg"));
		assertFalse(game.getGameMgr().getFocus().isShowOverallView());
		pause(game);
		tapActor(field(field(game, "pausePanel"), "continueBtn"));
		assertFalse(game.isShowing());

		// a drag let go inside the cancel circle shoots nothing
		myTurn(game, me);
		Vector2 at = stage(me.getRoleRef(), 100);
		// 10 px down and 10 px left, about 14 px from the start.
		GameWindow.drag(at.x, at.y, at.x - 10, at.y - 10);
		assertTrue(me.canAttack);
		assertNull(me.getRoleRef().getCurrentWeapon());

		// a tap while the grenade flies sets it off at once, far from the enemy
		shootAndTapInFlight(me, enemy);
		assertFalse(me.getRoleRef().getCurrentWeapon().getBody().isActive());
		// The enemy's HP is unchanged, so the early blast missed.
		assertEquals(enemy.getBattleAgent().maxHP, enemy.getBattleAgent().realHP, 0);

		// with full energy (as after four hits) a tap on the hero's face casts the ultimate
		myTurn(game, me);
		GameWindow.call(() -> {
			me.getBattleAgent().ultEnergy = me.getBattleAgent().maxUltEnergy;
			// Refreshes the hero's UI after its energy is filled.
			me.updateUI();
			return null;
		});
		tapActor(field(me, "roleBattleFace"));
		GameWindow.waitFor(() -> enemy.getBattleAgent().realHP < enemy.getBattleAgent().maxHP, 20);
		// Casting spends all the energy.
		assertEquals(0, me.getBattleAgent().ultEnergy, 0);

		// the enemy acts on its own between the turns; shots at its head until it falls
		while (!enemy.getBattleAgent().isDead) {
			myTurn(game, me);
			shoot(me, enemy);
			GameWindow.waitFor(() -> !me.isAttacking, 20);
		}
		// The enemy has fired between the turns.
		assertNotNull(enemy.getRoleRef().getCurrentWeapon());
		// Aiming at the head slot counts as a headshot.
		assertTrue(gd.getDailyTaskData().getHeadshotTimes() > 0);
		ResultScene result = GameWindow.waitForScene(ResultScene.class);
		assertTrue(((ResultSceneArgv) field(result, "argv")).isWin());
	}

	@Test
	public void aRoleKilledBeforeItGetsUpStaysDown() throws Exception {
		AdventureScene adv = toAdventure();
		tapActor(((Actor[]) field(adv, "btns"))[0]);
		GameScene game = GameWindow.waitForScene(GameScene.class);
		PlayerAgent enemy = ((PlayerAgent[]) field(game, "playerAgents"))[3];
		Role role = enemy.getRoleRef();
		Skeleton skeleton = field(role, "skeleton");
		// a hit, then a killing hit within the 2.5 s the role takes to get up
		GameWindow.call(() -> {
			// The first hit knocks the role down. The killing hit lands before it gets up.
			role.beHit(false, 0);
			enemy.getBattleAgent().isDead = true;
			role.beHit(false, 1);
			return null;
		});
		// 3 s is longer than the 2.5 s get-up time.
		GameWindow.pause(3);
		// the body parts still fall loose instead of standing up static again
		assertTrue(GameWindow.call(() -> {
			for (Slot slot : skeleton.getSlots()) {
				if (slot.getAttachment() instanceof Role.Box2dAttachment
						&& ((Role.Box2dAttachment) slot.getAttachment()).body != null) {
					return ((Role.Box2dAttachment) slot.getAttachment()).body.getType() == BodyType.DynamicBody;
				}
			}
			return false;
		}));
	}

	@Test
	public void resultsOfTheLastLevelOfAChapter() throws Exception {
		LevelData level15 = GameWindow.call(() -> {
			for (int i = 0; i < 14; i++) {
				gd.getChapterGots(0)[i] = 1;
			}
			HeroData apollo = gd.getHeroData(1);
			// 150 + 100 result exp = 250. Level 2 with 50 left means 200 went to level 1.
			apollo.exp = 150;
			gd.saveHeroData(1, apollo);
			// 100 + 90 result coins = 190.
			gd.addCoin(100);
			return GM.instance().getCsv2LevelData().getLevelData(15);
		});
		ResultSceneArgv argv = new ResultSceneArgv();
		argv.setWin(true);
		argv.setGameMode(1);
		argv.setAdventureChapter(0);
		argv.setAdventureLevel(14);
		argv.setChestLevel(level15.chestLevel);
		argv.setChestQuality(level15.chestQuality);
		// Only the first slot is filled; -1 leaves a slot empty.
		argv.setRoles(new int[] { 1, -1, -1 });
		argv.setExps(new int[] { 100, 100, 100 });
		argv.setCoin(90);
		// as GameScene.goToResult hands over a first win of level 15
		GameWindow.call(() -> {
			// Id 3 with this argv opens the ResultScene awaited below.
			GM.instance().changeSceneById(true, false, false, 3, argv);
			return null;
		});
		ResultScene result = GameWindow.waitForScene(ResultScene.class);
		HeroData apollo = gd.getHeroData(1);
		assertEquals(2, apollo.level);
		assertEquals(50, apollo.exp);
		assertEquals(2, gd.getGameLevel());
		assertEquals(190, gd.getCoinNum());
		assertEquals(1, gd.getChapterGots(0)[14]);
		Chest chest = gd.getChestList().get(gd.getChestList().size() - 1);
		assertTrue(chest.isLocked());
		assertEquals(level15.chestLevel, chest.getChestLevel());
		assertEquals(level15.chestQuality, chest.getQuality());
		assertEquals(1, gd.getChapterOpen()[1]);
		assertEquals(1, gd.getLastPlayChapter());

		// a tap shows the locked chest, the next puts it away, the third goes on to chapter II
		GameWindow.waitFor(() -> (Boolean) field(result, "canTap"), 20);
		// Taps go to (400, 240), which is the same point as every tap here.
		GameWindow.tap(400, 240);
		assertTrue(((Actor) field(result, "chestGetPanel")).isVisible());
		GameWindow.tap(400, 240);
		GameWindow.tap(400, 240);
		AdventureScene adv = GameWindow.waitForScene(AdventureScene.class);
		// Chapter index 1 is chapter II.
		assertEquals(Integer.valueOf(1), field(adv, "chapter"));
		assertFalse(shown(((Actor[]) field(adv, "btns"))[0], "off"));
	}

	private static AdventureScene toAdventure() throws Exception {
		MenuScene menu = GameWindow.toMenu();
		// The first child of the airship group holds the game mode panel.
		Object airship = ((Group) field(menu, "airshipGroup")).getChildren().get(0);
		tapActor(field(field(airship, "gameModePanel"), "adventureBtn"));
		return GameWindow.waitForScene(AdventureScene.class);
	}

	private static void chooseChapter(AdventureScene adv, int chapter) throws Exception {
		tapActor(field(field(adv, "chapterBtn"), "btn"));
		// The half-second pauses let the panel open and close before the next tap.
		GameWindow.pause(0.5f);
		tapActor(((Actor[]) field(field(adv, "difficultyPanel"), "allLevelImage"))[chapter]);
		GameWindow.pause(0.5f);
	}

	/** Taps the pause button and waits until the pause panel has grown to full size. */
	private static void pause(GameScene game) throws Exception {
		tapActor(field(game, "pauseBtn"));
		assertTrue(game.isShowing());
		GameWindow.waitShown(field(field(game, "pausePanel"), "rootGroup"), true);
	}

	/** Waits, frames going on and the enemy acting on its own, until the hero may aim. */
	private static void myTurn(GameScene game, PlayerAgent me) throws Exception {
		// Also stops once the scene changes, so a finished battle does not wait out the full 60.
		GameWindow.waitFor(() -> me.canAttack || GameWindow.scene() != game, 60);
		GameWindow.pause(0.3f);
	}

	/**
	 * Drags from the hero, away from the enemy, so that the weapon flies at 45 degrees onto the
	 * enemy's head (slot "tou"), and lets go: v^2 = g d^2 / (2 cos^2 a (d tan a - h)), g = 12.
	 */
	private static void shoot(PlayerAgent me, PlayerAgent enemy) throws Exception {
		float[] drag = aim(me, enemy);
		GameWindow.drag(drag[0], drag[1], drag[2], drag[3]);
	}

	/**
	 * Shoots as shoot() does and taps at (400, 240) in the first frame in which the weapon flies:
	 * frames may run many times faster than real time, so nothing waits in between.
	 */
	private static void shootAndTapInFlight(PlayerAgent me, PlayerAgent enemy) throws Exception {
		float[] drag = aim(me, enemy);
		GameWindow.call(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			// Touch y grows downward on a 480-high screen, so stage y is flipped.
			input.touchDown((int) drag[0], (int) (480 - drag[1]), 0, 0);
			input.touchDragged((int) drag[2], (int) (480 - drag[3]), 0);
			input.touchUp((int) drag[2], (int) (480 - drag[3]), 0, 0);
			return null;
		});
		boolean tapped = false;
		// At most 600 polls. Each checks whether the weapon is flying, and taps at once if it is.
		for (int frame = 0; frame < 600 && !tapped; frame++) {
			tapped = GameWindow.call(() -> {
				Weapon weapon = me.getRoleRef().getCurrentWeapon();
				if (weapon == null || !((WeaponUserData) weapon.getBody().getUserData()).isRunning) {
					return false;
				}
				Gdx.input.getInputProcessor().touchDown(400, 240, 0, 0);
				Gdx.input.getInputProcessor().touchUp(400, 240, 0, 0);
				return true;
			});
		}
		// Fails if the weapon never flew within the polls.
		assertTrue(tapped);
	}

	private static float[] aim(PlayerAgent me, PlayerAgent enemy) throws Exception {
		return GameWindow.call(() -> {
			Role role = me.getRoleRef();
			Skeleton skeleton = field(role, "skeleton");
			Skeleton target = field(enemy.getRoleRef(), "skeleton");
			Vector2 head = ((Role.Box2dAttachment) target.findSlot("tou").getAttachment()).body.getPosition();
			// 0.0125 (1/80) turns the bone's pixel position into the body units of the head's
			// position.
			float d = head.x - (role.getX() + skeleton.findBone("shoulei").getWorldX()) * 0.0125f;
			float h = head.y - (role.getY() + skeleton.findBone("shoulei").getWorldY()) * 0.0125f;
			// With a = 45°, cos² = 0.5 and tan = 1, so v² = 12 d² / (d - h). v is then scaled by
			// 200/26 and by √0.5 per axis. Needs d > h, or the root is NaN. For d = 4, h = 0: v ≈
			// 6.93, r ≈ 37.7.
			float r = (float) Math.sqrt(12 * d * d / (d - h)) / 26 * 200 * (float) Math.sqrt(0.5);
			// The drag starts 100 above the hero and ends r left and r down, a 45-degree pull.
			Vector2 from = role.localToStageCoordinates(new Vector2(0, 100));
			return new float[] { from.x, from.y, from.x - r, from.y - r };
		});
	}

	private static Vector2 stage(Actor a, float dy) throws Exception {
		return GameWindow.call(() -> a.localToStageCoordinates(new Vector2(0, dy)));
	}

	private static boolean shown(Actor levelBtn, String image) throws Exception {
		return ((Actor) field(levelBtn, image)).isVisible();
	}
}
