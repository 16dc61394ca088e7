package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.call;
import static com.drametra.archery.GameWindow.field;
import static com.drametra.archery.GameWindow.tap;
import static com.drametra.archery.GameWindow.tapActor;
import static com.drametra.archery.GameWindow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.drametra.archery.GameWindow;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.GameData;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.controller.UIController;

/** The first-launch tutorial as a new player is led through it, step by step, in the real scenes. */
public class TutorialChainTest {

	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	@Test
	public void aNewSaveIsLedThroughTheTutorialOnce() throws Exception {
		// Clearing the defeat count makes this run look like a first launch.
		newGame();
		GameWindow.toMenu();
		scene(MenuScene.class);
		tapBox(); // Quick Play
		scene(RealTimeRoleSelectScene.class);
		tapBox(); // PLAY
		final RealTimeGameScene quickDraw = scene(RealTimeGameScene.class);
		waitFor(() -> quickDraw.isGuiding(), 120);
		GameWindow.drag(400, 240, 300, 200); // the first shot ends the Quick Draw guide
		waitFor(() -> !quickDraw.isGuiding(), 30);
		// The save is read back so the flag is checked as stored.
		assertTrue(GameWindow.reloadSave().getShowGuideRealTimeGameScene());
		// Back opens the pause panel.
		GameWindow.back();
		GameWindow.waitShown(field(field(quickDraw, "pausePanel"), "rootGroup"), true);
		tapActor(field(field(quickDraw, "pausePanel"), "exitBtn"));
		scene(RealTimeRoleSelectScene.class);
		GameWindow.back();

		scene(MenuScene.class);
		tapBox(); // Adventure
		GuideGameScene story = scene(GuideGameScene.class);
		// guide waits for that id's exact text, so a guide out of order fails by timeout.
		say(101);
		say(103);
		guide(110);
		// The guide asks for 10 degrees, then 13, at full power.
		aim(10);
		say(111);
		guide(1111);
		aim(13);
		say(112);
		guide(113);
		tapActor(((Actor[]) field(field(story, "roleBattleBar"), "roleBattleFaces"))[0]);
		say(114);
		say(123);
		ResultScene result = scene(ResultScene.class);
		waitFor(() -> field(result, "canTap"), 120);
		tap(400, 240);
		scene(MenuScene.class);
		GameData gd = GameWindow.reloadSave();
		assertTrue(gd.getShowGuideGameScene());
		assertEquals(3, gd.getHeroData(2).level);
		assertEquals(2, gd.getDefaultRole1());
		assertEquals(1, gd.getDefaultRole2());

		// By the time guide 207 speaks, the save holds 2000 coins and 30 gems.
		guide(207);
		gd = GameWindow.reloadSave();
		assertEquals(2000, gd.getCoinNum());
		assertEquals(30, gd.getDiamondNum());
		assertTrue(gd.getShowGuideMenuScene());
		tapEdit();
		RoleSelectScene team = scene(RoleSelectScene.class);
		guide(208);
		tapBox(); // Rosa
		tapBox(); // her FREE unlock
		tap(700, 100); // closes the hero panel
		guide(213);
		// The eleventh portrait. Slot 3 then holds hero 11.
		tapActor(((Actor[]) field(field(team, "roleSelectPanel"), "roleBg"))[10]);
		tapBox(); // team slot 3
		guide(214);
		gd = GameWindow.reloadSave();
		assertTrue(gd.getShowGuideSelectScene());
		assertEquals(11, gd.getDefaultRole3());
		// The tutorial has filled equip slots 1 and 2 of hero 11.
		assertTrue(gd.getHeroData(11).equips[1] != null && gd.getHeroData(11).equips[2] != null);
		tap(54, 444); // the top bar's back button

		GameScene battle = scene(GameScene.class);
		for (int id : new int[] {215, 216, 220, 221}) {
			say(id);
		}
		tapActor(field(battle, "gearBtn")); // x2
		// A cap of 2000 steps, so a stalled battle ends the loop.
		for (int step = 0; step < 2000 && GameWindow.scene() == battle; step++) {
			shootAtEnemy(battle);
		}
		ResultScene battleResult = scene(ResultScene.class);
		waitFor(() -> field(battleResult, "canTap"), 120);
		tap(400, 240);
		GameWindow.pause(1);
		tap(700, 100); // closes the chest panel
		tap(400, 240);
		scene(AdventureScene.class);
		gd = GameWindow.reloadSave();
		assertTrue(gd.getShowGuideBattle1Scene());
		Chest chest = gd.getChestList().get(gd.getChestList().size() - 1);
		assertTrue(chest.isLocked() && chest.getQuality() == 4 && chest.getChestLevel() == 5);

		// On a second start no guide layer is built, and the daily bonus opens by itself.
		MenuScene menu = GameWindow.toMenu(); // a second start
		scene(MenuScene.class);
		assertNull(field(menu, "guideLayer"));
		Actor events = field(menu, "eventPanel"); // the daily bonus, which opens by itself now
		GameWindow.waitShown(events, true);
		tapActor(field(events, "eventCloseBtn"));
		GameWindow.waitShown(events, false);
		tapEdit();
		assertNull(field(scene(RoleSelectScene.class), "guideLayer"));
		tap(54, 444);
		tapActor(field(scene(MenuScene.class), "goLeftBtn")); // the chest page, shown by its hand once
		assertTrue(GameWindow.reloadSave().hasShowChestPage());
		GameWindow.toMenu();
		assertNull(field(scene(MenuScene.class), "hand"));
		// Nothing was spent: Rosa's unlock was free.
		assertEquals(2000, GameWindow.reloadSave().getCoinNum());
	}

