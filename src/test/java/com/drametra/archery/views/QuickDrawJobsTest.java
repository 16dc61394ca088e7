package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.drametra.archery.GameWindow;
import com.drametra.archery.common.GameData;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimeGameSceneArgv;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.GameModePanel;

/** Quick Draw as a player plays it: pick or unlock a hero (J4), then endless real-time waves (J5). */
public class QuickDrawJobsTest {

	/**
	 * Set by toHeroSelection, so each test reads the save it has just made.
	 */
	private static GameData gd;

	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	@After
	public void uncapFrameRate() throws Exception {
		// A foreground rate of 0 removes the cap again for the tests that follow.
		frameRate(0);
	}

	/** Menu, Quick Play, the hero list with its unlock ways, PLAY, and exit from the pause panel. */
	@Test
	public void pickOrUnlockHeroAndPlay() throws Exception {
		RealTimeRoleSelectScene sel = toHeroSelection();
		Group ui = root(sel);
		Object panel = field(sel, "roleSelectPanel");

		// Slot index is hero id minus one, so slot 2 is Franken (hero 3), slot 3 is Newton (hero
		// 4) and slot 4 is Hippolyta (hero 5).
		tapActor(slot(panel, 1));
		assertNotNull(GameWindow.findText(ui, "GET IN STORY MODE"));
		tapActor(slot(panel, 7));
		assertNotNull(GameWindow.findText(ui, "FIRST DAY 2 REWARD"));

		// Franken costs 8000 coins or 100 gems; with nothing the coins are refused.
		tapActor(slot(panel, 2));
		tapActor(field(sel, "unlockByCoinBtn"));
		assertNotNull(GameWindow.findText(ui, "Not enough coins"));
		assertNull(gd.getHeroData(3));
		tapActor(field(field(sel, "popWindow"), "btnClose"));
		GameWindow.pause(0.4f);

		// Exactly enough for Franken by coins, leaving 0 coins, and for Newton by gems: 100 - 80 =
		// 20, short of Hippolyta's 150.
		change(8000, 100);
		tapActor(field(sel, "unlockByCoinBtn"));
		assertNotNull(gd.getHeroData(3));
		assertEquals(0, gd.getCoinNum());
		tapActor(field(field(sel, "heroGetPanel"), "mask"));

		// Newton for 80 of the 100 gems; Hippolyta's 150 gems are then refused.
		tapActor(slot(panel, 3));
		tapActor(field(sel, "unlockByDiamondBtn"));
		assertNotNull(gd.getHeroData(4));
		assertEquals(20, gd.getDiamondNum());
		tapActor(field(field(sel, "heroGetPanel"), "mask"));
		tapActor(slot(panel, 4));
		tapActor(field(sel, "unlockByDiamondBtn"));
		assertNotNull(GameWindow.findText(ui, "Not enough Gems"));
		assertNull(gd.getHeroData(5));
		tapActor(field(field(sel, "popWindow"), "btnBuy"));
		tapActor(field(field(sel, "shopPanel"), "shopCloseBtn"));
		GameWindow.pause(0.4f);

		// The unlocked Franken is picked and played.
		tapActor(slot(panel, 2));
		// Tapping an unlocked hero makes it the Quick Draw hero at once.
		assertEquals(3, gd.getQuickDrawRole());
		tapActor(field(sel, "startBtn"));
		RealTimeGameScene game = waitForGame(null);
		assertEquals(3, ((RealTimeGameSceneArgv) field(game, "argv")).getRoleId());

		tapActor(field(game, "pauseBtn"));
		tapActor(field(field(game, "pausePanel"), "exitBtn"));
		GameWindow.waitForScene(RealTimeRoleSelectScene.class);
	}

