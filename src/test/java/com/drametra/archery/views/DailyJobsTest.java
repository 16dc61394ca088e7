package com.drametra.archery.views;

import static com.drametra.archery.GameWindow.call;
import static com.drametra.archery.GameWindow.field;
import static com.drametra.archery.GameWindow.tapActor;
import static com.drametra.archery.GameWindow.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drametra.archery.GameWindow;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.common.GameData;
import com.drametra.archery.managers.GM;

/** The event panel's daily bonus and daily quests as a player takes them, day after day. */
public class DailyJobsTest {

	/**
	 * 24 x 3600 x 1000 = 86,400,000 ms. The L on the last factor makes the final product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@BeforeClass
	public static void startGame() throws Exception {
		GameWindow.start();
	}

	/** Back to the clock's day, as the start sets it. */
	@After
	public void today() throws Exception {
		// Every test moves the server clock ahead by whole days, so it is put back after each one;
		// otherwise the next test would start days later.
		setServerTime(System.currentTimeMillis());
	}

	private static void setServerTime(final long t) throws Exception {
		call(new Callable<Void>() {
			@Override
			public Void call() {
				GM.instance().setServerTime(t);
				return null;
			}
		});
	}

	/** Taps away the reward shown over the event panel. */
	private static void takeReward(Group event) throws Exception {
		// Only the visible children of getGroup belong to this reward. Each is waited in, tapped
		// away by its mask and waited out before the next.
		Group got = field(event, "getGroup");
		for (Actor a : got.getChildren()) {
			if (a.isVisible()) {
				waitShown(a, true);
				tapActor((Actor) field(a, "mask"));
				waitShown(a, false);
			}
		}
	}

	/** Collects today's bonus and checks what it gave: chests, the hero, gems and coins added. */
	private static void collect(GameData gd, Group event, int chests, int hero, int gems, int coins) throws Exception {
		// Counts are taken before collecting so the checks compare only what this day added,
		// whatever earlier days gave.
		int c = gd.getChestList().size(), d = gd.getDiamondNum(), m = gd.getCoinNum();
		Object bonus = field(event, "dailyBounsPanel");
		tapActor((Actor) field(bonus, "btnCollect"));
		takeReward(event);
		assertEquals(chests, gd.getChestList().size() - c);
		// A hero of 0 means none is expected. Otherwise the hero with that id must be in the save
		// afterwards.
		assertTrue(hero == 0 || gd.getHeroData(hero) != null);
		assertEquals(gems, gd.getDiamondNum() - d);
		assertEquals(coins, gd.getCoinNum() - m);
		// Once collected, the button is hidden for the rest of the day and the panel points to
		// tomorrow instead.
		assertFalse(((Actor) field(bonus, "btnCollect")).isVisible());
		assertNotNull(GameWindow.findText(event, "tomorrow"));
	}

	/** Closes the event panel and opens it again with the menu's EVENTS button. */
	private static void reopen(MenuScene menu, Group event) throws Exception {
		tapActor((Actor) field(event, "eventCloseBtn"));
		waitShown(event, false);
		tapActor((Actor) field(field(field(menu, "topUIPanel"), "eventBar"), "eventBtn"));
		waitShown(event, true);
	}

	@Test
	public void dailyBonusGivesEachDayOfTheLadderOncePerServerDay() throws Exception {
		GameWindow.newSave();
		GameData gd = GameWindow.pastTutorial();
		long now = System.currentTimeMillis();

		// The panel opens by itself on the first menu of the day.
		MenuScene menu = GameWindow.toMenu();
		Group event = field(menu, "eventPanel");
		waitShown(event, true);
		// The first day gives one chest and nothing else.
		collect(gd, event, 1, 0, 0, 0);
		// A second menu visit on the same server day does not open the panel again.
		menu = GameWindow.toMenu();
		assertFalse(((Actor) field(menu, "eventPanel")).isVisible());

		setServerTime(now + DAY);
		menu = GameWindow.toMenu();
		event = field(menu, "eventPanel");
		waitShown(event, true);
		collect(gd, event, 0, 8, 0, 0);

		// One row per day, from day 3 to day 8, in collect's order: chests, hero, gems, coins.
		int[][] days = {{0, 0, 50, 0}, {1, 0, 0, 0}, {0, 0, 0, 10000}, {0, 0, 100, 0}, {0, 14, 0, 0}, {0, 0, 20, 0}};
		for (int i = 0; i < days.length; i++) {
			// Row i is day i + 3, so it is set i + 2 days after the first.
			setServerTime(now + (i + 2) * DAY);
			// The panel stays open across the day change. Closing it and opening it again shows
			// the new day's bonus.
			reopen(menu, event);
			collect(gd, event, days[i][0], days[i][1], days[i][2], days[i][3]);
		}
		// Eight days collected, one per server day.
		assertEquals(8, gd.getDailyBounsData().getBounsDay());
	}

