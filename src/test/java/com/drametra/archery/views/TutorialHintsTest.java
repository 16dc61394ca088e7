/*
 * Checks that three one-off tutorial hints (the defeat prompts, the chaos-rift start guide and the
 * tap-weapon hint) appear only at their first trigger. Each test starts a fresh game past the
 * tutorial and triggers its hint more than once through helpers of TutorialChainTest and
 * GameWindow. It expects a guide only the first time and afterwards a null guideLayer or a hidden
 * mask. It then reloads the save to check the stored flag.
 */
package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.call;
import static com.drametra.archery.GameWindow.field;
import static com.drametra.archery.views.TutorialChainTest.guide;
import static com.drametra.archery.views.TutorialChainTest.layer;
import static com.drametra.archery.views.TutorialChainTest.newGame;
import static com.drametra.archery.views.TutorialChainTest.say;
import static com.drametra.archery.views.TutorialChainTest.scene;
import static com.drametra.archery.views.TutorialChainTest.shootAtEnemy;
import static com.drametra.archery.views.TutorialChainTest.tapBox;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.drametra.archery.GameWindow;
import com.drametra.archery.common.GameData;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.entities.ChaosRiftSceneArgv;
import com.drametra.archery.managers.GM;

/** The one-off hints of the tutorial: each shows once per save. */
public class TutorialHintsTest {

	/**
	 * The game window is started once and shared by every test in the class, so each test begins
	 * with newGame.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	/** Defeat prompt after the first defeat, then after three more, then never again. */
	@Test
	public void defeatPromptsShowAfterOneAndThreeDefeats() throws Exception {
		newGame();
		GameWindow.pastTutorial();
		// Running totals are 1, 1, 3, 4, 7, so a prompt is expected at total 1 (the first defeat)
		// and at total 4 (three more). None is expected after zero defeats or at totals 3 and 7.
		for (int defeats : new int[] {1, 0, 2, 1, 3}) {
			call(() -> {
				for (int i = 0; i < defeats; i++) {
					GM.instance().defeat(); // as the result of each lost battle counts it
				}
				return null;
			});
			MenuScene menu = GameWindow.toMenu();
			scene(MenuScene.class);
			if (defeats == 1) {
				guide(411);
			} else {
				assertNull(field(menu, "guideLayer"));
			}
		}
		GameData gd = GameWindow.reloadSave();
		// Both first-defeat flags read false once both prompts have shown.
		assertFalse(gd.getIsFirstDefeatOnce() || gd.getIsFirstDefeatThree());
	}

	@Test
	public void chaosRiftBeginGuideShowsOnce() throws Exception {
		newGame();
		GameWindow.pastTutorial();
		// The second visit repeats the same entry and must find no guide layer.
		for (int visit = 0; visit < 2; visit++) {
			call(() -> {
				ChaosRiftSceneArgv argv = new ChaosRiftSceneArgv();
				argv.sceneFrom = 4; // as from the Adventure's rift entry
				GM.instance().changeSceneById(true, false, false, 5, argv);
				return null;
			});
			ChaosRiftScene rift = scene(ChaosRiftScene.class);
			if (visit == 0) {
				say(406);
				tapBox(); // the checkbox
				tapBox(); // START
				scene(GameScene.class);
				assertTrue(GameWindow.reloadSave().getShowChaosriftBegin());
			} else {
				assertNull(field(rift, "guideLayer"));
			}
		}
	}

	/** The tap-the-weapon hint at the first turn of a hero whose weapon can be tapped in flight. */
	@Test
	public void tapWeaponHintShowsOnce() throws Exception {
		newGame();
		GameWindow.pastTutorial();
		call(() -> {
			GameData gd = GM.instance().getGameData();
			gd.addHeroData(3); // Franken
			gd.setDefaultRole1(3);
			gd.setDefaultRole2(-1);
			gd.setShowGuideBattle1Scene(true);
			GM.instance().enterGuideBattle2();
			return null;
		});
		GameScene battle = scene(GameScene.class);
		// The three guide-battle lines are stepped through before hint 410 is expected.
		for (int id : new int[] {318, 319, 320}) {
			say(id);
		}
		say(410);
		assertTrue(GameWindow.reloadSave().getShowTapWeapon());
		PlayerAgent franken = ((PlayerAgent[]) field(battle, "playerAgents"))[0];
		// On each of two turns the canTapMask must stay hidden, so the hint does not return after
		// its one showing.
		for (int turn = 0; turn < 2; turn++) {
			GameWindow.waitFor(() -> franken.canAttack, 120);
			assertFalse(call(() -> ((Actor) field(layer(), "canTapMask")).isVisible()));
			shootAtEnemy(battle);
		}
	}
}