	/**
	 * Aimed shots kill enemies for coins or gems, pause and its buttons work, the fallen hero's
	 * result is saved and shown, "tap to retry" plays again and back returns to hero selection.
	 */
	@Test
	public void playEndlessWavesUntilTheHeroFalls() throws Exception {
		// 60 frames a second, as on a phone: uncapped, each frame still moves the game a 60th of a
		// second on, and the enemies aim and shoot many times faster than the test's shots
		frameRate(60);
		tapActor(field(toHeroSelection(), "startBtn"));
		RealTimeGameScene game = waitForGame(null);
		waitForEnemy(game);

		// the next shot follows a kill at once; after a miss the next shot at the same enemy is a
		// little weaker or stronger, as a player would correct it
		int misses = 0;
		// Stops at two kills, or after 12 shots so a failing aim cannot loop forever.
		for (int shots = 0; (Integer) field(game, "killNum") < 2 && shots < 12; shots++) {
			waitForEnemy(game);
			int killed = field(game, "killNum");
			// The power factor is 1 with no misses, then 0.97, 1.03, 0.94, 1.06 and so on,
			// alternating and widening by 0.03 every two misses.
			shootAtEnemy(game, 1 + 0.03f * ((misses + 1) / 2) * (misses % 2 == 0 ? 1 : -1));
			// Waits up to 60 x 0.05 = 3 s for the arrow to land.
			for (int wait = 0; wait < 60 && (Integer) field(game, "killNum") == killed; wait++) {
				GameWindow.pause(0.05f);
			}
			// A kill resets the correction for the next enemy.
			misses = (Integer) field(game, "killNum") == killed ? misses + 1 : 0;
		}
		int kills = field(game, "killNum");
		int coin = field(game, "coin");
		int gem = field(game, "gem");
		assertEquals(2, kills);
		assertTrue(coin + gem >= 2);

		tapActor(field(game, "pauseBtn"));
		// isShowing is true while paused and false again after CONTINUE.
		assertTrue(game.isShowing());
		Object pausePanel = field(game, "pausePanel");
		tapActor(field(pausePanel, "musicBtn"));
		tapActor(field(pausePanel, "soundBtn"));
		assertFalse(gd.hasMusic());
		assertFalse(gd.hasSound());
		tapActor(field(pausePanel, "continueBtn"));
		assertFalse(game.isShowing());

		Group ui = fallenHero(game);
		assertNotNull(GameWindow.findText(ui, "KILL: 2"));
		assertNotNull(GameWindow.findText(ui, "BEST SCORE: 2"));
		// The save began with no coins or gems, so its totals must equal what this game paid.
		assertEquals(coin, gd.getCoinNum());
		assertEquals(gem, gd.getDiamondNum());
		assertEquals(2, gd.getQuickDrawHighest());

		// The middle of the 800 x 480 window is "tap to retry".
		GameWindow.tap(400, 240);
		RealTimeGameScene again = waitForGame(game);
		// The retried game keeps hero 1, the save's default.
		assertEquals(1, ((RealTimeGameSceneArgv) field(again, "argv")).getRoleId());

		waitForEnemy(again);
		ui = fallenHero(again);
		assertNotNull(GameWindow.findText(ui, "KILL: 0"));
		assertNotNull(GameWindow.findText(ui, "BEST SCORE: 2"));
		// A run of 0 kills leaves the best score at 2.
		assertEquals(2, gd.getQuickDrawHighest());
		tapActor(field(again, "gobackBtn"));
		GameWindow.waitForScene(RealTimeRoleSelectScene.class);
	}

