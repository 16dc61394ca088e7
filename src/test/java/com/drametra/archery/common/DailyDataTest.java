/*
 * Checks the day rules of `DailyBounsData` and `DailyTaskData` against a preferences file of their
 * own, which is cleared before each test. The bonus checks compare saved times with the server
 * time that each test sets on `GM`, and the original server time is put back after each test. The
 * quest checks rest on the device clock and on the `DT_LastTime` entry. A second instance loading
 * the same preferences shows what the first one saved.
 */
package com.drametra.archery.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.drametra.archery.managers.GM;

/**
 * The day rules of the daily bonus (by the server time the start sets) and of the daily quests
 * (by the device's day), on a save of their own.
 */
public class DailyDataTest {
	/**
	 * One hour in milliseconds; the `long` literal makes products such as 24 * `HOUR` compute in
	 * `long` arithmetic.
	 */
	private static final long HOUR = 3600 * 1000L;

	private Preferences pref;
	/**
	 * The `GM` server time before the test, which `tearDown` restores.
	 */
	private long serverTime;

	@Before
	public void setUp() {
		// Headless preferences write to the file under `target`, and clearing them gives each test
		// an empty save.
		pref = new HeadlessPreferences(new FileHandle(new File("target/daily-data-test")));
		pref.clear();
		serverTime = GM.instance().getCurrentServerTime();
	}

	@After
	public void tearDown() {
		GM.instance().setServerTime(serverTime);
	}

	/** Today's local midnight plus the given hours. */
	private static long today(int hours) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Hours past 24 roll into the next day, so `today(26)` is 02:00 tomorrow.
		return c.getTimeInMillis() + hours * HOUR;
	}

	@Test
	public void bonusCollectAndOpenHoldForTheServerDayUntilLocalMidnight() {
		DailyBounsData bonus = new DailyBounsData(pref);
		bonus.loadData();
		GM.instance().setServerTime(today(22));
		// A new save has no collect or open time, so neither check passes at 22:00.
		assertFalse(bonus.isToday() || bonus.isTodayOpen());
		assertEquals(0, bonus.getBounsDay());

		bonus.setLastTime(today(2));
		bonus.setOpenTime(today(2));
		// Times set at 02:00 and the server at 22:00 fall on the same day, so both checks pass.
		assertTrue(bonus.isToday() && bonus.isTodayOpen());

		bonus.setLastTime(today(22));
		bonus.setOpenTime(today(22));
		// Times at 22:00 and a server time of 02:00 the next day fall on different days.
		GM.instance().setServerTime(today(26));
		assertFalse(bonus.isToday() || bonus.isTodayOpen());
	}

	@Test
	public void questsKeepTheirDayAndStartAgainOnANewOne() {
		DailyTaskData quests = new DailyTaskData(pref);
		quests.loadData();
		quests.setOpenChestNum(1);
		quests.setOpenOneLootChest(true);
		quests.setAward1already(true);
		quests.setWinTimes(2);

		// A second instance reading the same preferences shows that each setter above was
		// persisted.
		DailyTaskData sameDay = new DailyTaskData(pref);
		sameDay.loadData();
		assertEquals(1, sameDay.getOpenChestNum());
		assertEquals(2, sameDay.getWinTimes());
		assertTrue(sameDay.isOpenOneLootChest() && sameDay.isAward1already());

		// Moving the last time back by a day makes the next load see a new day and reset every
		// counter and flag.
		pref.putLong("DT_LastTime", System.currentTimeMillis() - 24 * HOUR);
		DailyTaskData nextDay = new DailyTaskData(pref);
		nextDay.loadData();
		assertTrue(nextDay.isToday());
		assertEquals(0, nextDay.getOpenChestNum() + nextDay.getWinTimes());
		assertFalse(nextDay.isOpenOneLootChest() || nextDay.isAward1already());
		// The reset is saved as well, so the stored win count reads 0 rather than the -1 default.
		assertEquals(0, pref.getInteger("DT_WinTimes", -1));
	}

	@Test
	public void aReachedQuestAwaitsItsClaimAndAllSixClaimsEndTheDay() {
		DailyTaskData quests = new DailyTaskData(pref);
		quests.loadData();
		quests.setHeadshotTimes(4);
		assertFalse(quests.haveAwards());
		quests.setHeadshotTimes(5);
		// Five headshots reach the quest, so an award waits until the claim on the next line.
		assertTrue(quests.haveAwards());
		quests.setHeadshot5Times(true);
		assertFalse(quests.haveAwards());

		quests.setUseSkill5Times(true);
		quests.setWin3Times(true);
		quests.setPlayChaosRiftOnce(true);
		quests.setPlayQuickDraw5Times(true);
		assertFalse(quests.allTaskDone());
		quests.setOpenOneLootChest(true);
		// The loot-chest claim is the sixth, and only after it are all quests done.
		assertTrue(quests.allTaskDone());
	}
}
