/*
 * Exercises the menu hub's jobs by tapping stage positions, much as a player would with a pointer.
 * One game is started for the whole class. Each test then builds a fresh save through plainSave()
 * and reaches its scene with GameWindow.toMenu() or open(). tap() turns an actor into a stage
 * point through center(), and settle() waits until a sliding panel and its direct children have no
 * actions left. Restart persistence is checked by GameWindow.reloadSave(), which re-reads the
 * saved data.
 */
package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.drametra.archery.GameWindow;
import com.drametra.archery.common.GameData;
import com.drametra.archery.entities.GameArgv;
import com.drametra.archery.entities.RealTimeGameSceneArgv;
import com.drametra.archery.entities.RoleSelectSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.ExitPanel;

/**
 * The menu hub jobs as a player does them on the desktop: the start, the menu's pages and panels,
 * the options, the exit panel and More Games.
 */
public class HubJobsTest {

	/**
	 * Started once for the whole class; each test replaces the save instead of restarting.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	@Test
	public void startLoadsTheMenuAssetsAndHandsOverToTheMenu() throws Exception {
		plainSave();
		// Calling create() again on the game thread makes the loading scene current straight away,
		// which the next line checks before the menu takes over.
		GameWindow.call(() -> {
			GM.instance().getGame().create();
			return null;
		});
		assertTrue(GameWindow.scene() instanceof LoadingScene);
		GameWindow.waitForScene(MenuScene.class);
		assertTrue(GameWindow.call(() -> AM.instance().isLoaded("data/images/menu_ui/menu_ui.atlas")
				&& AM.instance().isLoaded("data/audio/music/b_main.ogg") && AM.instance().isLoaded("data/audio/sound/s_button_normal.ogg")
				&& AM.instance().isLoaded("data/audio/sound/s_sell.ogg")));
	}

	@Test
	public void menuHubShowsTheTopBarAndOpensItsPagesAndPanels() throws Exception {
		GameData gd = plainSave();
		GameWindow.call(() -> {
			gd.addCoin(1234);
			gd.addDiamond(56);
			gd.setGameLevel(7);
			return null;
		});
		MenuScene menu = GameWindow.toMenu();
		Object top = field(menu, "topUIPanel");
		assertEquals("7", text(field(top, "levelLabel")));
		// Coin counts are shown with grouping separators.
		assertEquals("1,234", text(field(field(top, "cp"), "coinLabel")));
		assertEquals("56", text(field(field(top, "dp"), "diamondLabel")));

		Actor airshipGroup = field(menu, "airshipGroup");
		tap(field(menu, "goLeftBtn"));
		// The left button slides the airship group to x 670, and the right one brings it back to
		// 0.
		GameWindow.waitFor(() -> airshipGroup.getX() == 670, 10);
		tap(field(menu, "goRightBtn"));
		GameWindow.waitFor(() -> airshipGroup.getX() == 0, 10);

		Actor event = field(menu, "eventPanel");
		tap(field(field(top, "eventBar"), "eventBtn"));
		// Each panel slides in to y 0 and slides out on close. The checks are made only after
		// settle(), so no action is still running.
		settle(event);
		assertTrue(event.isVisible());
		assertEquals(0, event.getY(), 0.5f);
		tap(field(event, "eventCloseBtn"));
		settle(event);
		assertFalse(event.isVisible());

		Actor shop = field(menu, "shopPanel");
		tap(field(top, "shopBtn"));
		settle(shop);
		assertTrue(menu.isShowingShop());
		assertEquals(0, shop.getY(), 0.5f);
		tap(field(shop, "shopCloseBtn"));
		settle(shop);
		assertFalse(shop.isVisible());

		Actor sale = field(menu, "salePanel");
		tap(field(airship(menu), "saleBtn"));
		settle(sale);
		assertTrue(sale.isVisible());
		assertEquals(0, sale.getY(), 0.5f);
		tap(field(sale, "shopCloseBtn"));
		settle(sale);
		assertFalse(sale.isVisible());
	}

	@Test
	public void menuButtonsLeadToTheirScenes() throws Exception {
		plainSave();
		tap(field(airship(GameWindow.toMenu()), "editBtn"));
		GameWindow.waitForScene(RoleSelectScene.class);
		// Each button is tapped on a fresh menu, because the previous tap has left the menu.
		tap(field(field(airship(GameWindow.toMenu()), "gameModePanel"), "quickPlayBtn"));
		GameWindow.waitForScene(RealTimeRoleSelectScene.class);
		tap(field(field(airship(GameWindow.toMenu()), "gameModePanel"), "adventureBtn"));
		GameWindow.waitForScene(AdventureScene.class);

		// Before the story guide battle Adventure opens that battle; a sale past its 48 hours has no button.
		GameWindow.call(() -> {
			GM.instance().getGameData().setShowGuideGameScene(false);
			// The sale start time is written straight into the save's preferences and flushed, so
			// the reload below reads it as 49 hours old.
			Gdx.app.getPreferences("archery_save").putLong("GD_SaleStartTime", System.currentTimeMillis() - 49 * 3600 * 1000L).flush();
			return null;
		});
		GameWindow.reloadSave();
		Group airship = airship(GameWindow.toMenu());
		assertNull(field(airship, "saleBtn"));
		tap(field(field(airship, "gameModePanel"), "adventureBtn"));
		GameWindow.waitForScene(GuideGameScene.class);
	}

	@Test
	public void optionSwitchesTakeEffectAndAreRememberedAfterARestart() throws Exception {
		plainSave();
		MenuScene menu = GameWindow.toMenu();
		Group options = field(menu, "optionPanel");
		tap(field(field(menu, "topUIPanel"), "optionBtn"));
		settle(options);
		tap(field(options, "musicBtn"));
		tap(field(options, "soundBtn"));
		tap(field(options, "notiBtn"));
		GameData gd = GM.instance().getGameData();
		assertFalse(gd.hasMusic() || gd.hasSound() || gd.hasNoti() || AM.instance().isPlayingMusic(0));

		Group credits = field(menu, "developPanel");
		tap(field(options, "develop"));
		settle(credits);
		assertTrue(((Actor) field(credits, "rootGroup")).isVisible());
		tap(field(credits, "closeBtn"));
		settle(credits);
		assertFalse(((Actor) field(credits, "rootGroup")).isVisible());
		tap(field(options, "closeBtn"));
		settle(options);
		assertFalse(((Actor) field(options, "rootGroup")).isVisible());

		gd = GameWindow.reloadSave();
		assertFalse(gd.hasMusic() || gd.hasSound() || gd.hasNoti());
		options = field(GameWindow.toMenu(), "optionPanel");
		assertTrue(((Actor) field(options, "musicOff")).isVisible() && ((Actor) field(options, "soundOff")).isVisible()
				&& ((Actor) field(options, "notiOff")).isVisible());
	}

	@Test
	public void optionsOpenInEveryHubSceneAndThePausePanelSwitchesMusicAndSound() throws Exception {
		GameData gd = plainSave();
		GameWindow.call(() -> {
			gd.setShowGuideSelectScene(true);
			gd.setShowChaosriftBegin(true);
			return null;
		});
		RoleSelectSceneArgv fromMenu = new RoleSelectSceneArgv();
		fromMenu.setSceneFrom(1);
		// Each row gives a scene id, its argument (or null) and the scene class expected to open.
		// Only team edit (6) needs the from-menu argument.
		Object[][] hubs = {{4, null, AdventureScene.class}, {5, null, ChaosRiftScene.class}, {6, fromMenu, RoleSelectScene.class},
				{9, null, RealTimeRoleSelectScene.class}};
		for (Object[] hub : hubs) {
			BaseScene scene = open((Integer) hub[0], (GameArgv) hub[1], ((Class<?>) hub[2]).asSubclass(BaseScene.class));
			tap(field(field(scene, "topUIPanel"), "optionBtn"));
			settle(field(scene, "optionPanel"));
			assertTrue(hub[2] + " options", ((Actor) field(field(scene, "optionPanel"), "rootGroup")).isVisible());
		}

		RealTimeGameSceneArgv argv = new RealTimeGameSceneArgv();
		argv.setMap(0);
		argv.setRoleId(1);
		// Scene 8 is a Quick Draw game on map 0 with hero 1; back opens its pause panel.
		Group pause = field(open(8, argv, RealTimeGameScene.class), "pausePanel");
		GameWindow.back();
		settle(pause);
		tap(field(pause, "musicBtn"));
		tap(field(pause, "soundBtn"));
		// Checks music channels 0 and 3 as well as the saved flags.
		assertFalse(gd.hasMusic() || gd.hasSound() || AM.instance().isPlayingMusic(0) || AM.instance().isPlayingMusic(3));
	}

	@Test
	public void backOnTheMenuOpensTheExitPanelWhereNoClosesAndYesEndsTheProgram() throws Exception {
		plainSave();
		ExitPanel exit = field(GameWindow.toMenu(), "exitPanel");
		GameWindow.back();
		settle(exit);
		assertTrue(exit.isShow());
		tap(field(exit, "noBtn"));
		settle(exit);
		// After "no" the panel is both not shown and invisible.
		assertFalse(exit.isShow() || exit.isVisible());
		GameWindow.back();
		settle(exit);
		Vector2 yes = center(field(exit, "yesBtn"));
		// Tapped and read in one frame: the game loop stops at the end of a frame that leaves running false.
		assertTrue(GameWindow.call(() -> {
			// The game's touch y counts down from the top of a 480-high window, while stage y
			// counts up, hence 480 - y.
			Gdx.input.getInputProcessor().touchDown((int) yes.x, (int) (480 - yes.y), 0, 0);
			Gdx.input.getInputProcessor().touchUp((int) yes.x, (int) (480 - yes.y), 0, 0);
			Field running = Gdx.app.getClass().getDeclaredField("running");
			running.setAccessible(true);
			boolean ends = !running.getBoolean(Gdx.app);
			// Puts the flag back, so the shared game keeps running for the tests after this one.
			running.setBoolean(Gdx.app, true);
			return ends;
		}));
	}

	@Test
	public void moreGamesOnTheDesktopOnlyClearsTheRedPointOrClosesTheExitPanel() throws Exception {
		plainSave();
		MenuScene menu = GameWindow.toMenu();
		Object modes = field(airship(menu), "gameModePanel");
		// A fresh save starts with the red point showing.
		assertTrue(((Actor) field(modes, "moreGameRedPoint")).isVisible());
		tap(field(modes, "moregamesBtn"));
		assertFalse(((Actor) field(modes, "moreGameRedPoint")).isVisible());
		assertTrue(GM.instance().getGameData().hasClickedMoregame());

		ExitPanel exit = field(menu, "exitPanel");
		GameWindow.back();
		settle(exit);
		tap(field(exit, "moreGameBtn"));
		assertFalse(exit.isShow());
		// The exit panel's More Games button only closes the panel; the menu stays the current
		// scene.
		assertSame(menu, GameWindow.scene());
	}

	/** A new save past the tutorial, with today's daily bonus panel already seen. */
	private static GameData plainSave() throws Exception {
		GameWindow.newSave();
		GameData gd = GameWindow.pastTutorial();
		GameWindow.call(() -> {
			// Opening the daily bonus at the current server time counts today's bonus as seen, so
			// its panel does not open over the menu.
			gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
			return null;
		});
		return gd;
	}