	private static void frameRate(final int fps) throws Exception {
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() {
				Gdx.graphics.setForegroundFPS(fps);
				return null;
			}
		});
	}

	/** A new save past the tutorial, no coins or gems, then Menu and its Quick Play button. */
	private static RealTimeRoleSelectScene toHeroSelection() throws Exception {
		GameWindow.newSave();
		gd = GameWindow.pastTutorial();
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() {
				// Today's bonus panel and the rate panel would cover the screens.
				gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
				gd.setIsFirstWin(false);
				return null;
			}
		});
		MenuScene menu = GameWindow.toMenu();
		tapActor(field(find(root(menu), GameModePanel.class), "quickPlayBtn"));
		return GameWindow.waitForScene(RealTimeRoleSelectScene.class);
	}

	private static void change(final int coins, final int gems) throws Exception {
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() {
				gd.addCoin(coins);
				gd.addDiamond(gems);
				return null;
			}
		});
	}

	/** Waits for a Quick Draw game other than old to have faded in (its frames step a fixed time). */
	private static RealTimeGameScene waitForGame(final RealTimeGameScene old) throws Exception {
		GameWindow.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				BaseScene s = GameWindow.scene();
				return s instanceof RealTimeGameScene && s != old && !((Actor) field(s, "faceMask")).isVisible();
			}
		}, 60);
		return (RealTimeGameScene) GameWindow.scene();
	}

	/** Waits until a living enemy stands on the map. */
	private static void waitForEnemy(final RealTimeGameScene game) throws Exception {
		GameWindow.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				RealTimePlayerAgent enemy = field(game, "enemyAgent");
				return field(game, "selfRole") != null && enemy != null && !enemy.isDead();
			}
		}, 30);
	}

	/**
	 * The enemy's weapon hits the hero until he falls (the contact listener's call); returns the UI
	 * once the result panel offers to retry.
	 */
	private static Group fallenHero(final RealTimeGameScene game) throws Exception {
		GameWindow.call(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				RealTimeGameMgr mgr = field(game, "gameMgr");
				RealTimePlayerAgent hero = field(game, "selfAgent");
				// Repeats the enemy's hit until the hero is dead, however many hits his health
				// takes.
				while (!hero.isDead()) {
					mgr.demage((RealTimePlayerAgent) field(game, "enemyAgent"), hero, false);
				}
				return null;
			}
		});
		final Actor retry = field(field(game, "resultPanel"), "tapToContinue");
		GameWindow.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The retry text counts only when it is fully faded in.
				return retry.isVisible() && retry.getColor().a == 1;
			}
		}, 60);
		return ((Stage) field(game, "uiStage")).getRoot();
	}

	/**
	 * Drags back from the middle of the screen and lets go: a 45 degree shot onto the enemy, at power
	 * times the speed that reaches it.
	 */
	private static void shootAtEnemy(final RealTimeGameScene game, float power) throws Exception {
		float[] d = GameWindow.call(new Callable<float[]>() {
			@Override
			public float[] call() throws Exception {
				Actor hero = field(game, "selfRole");
				Actor enemy = field(game, "enemyRole");
				// 0.0125 converts pixels to metres at 80 px each. The offsets are 80 px ahead for
				// x, and 125 - 115 = +10 px for y.
				return new float[] {(enemy.getX() - hero.getX() - 80) * 0.0125f, (enemy.getY() - hero.getY() + 10) * 0.0125f};
			}
		});
		// From the arrow's start, 80 px ahead and 115 px above the hero's feet, to the enemy's
		// head, 125 px above its feet. Metres (80 px each), gravity 12; full power 16 at 200 px.
		float speed = (float) Math.sqrt(12 * d[0] * d[0] / (d[0] - d[1]));
		// The drag length scales so that 16 m/s is 200 px, split equally over x and y. At 6.93 m/s
		// that is about 61 px on each axis.
		float len = speed * power / 16 * 200 * 0.7071f;
		GameWindow.drag(400, 240, 400 - len, 240 - len);
	}

	private static Group root(BaseScene scene) throws Exception {
		return ((Stage) field(scene, "stage")).getRoot();
	}

	private static Actor slot(Object panel, int idx) throws Exception {
		return (Actor) Array.get(field(panel, "roleBg"), idx);
	}

	/** The first actor of the given class under root, in any depth. */
	private static <T> T find(Group root, Class<T> type) {
		for (Actor a : root.getChildren()) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
			// Depth first: a group's own children are searched before its later siblings.
			T found = a instanceof Group ? find((Group) a, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}


	/** Taps the centre of an actor, read from its place on the stage once it stands still. */
	private static void tapActor(final Actor a) throws Exception {
		Callable<Vector2> centre = new Callable<Vector2>() {
			@Override
			public Vector2 call() {
				return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
			}
		};
		Vector2 p = GameWindow.call(centre);
		// Reads the centre again every 0.1 s until two reads agree, so a sliding actor is tapped
		// where it stops. The first pass always runs, since last starts null.
		for (Vector2 last = null; !p.equals(last); p = GameWindow.call(centre)) {
			last = p;
			GameWindow.pause(0.1f);
		}
		GameWindow.tap(p.x, p.y);
	}
}