	@Test
	public void dailyQuestsCountClaimAndPayTheirPointChestsOnce() throws Exception {
		GameWindow.newSave();
		final GameData gd = GameWindow.pastTutorial();
		call(new Callable<Void>() {
			@Override
			public Void call() {
				// Marks today's bonus panel as already seen, so it does not cover the menu.
				gd.getDailyBounsData().setOpenTime(GM.instance().getCurrentServerTime());
				// The middle of the conveyor holds the second chest.
				gd.getChestList().add(new Chest());
				gd.getChestList().add(new Chest());
				gd.saveChestList();
				return null;
			}
		});
		final DailyTaskData data = gd.getDailyTaskData();

		// A Quick Draw game and a chest opened on the chest page count as they happen.
		MenuScene menu = GameWindow.toMenu();
		Object airship = ((Group) field(menu, "airshipGroup")).getChildren().first();
		tapActor((Actor) field(field(airship, "gameModePanel"), "quickPlayBtn"));
		tapActor((Actor) field(GameWindow.waitForScene(RealTimeRoleSelectScene.class), "startBtn"));
		GameWindow.waitForScene(RealTimeGameScene.class);
		// The game counts once its scene is reached, before any play.
		assertEquals(1, data.getPlayQuickDrawTimes());
		menu = GameWindow.toMenu();
		airship = ((Group) field(menu, "airshipGroup")).getChildren().first();
		// goLeftBtn slides to the chest page. goRightBtn appearing means the slide is over.
		tapActor((Actor) field(menu, "goLeftBtn"));
		waitShown((Actor) field(menu, "goRightBtn"), true);
		tapActor((Actor) field(field(airship, "transporter"), "tapToOpen"));
		Actor btn = field(field(menu, "openChestAnim"), "btn");
		waitShown(btn, true);
		tapActor(btn);
		assertEquals(1, data.getOpenChestNum());

		// The battles' counters, as ability use, head shots, Quick Draw, story wins and the rift feed them.
		call(new Callable<Void>() {
			@Override
			public Void call() {
				// These counters are set directly rather than played, so every quest is complete
				// before the panel opens.
				data.setUseSkillTimes(5);
				data.setHeadshotTimes(5);
				data.setPlayQuickDrawTimes(5);
				data.setWinTimes(3);
				data.setPlayChaosRiftTimes(1);
				return null;
			}
		});
		tapActor((Actor) field(field(field(menu, "topUIPanel"), "eventBar"), "eventBtn"));
		Group event = field(menu, "eventPanel");
		waitShown(event, true);
		tapActor((Actor) field(event, "dailyTasksUnselectedBtn"));
		Object tasks = field(event, "dailyTasksPanel");
		Actor[] claim = field(tasks, "claimBtns");
		Actor[] rows = field(tasks, "itemGroup");
		Actor award1 = field(tasks, "awards1");

		// Each CLAIM adds its points; the claimable rows come first.
		for (int k = 0; k < 6; k++) {
			for (int i = 0; i < 6; i++) {
				// Only one claim is made per pass, and only on a row at y 0. The list reorders
				// after each claim, so the search starts over.
				if (claim[i].isTouchable() && rows[i].getY() == 0) {
					tapActor(claim[i]);
					break;
				}
			}
			// One claim is not enough for the first point chest. From the second claim on, it can
			// be tapped.
			assertEquals(k >= 1, award1.isTouchable());
		}
		assertTrue(data.allTaskDone());

		int coins = gd.getCoinNum(), gems = gd.getDiamondNum();
		// Each point chest is tapped twice. The totals prove the second round pays nothing: 500 +
		// 1000 + 1500 coins and 30 gems, once.
		for (int twice = 0; twice < 2; twice++) {
			for (int i = 1; i <= 4; i++) {
				tapActor((Actor) field(tasks, "awards" + i));
			}
		}
		assertEquals(coins + 500 + 1000 + 1500, gd.getCoinNum());
		assertEquals(gems + 30, gd.getDiamondNum());
	}
}