	private static <S extends BaseScene> S open(int id, GameArgv argv, Class<S> type) throws Exception {
		GameWindow.call(() -> {
			// Switches scene on the game thread, then waits for the expected scene class to become
			// current.
			GM.instance().changeSceneById(true, false, false, id, argv);
			return null;
		});
		return GameWindow.waitForScene(type);
	}

	private static Group airship(MenuScene menu) throws Exception {
		// The airship itself is the first child of the airship group; its buttons are fields of
		// that child.
		return (Group) ((Group) field(menu, "airshipGroup")).getChildren().first();
	}

	/** Waits until the panel and its direct parts have finished their actions. */
	private static void settle(Object panel) throws Exception {
		// Gives up after the limit passed to waitFor() if the panel never becomes still.
		GameWindow.waitFor(() -> !busy((Actor) panel), 10);
	}

	/**
	 * Checks the panel's direct children first and then the panel itself. Deeper descendants are
	 * not checked.
	 */
	private static boolean busy(Actor a) {
		for (Actor c : ((Group) a).getChildren()) {
			if (c.hasActions()) {
				return true;
			}
		}
		return a.hasActions();
	}

	/**
	 * Reads the label on the calling thread, not through call().
	 */
	private static String text(Object label) {
		return ((Label) label).getText().toString();
	}


	private static Vector2 center(Actor a) throws Exception {
		// Computed on the game thread as the actor's centre in stage coordinates.
		return GameWindow.call(() -> a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
	}

	/** Taps the centre of an actor, read from its place on the stage. */
	private static void tap(Object actor) throws Exception {
		Vector2 p = center((Actor) actor);
		GameWindow.tap(p.x, p.y);
	}
}