	/** A first launch: a new save, and no defeats counted in this run of the game. */
	static void newGame() throws Exception {
		GameWindow.newSave();
		call(() -> {
			GM.instance().clearDefeatCount();
			return null;
		});
	}

	/** Waits for the scene to be shown and faded in, so that its own input is on. */
	static <S extends BaseScene> S scene(Class<S> type) throws Exception {
		return GameWindow.waitForScene(type);
	}

	static GuideLayer layer() throws Exception {
		return (GuideLayer) ((UIController) field(GameWindow.scene(), "uiController")).getGuideLayerInterface();
	}

	/** Waits until the guide of that id speaks. */
	static void guide(int id) throws Exception {
		String text = GM.instance().getCsv2GuideInfo().getGuideInfo(id).getContext();
		waitFor(() -> ((Actor) field(layer(), "dialogGroup")).isVisible()
				&& ((Label) field(layer(), "text_label")).getText().toString().equals(text), 120);
	}

	/** A guide the player taps through. */
	static void say(int id) throws Exception {
		guide(id);
		tap(400, 240);
	}

	/** TAP TO EDIT on the menu's airship. */
	private static void tapEdit() throws Exception {
		tapActor(field(((Group) field(GameWindow.scene(), "airshipGroup")).getChildren().first(), "editBtn"));
	}

	/** A tap in the middle of the guide's highlighted box. */
	static void tapBox() throws Exception {
		waitFor(() -> ((Actor) field(layer(), "guide_mask")).isVisible(), 120);
		Object mask = field(layer(), "guide_mask");
		// The tap lands in the middle of the mask's inner box.
		float x = field(mask, "inboxx"), y = field(mask, "inboxy"), w = field(mask, "inboxwid"), h = field(mask, "inboxhei");
		tap(x + w / 2, y + h / 2);
	}

	/** Drags back from a point at the given angle and full power, as the guide line shows. */
	private static void aim(float degree) throws Exception {
		double r = Math.toRadians(degree);
		GameWindow.drag(500, 300, (float) (500 - 220 * Math.cos(r)), (float) (300 - 220 * Math.sin(r)));
	}

	/**
	 * One step of the player's side of a battle: taps through a hint, or aims the hero whose turn
	 * it is at a living enemy along the arc that reaches it (g = 12, 80 px to the metre).
	 */
	static void shootAtEnemy(GameScene battle) throws Exception {
		// Returns null when no hero can attack now, {0} for a hint to tap, and otherwise both
		// positions.
		float[] a = call(() -> {
			if (((Actor) field(layer(), "canTapMask")).isVisible()) {
				return new float[] {0};
			}
			PlayerAgent[] pa = field(battle, "playerAgents");
			for (int i = 0; i < 3; i++) {
				for (int j = 3; j < 6 && pa[i] != null && pa[i].canAttack; j++) {
					if (pa[j] != null && !pa[j].getBattleAgent().isDead) {
						return new float[] {1, pa[i].getRoleRef().getX(), pa[i].getRoleRef().getY() + pa[i].getRoleRef().getAttackDeltaPos().y,
								pa[j].getRoleRef().getX(), pa[j].getRoleRef().getY() + pa[j].getRoleRef().getHitDeltaPos().y};
					}
				}
			}
			return null;
		});
		if (a == null) {
			GameWindow.pause(0.5f);
		} else if (a[0] == 0) {
			tap(400, 240);
		} else {
			// From y = x tan t - g x^2 / (2 v^2 cos^2 t) it follows that v^2 = g dx^2 / d. For
			// example, dx = 10 and dy = 0 at 45 degrees give d = 10, power about 10.95, and a drag
			// of about 84 px.
			float dx = Math.abs(a[3] - a[1]) * 0.0125f, dy = (a[4] - a[2]) * 0.0125f;
			// The first angle from 45 to 75 that reaches the enemy within full power 26 is used.
			// If none does, no shot is taken.
			for (int degree = 45; degree < 80; degree += 5) {
				double t = Math.toRadians(degree), d = 2 * Math.cos(t) * Math.cos(t) * (dx * Math.tan(t) - dy);
				double power = Math.sqrt(12 * dx * dx / d);
				if (d > 0 && power <= 26) {
					// side makes the drag point away from the enemy's side.
					float r = (float) power / 26 * 200, side = Math.signum(a[3] - a[1]);
					GameWindow.drag(600, 300, (float) (600 - side * r * Math.cos(t)), (float) (300 - r * Math.sin(t)));
					break;
				}
			}
			GameWindow.pause(2);
		}
	}
}
