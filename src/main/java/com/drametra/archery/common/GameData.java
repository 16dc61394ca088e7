/*
 * Keeps the player's progress, currency, settings and one-time flags in memory and mirrors them to
 * a Preferences file. Build it, then call loadData once before any getter: until then the daily
 * data objects and chapterOpen are null and the other fields hold Java defaults. Scalar setters
 * write and flush their own key. Heroes, chests, the backpack and the chapter arrays are handed
 * out as live objects, so a caller that changes one must then call saveHeroData, saveChestList,
 * saveBackpack, saveChapterGots, saveChapterOpen or setFirstPlay, or the change is lost on the
 * next launch.
 */
package com.drametra.archery.common;

import com.drametra.archery.chest.Chest;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The player's save in the Preferences "archery_save" with a "GD_" key prefix; every change is written and flushed at once.
 */
public class GameData {
	/**
	 * Bounds the hero load loop: only GD_Hero1 to GD_Hero15 are read back, although saveHeroData
	 * writes a key for any id.
	 */
	private static final int HERO_NUM = 15;
	/**
	 * Sizes chapterGots, chapterPlays and the chapterOpen parse, so chapter indexes run 0 to 9;
	 * any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final int CHAPTER_NUM = 10;
	/**
	 * Length of each chapter row, so level indexes run 0 to 14.
	 */
	private static final int LEVEL_NUM = 15;

	/**
	 * Shared with DailyBounsData, DailyTaskData and DailySaleData, which get this same object in
	 * loadData.
	 */
	private Preferences pref;

	/**
	 * Each int below is a copy of a GD_ key; it is valid only after loadData and changes only
	 * through its setter, which writes it back at once.
	 */
	private int coin;
	private int diamond;
	private int defaultRole1;
	private int defaultRole2;
	private int defaultRole3;
	private int gameLevel;
	private int lastGameLevel;
	private int lastPlayChapter;
	private int maxPlayStageLevel;
	private int chaosriftMaxLevel;
	private int lastPlayChaosRiftLevel;
	private int riftMaxPlay;
	private int quickPlayWinTimes;
	private int quickDrawHighest;
	private int quickDrawRole;

	/**
	 * Holds whatever setOpeningChest was last given; clearOpeningChest leaves it and its stored
	 * key unchanged.
	 */
	private long openStartTime;
	private long saleStartTime;

	// show*/hasShow* flags: true = already shown.
	private boolean showGuideRealTimeGameScene;
	private boolean showGuideGameScene;
	private boolean showGuideMenuScene;
	private boolean showGuideSelectScene;
	private boolean showGuideBattle1Scene;
	private boolean showQuickPlay;
	private boolean showTapWeapon;
	private boolean hasShowChestPage;
	private boolean showChaosriftBegin;
	private boolean showChaosriftEnd;
	private boolean hasEnterRiftScene;
	private boolean hasClickedMoregame;

	/**
	 * A new save loads these as true, the opposite of the show* flags above.
	 */
	private boolean isFirstWin;
	private boolean isFirstDefeatOnce;
	private boolean isFirstDefeatThree;
	private boolean isFirstEditOpen;
	private boolean isFirstEquipOpen;
	private boolean isFirstEquip;
	private boolean isFirst2XSpeed;
	private boolean isFirstFarView;
	private boolean isFirstBuyChest;
	private boolean isFirstLockChest;
	private boolean isFirstPlayRift;

	private boolean hasMusic;
	private boolean hasSound;
	private boolean hasNoti;
	private boolean doubleSpeed;

	private boolean adFree;
	private boolean sale1SoldOut;
	private boolean sale2SoldOut;

	/**
	 * A key is present only for owned heroes; the TreeMap keeps ids sorted, so getOwnHeroIds comes
	 * out ascending.
	 */
	private Map<Integer, HeroData> heroes = new TreeMap<Integer, HeroData>();
	private List<Chest> chestList = new ArrayList<Chest>();
	/**
	 * Null while no chest is opening.
	 */
	private Chest openingChest;
	private Backpack backpack = new Backpack();
	/**
	 * Rows are allocated in loadData, one LEVEL_NUM-long array per chapter.
	 */
	private int[][] chapterGots = new int[CHAPTER_NUM][];
	private int[][] chapterPlays = new int[CHAPTER_NUM][];
	private int[] chapterOpen;

	private DailyBounsData dailyBounsData;
	private DailyTaskData dailyTaskData;
	private DailySaleData dailySaleData;

	/**
	 * Opens the Preferences but reads nothing; loadData fills the fields.
	 */
	public GameData(){
		this.pref = Gdx.app.getPreferences("archery_save");
	}

	/**
	 * Missing keys load as a new save: hero 1 owned, team {1,-1,-1}, chapter 0 open, rift level 1.
	 */
	public void loadData(){
		// No caller gives a start amount; a new save starts with 0 coins and 0 gems.
		this.coin = pref.getInteger("GD_Coin", 0);
		this.diamond = pref.getInteger("GD_Diamond", 0);
		this.defaultRole1 = pref.getInteger("GD_DefaultRole1", 1);
		this.defaultRole2 = pref.getInteger("GD_DefaultRole2", -1);
		this.defaultRole3 = pref.getInteger("GD_DefaultRole3", -1);
		// Level 1: one owned hero at level 1.
		this.gameLevel = pref.getInteger("GD_GameLevel", 1);
		this.lastGameLevel = pref.getInteger("GD_LastGameLevel", 0);
		this.lastPlayChapter = pref.getInteger("GD_LastPlayChapter", 0);
		this.maxPlayStageLevel = pref.getInteger("GD_MaxPlayStageLevel", 0);
		// Rift levels are 1-based; level 1 is open from the start.
		this.chaosriftMaxLevel = pref.getInteger("GD_ChaosriftMaxLevel", 1);
		this.lastPlayChaosRiftLevel = pref.getInteger("GD_LastPlayChaosRiftLevel", 1);
		this.riftMaxPlay = pref.getInteger("GD_RiftMaxPlay", 0);
		this.quickPlayWinTimes = pref.getInteger("GD_QuickPlayWinTimes", 0);
		this.quickDrawHighest = pref.getInteger("GD_QuickDrawHighest", 0);
		this.quickDrawRole = pref.getInteger("GD_QuickDrawRole", 1);

		this.openStartTime = pref.getLong("GD_OpenStartTime", 0);
		// Nothing sets the sale start: the 48-hour sale starts at the first launch.
		if (!pref.contains("GD_SaleStartTime")) {
			pref.putLong("GD_SaleStartTime", System.currentTimeMillis());
			pref.flush();
		}
		this.saleStartTime = pref.getLong("GD_SaleStartTime", 0);

		this.showGuideRealTimeGameScene = pref.getBoolean("GD_ShowGuideRealTimeGameScene", false);
		this.showGuideGameScene = pref.getBoolean("GD_ShowGuideGameScene", false);
		this.showGuideMenuScene = pref.getBoolean("GD_ShowGuideMenuScene", false);
		this.showGuideSelectScene = pref.getBoolean("GD_ShowGuideSelectScene", false);
		this.showGuideBattle1Scene = pref.getBoolean("GD_ShowGuideBattle1Scene", false);
		this.showQuickPlay = pref.getBoolean("GD_ShowQuickPlay", false);
		this.showTapWeapon = pref.getBoolean("GD_ShowTapWeapon", false);
		this.hasShowChestPage = pref.getBoolean("GD_HasShowChestPage", false);
		this.showChaosriftBegin = pref.getBoolean("GD_ShowChaosriftBegin", false);
		this.showChaosriftEnd = pref.getBoolean("GD_ShowChaosriftEnd", false);
		this.hasEnterRiftScene = pref.getBoolean("GD_HasEnterRiftScene", false);
		this.hasClickedMoregame = pref.getBoolean("GD_HasClickedMoregame", false);

		this.isFirstWin = pref.getBoolean("GD_IsFirstWin", true);
		this.isFirstDefeatOnce = pref.getBoolean("GD_IsFirstDefeatOnce", true);
		this.isFirstDefeatThree = pref.getBoolean("GD_IsFirstDefeatThree", true);
		this.isFirstEditOpen = pref.getBoolean("GD_IsFirstEditOpen", true);
		this.isFirstEquipOpen = pref.getBoolean("GD_IsFirstEquipOpen", true);
		this.isFirstEquip = pref.getBoolean("GD_IsFirstEquip", true);
		this.isFirst2XSpeed = pref.getBoolean("GD_IsFirst2XSpeed", true);
		this.isFirstFarView = pref.getBoolean("GD_IsFirstFarView", true);
		this.isFirstBuyChest = pref.getBoolean("GD_IsFirstBuyChest", true);
		this.isFirstLockChest = pref.getBoolean("GD_IsFirstLockChest", true);
		this.isFirstPlayRift = pref.getBoolean("GD_IsFirstPlayRift", true);

		this.hasMusic = pref.getBoolean("GD_HasMusic", true);
		this.hasSound = pref.getBoolean("GD_HasSound", true);
		// Nothing reads the notification switch; it starts on like music and sound.
		this.hasNoti = pref.getBoolean("GD_HasNoti", true);
		this.doubleSpeed = pref.getBoolean("GD_DoubleSpeed", false);

		this.adFree = pref.getBoolean("GD_AdFree", false);
		this.sale1SoldOut = pref.getBoolean("GD_Sale1SoldOut", false);
		this.sale2SoldOut = pref.getBoolean("GD_Sale2SoldOut", false);

		// loadData does not clear heroes or chestList first, so a second call would append every
		// stored chest again; call it once.
		for (int id = 1; id <= HERO_NUM; id++) {
			String s = pref.getString("GD_Hero" + id, "");
			// An empty string means the hero was never saved and is left out of the map.
			if (s.length() > 0) {
				HeroData heroData = new HeroData();
				heroData.parseFromString(s);
				heroes.put(id, heroData);
			}
		}
		// The guide battle uses hero 1 before any unlock.
		if (heroes.get(1) == null) {
			// addHeroData also writes GD_Hero1, so the next launch finds it stored.
			addHeroData(1);
		}

		// Chests are joined with ';', which Chest strings never contain.
		for (String s : pref.getString("GD_ChestList", "").split(";")) {
			if (s.length() > 0) {
				Chest chest = new Chest();
				chest.parseFromString(s);
				chestList.add(chest);
			}
		}
		// An empty string, as clearOpeningChest writes, leaves openingChest null.
		String s = pref.getString("GD_OpeningChest", "");
		if (s.length() > 0) {
			openingChest = new Chest();
			openingChest.parseFromString(s);
		}

		// Unlike the other string keys, a missing backpack defaults to the text "null" rather than
		// an empty string; Backpack.parseFromString decides what that becomes.
		backpack.parseFromString(pref.getString("GD_Backpack", "null"));

		for (int c = 0; c < CHAPTER_NUM; c++) {
			// A chapter never saved loads as 15 zeros: no level won and none played.
			chapterGots[c] = parseInts(pref.getString("GD_ChapterGots" + c, ""), LEVEL_NUM);
			chapterPlays[c] = parseInts(pref.getString("GD_ChapterPlays" + c, ""), LEVEL_NUM);
		}
		// The default has exactly CHAPTER_NUM values, with only chapter 0 open.
		chapterOpen = parseInts(pref.getString("GD_ChapterOpen", "1,0,0,0,0,0,0,0,0,0"), CHAPTER_NUM);

		// These exist only from here on; each reads its own keys from the shared pref.
		dailyBounsData = new DailyBounsData(pref);
		dailyBounsData.loadData();
		dailyTaskData = new DailyTaskData(pref);
		dailyTaskData.loadData();
		dailySaleData = new DailySaleData(pref);
		dailySaleData.loadData();
	}

	/**
	 * Ints are joined with ','; an empty string gives n zeros.
	 */
	private static int[] parseInts(String s, int n){
		int[] rs = new int[n];
		// A stored string with fewer than n values throws ArrayIndexOutOfBoundsException, extra
		// values are ignored, and a non-number throws NumberFormatException; for example "1,0,1"
		// with n 3 gives {1,0,1}.
		if (s.length() > 0) {
			String[] tmp = s.split(",");
			for (int i = 0; i < n; i++) {
				rs[i] = Integer.parseInt(tmp[i]);
			}
		}
		return rs;
	}

	/**
	 * Writes the form parseInts reads: {1,0,1} becomes "1,0,1". Flushes at once.
	 */
	private void putInts(String key, int[] values){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		pref.putString(key, sb.toString());
		pref.flush();
	}

	public int getCoinNum(){
		return this.coin;
	}

	/**
	 * No bound check: a negative n subtracts and can take the balance below zero, and a large n
	 * wraps the int; consumeCoin is the checked path.
	 */
	public void addCoin(int n){
		this.coin += n;
		pref.putInteger("GD_Coin", this.coin);
		pref.flush();
	}

	/**
	 * Takes nothing and returns false when the player has fewer than n coins.
	 */
	public boolean consumeCoin(int n){
		// A negative n passes this test and becomes a gain, e.g. consumeCoin(-5) adds 5 coins and
		// returns true.
		if (this.coin < n) {
			return false;
		}
		// E.g. with 120 coins, consumeCoin(50) leaves 70 and returns true; consumeCoin(200) then
		// returns false and leaves 70.
		addCoin(-n);
		return true;
	}

	public int getDiamondNum(){
		return this.diamond;
	}

	/**
	 * Same unchecked rule as addCoin; HintGoods calls this with a pack's gem count.
	 */
	public void addDiamond(int n){
		this.diamond += n;
		pref.putInteger("GD_Diamond", this.diamond);
		pref.flush();
	}

	/**
	 * Takes nothing and returns false when the player has fewer than n gems.
	 */
	public boolean consumeDiamond(int n){
		// With 40 gems, consumeDiamond(50) returns false and keeps 40; consumeDiamond(40) leaves 0
		// and returns true.
		if (this.diamond < n) {
			return false;
		}
		addDiamond(-n);
		return true;
	}

	/**
	 * The same live object every call; null when the hero is not owned.
	 */
	public HeroData getHeroData(int roleId){
		return heroes.get(roleId);
	}

	public void addHeroData(int roleId){
		// If the hero is already owned, this replaces its data with a fresh level-1 entry.
		HeroData heroData = new HeroData();
		heroData.roleId = roleId;
		heroData.have = true;
		heroData.level = 1;
		saveHeroData(roleId, heroData);
	}

	public void saveHeroData(int roleId, HeroData data){
		// The map keeps this same object, so later getHeroData calls return it; after changing
		// that object, call this again to store it.
		heroes.put(roleId, data);
		pref.putString("GD_Hero" + roleId, data.SerializeToString());
		pref.flush();
	}

	/**
	 * Owned ids in ascending order.
	 */
	public List<Integer> getOwnHeroIds(){
		// A copy, so changing the returned list does not change which heroes are owned.
		return new ArrayList<Integer>(heroes.keySet());
	}

	/**
	 * Average level of the three highest-level owned heroes (of all of them when fewer are
	 * owned), e.g. levels 9, 6, 4 and 2 give 6; never below 1.
	 */
	public int calcHeroMaxLevel3(){
		List<Integer> levels = new ArrayList<Integer>();
		for (HeroData heroData : heroes.values()) {
			levels.add(heroData.level);
		}
		// Sorted high to low so the loop below sums the top n levels.
		Collections.sort(levels, Collections.reverseOrder());
		int n = Math.min(3, levels.size());
		int sum = 0;
		for (int i = 0; i < n; i++) {
			sum += levels.get(i);
		}
		// Integer division rounds down, e.g. levels 5 and 2 give 7 / 2 = 3; with no heroes n is 0
		// and the result is 1 instead of a division by zero.
		return n == 0 ? 1 : Math.max(1, sum / n);
	}

	public int getDefaultRole1(){
		return this.defaultRole1;
	}

	/**
	 * Any id is stored unchecked, including -1, the value slots 2 and 3 load with on a new save.
	 */
	public void setDefaultRole1(int roleId){
		this.defaultRole1 = roleId;
		pref.putInteger("GD_DefaultRole1", roleId);
		pref.flush();
	}

	public int getDefaultRole2(){
		return this.defaultRole2;
	}

	public void setDefaultRole2(int roleId){
		this.defaultRole2 = roleId;
		pref.putInteger("GD_DefaultRole2", roleId);
		pref.flush();
	}

	public int getDefaultRole3(){
		return this.defaultRole3;
	}

	public void setDefaultRole3(int roleId){
		this.defaultRole3 = roleId;
		pref.putInteger("GD_DefaultRole3", roleId);
		pref.flush();
	}

	public int getGameLevel(){
		return this.gameLevel;
	}

	public void setGameLevel(int gameLevel){
		this.gameLevel = gameLevel;
		pref.putInteger("GD_GameLevel", gameLevel);
		pref.flush();
	}

	public int getLastGameLevel(){
		return this.lastGameLevel;
	}

	public void setLastGameLevel(int lastGameLevel){
		this.lastGameLevel = lastGameLevel;
		pref.putInteger("GD_LastGameLevel", lastGameLevel);
		pref.flush();
	}

	/**
	 * The same live list every call; the opening chest is not in it.
	 */
	public List<Chest> getChestList(){
		return this.chestList;
	}

	/**
	 * Call after changing the live list; an empty list writes "", which loads back as no chests.
	 */
	public void saveChestList(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chestList.size(); i++) {
			if (i > 0) {
				sb.append(';');
			}
			sb.append(chestList.get(i).serializeToString());
		}
		pref.putString("GD_ChestList", sb.toString());
		pref.flush();
	}

	public boolean isOpeningChest(){
		return this.openingChest != null;
	}

	public Chest getOpeningChest(){
		return this.openingChest;
	}

	/**
	 * A start time of 0 marks the chest as already unlocked.
	 */
	public void setOpeningChest(Chest chest, long startTime){
		// Leaves chestList untouched, and a null chest throws on serializeToString after the field
		// is already set.
		this.openingChest = chest;
		this.openStartTime = startTime;
		pref.putString("GD_OpeningChest", chest.serializeToString());
		pref.putLong("GD_OpenStartTime", startTime);
		pref.flush();
	}

	public long getOpenStartTime(){
		return this.openStartTime;
	}

	/**
	 * Only the chest is cleared; openStartTime and GD_OpenStartTime keep their last value.
	 */
	public void clearOpeningChest(){
		this.openingChest = null;
		pref.putString("GD_OpeningChest", "");
		pref.flush();
	}

	public boolean getIsFirstBuyChest(){
		return this.isFirstBuyChest;
	}

	public void setIsFirstBuyChest(boolean b){
		this.isFirstBuyChest = b;
		pref.putBoolean("GD_IsFirstBuyChest", b);
		pref.flush();
	}

	public boolean isFirstLockChest(){
		return this.isFirstLockChest;
	}

	public void setFirstLockChest(boolean b){
		this.isFirstLockChest = b;
		pref.putBoolean("GD_IsFirstLockChest", b);
		pref.flush();
	}

	/**
	 * The same live object every call.
	 */
	public Backpack getBackpack(){
		return this.backpack;
	}

	/**
	 * Call after changing the live backpack; nothing else writes GD_Backpack.
	 */
	public void saveBackpack(){
		pref.putString("GD_Backpack", backpack.serializeToString());
		pref.flush();
	}

	public DailyBounsData getDailyBounsData(){
		return this.dailyBounsData;
	}

	public DailyTaskData getDailyTaskData(){
		return this.dailyTaskData;
	}

	public DailySaleData getDailySaleData(){
		return this.dailySaleData;
	}

	/**
	 * The live array of the chapter's 15 levels, 1 = won.
	 */
	public int[] getChapterGots(int chapter){
		// Changes to the returned row are kept in memory only until saveChapterGots is called for
		// the same chapter.
		return this.chapterGots[chapter];
	}

	public void saveChapterGots(int chapter){
		// Writes the whole 15-value row, not just the changed level.
		putInts("GD_ChapterGots" + chapter, chapterGots[chapter]);
	}

	/**
	 * The live array of the 10 chapters, 1 = open.
	 */
	public int[] getChapterOpen(){
		return this.chapterOpen;
	}

	public void saveChapterOpen(){
		// Writes all 10 values of the live array, including changes made through getChapterOpen.
		putInts("GD_ChapterOpen", chapterOpen);
	}

	public int getLastPlayChapter(){
		return this.lastPlayChapter;
	}

	public void setLastPlayChapter(int chapter){
		this.lastPlayChapter = chapter;
		pref.putInteger("GD_LastPlayChapter", chapter);
		pref.flush();
	}

	public int getMaxPlayStageLevel(){
		return this.maxPlayStageLevel;
	}

	public void setMaxPlayStageLevel(int level){
		this.maxPlayStageLevel = level;
		pref.putInteger("GD_MaxPlayStageLevel", level);
		pref.flush();
	}

	public boolean isFirstPlay(int chapter, int level){
		// Level indexes are 0-based, so the fifteenth level is 14.
		return this.chapterPlays[chapter][level] == 0;
	}

	/**
	 * Marks the level as played.
	 */
	public void setFirstPlay(int chapter, int level){
		// Setting the mark and writing the whole row here keeps memory and storage in step, unlike
		// the chapterGots path.
		this.chapterPlays[chapter][level] = 1;
		putInts("GD_ChapterPlays" + chapter, chapterPlays[chapter]);
	}

	public int getChaosriftMaxLevel(){
		return this.chaosriftMaxLevel;
	}

	public void setChaosriftMaxlLevel(int level){
		// Stores any level given, including one lower than the current value.
		this.chaosriftMaxLevel = level;
		pref.putInteger("GD_ChaosriftMaxLevel", level);
		pref.flush();
	}

	public int getLastPlayChaosRiftLevel(){
		return this.lastPlayChaosRiftLevel;
	}

	public void setLastPlayChaosRiftLevel(int level){
		this.lastPlayChaosRiftLevel = level;
		pref.putInteger("GD_LastPlayChaosRiftLevel", level);
		pref.flush();
	}

	public int getRiftMaxPlay(){
		return this.riftMaxPlay;
	}

	public void setRiftMaxPlay(int level){
		// Stored as given, with no comparison to the previous value.
		this.riftMaxPlay = level;
		pref.putInteger("GD_RiftMaxPlay", level);
		pref.flush();
	}

	public boolean isFirstPlayRift(){
		return this.isFirstPlayRift;
	}

	public void setIsFirstPlayRift(boolean b){
		this.isFirstPlayRift = b;
		pref.putBoolean("GD_IsFirstPlayRift", b);
		pref.flush();
	}

	public boolean getShowChaosriftBegin(){
		return this.showChaosriftBegin;
	}

	public void setShowChaosriftBegin(boolean b){
		this.showChaosriftBegin = b;
		pref.putBoolean("GD_ShowChaosriftBegin", b);
		pref.flush();
	}

	public boolean getShowChaosriftEnd(){
		return this.showChaosriftEnd;
	}

	public void setShowChaosriftEnd(boolean b){
		this.showChaosriftEnd = b;
		pref.putBoolean("GD_ShowChaosriftEnd", b);
		pref.flush();
	}

	public boolean hasEnterRiftScene(){
		return this.hasEnterRiftScene;
	}

	public void sethasEnterRiftScene(boolean b){
		this.hasEnterRiftScene = b;
		pref.putBoolean("GD_HasEnterRiftScene", b);
		pref.flush();
	}

	public int getQuickPlayWinTimes(){
		return this.quickPlayWinTimes;
	}

	public void setQuickPlayWinTimes(int n){
		this.quickPlayWinTimes = n;
		pref.putInteger("GD_QuickPlayWinTimes", n);
		pref.flush();
	}

	public int getQuickDrawHighest(){
		return this.quickDrawHighest;
	}

	public void setQuickDrawHighest(int killNum){
		// Overwrites unconditionally; comparing with the old record is left to the caller.
		this.quickDrawHighest = killNum;
		pref.putInteger("GD_QuickDrawHighest", killNum);
		pref.flush();
	}

	public int getQuickDrawRole(){
		return this.quickDrawRole;
	}

	public void setQuickDrawRole(int roleId){
		this.quickDrawRole = roleId;
		pref.putInteger("GD_QuickDrawRole", roleId);
		pref.flush();
	}

	public boolean getShowGuideRealTimeGameScene(){
		return this.showGuideRealTimeGameScene;
	}

	public void setShowGuideRealTimeGameScene(boolean b){
		this.showGuideRealTimeGameScene = b;
		pref.putBoolean("GD_ShowGuideRealTimeGameScene", b);
		pref.flush();
	}

	public boolean getShowGuideGameScene(){
		return this.showGuideGameScene;
	}

	public void setShowGuideGameScene(boolean b){
		this.showGuideGameScene = b;
		pref.putBoolean("GD_ShowGuideGameScene", b);
		pref.flush();
	}

	public boolean getShowGuideMenuScene(){
		return this.showGuideMenuScene;
	}

	public void setShowGuideMenuScene(boolean b){
		this.showGuideMenuScene = b;
		pref.putBoolean("GD_ShowGuideMenuScene", b);
		pref.flush();
	}

	public boolean getShowGuideSelectScene(){
		return this.showGuideSelectScene;
	}

	public void setShowGuideSelectScene(boolean b){
		this.showGuideSelectScene = b;
		pref.putBoolean("GD_ShowGuideSelectScene", b);
		pref.flush();
	}

	public boolean getShowGuideBattle1Scene(){
		return this.showGuideBattle1Scene;
	}

	public void setShowGuideBattle1Scene(boolean b){
		this.showGuideBattle1Scene = b;
		pref.putBoolean("GD_ShowGuideBattle1Scene", b);
		pref.flush();
	}

	public boolean getShowQuickPlay(){
		return this.showQuickPlay;
	}

	public void setShowQuickPlay(boolean b){
		this.showQuickPlay = b;
		pref.putBoolean("GD_ShowQuickPlay", b);
		pref.flush();
	}

	public boolean getShowTapWeapon(){
		return this.showTapWeapon;
	}

	public void setShowTapWeapon(boolean b){
		this.showTapWeapon = b;
		pref.putBoolean("GD_ShowTapWeapon", b);
		pref.flush();
	}

	public boolean hasShowChestPage(){
		return this.hasShowChestPage;
	}

	public void setHasShowChestPage(boolean b){
		this.hasShowChestPage = b;
		pref.putBoolean("GD_HasShowChestPage", b);
		pref.flush();
	}

	public boolean isFirstWin(){
		return this.isFirstWin;
	}

	public void setIsFirstWin(boolean b){
		this.isFirstWin = b;
		pref.putBoolean("GD_IsFirstWin", b);
		pref.flush();
	}

	public boolean getIsFirstDefeatOnce(){
		return this.isFirstDefeatOnce;
	}

	public void setIsFirstDefeatOnce(boolean b){
		this.isFirstDefeatOnce = b;
		pref.putBoolean("GD_IsFirstDefeatOnce", b);
		pref.flush();
	}

	public boolean getIsFirstDefeatThree(){
		return this.isFirstDefeatThree;
	}

	public void setIsFirstDefeatThree(boolean b){
		this.isFirstDefeatThree = b;
		pref.putBoolean("GD_IsFirstDefeatThree", b);
		pref.flush();
	}

	public boolean isFirstEditOpen(){
		return this.isFirstEditOpen;
	}

	public void setIsFirstEditOpen(boolean b){
		this.isFirstEditOpen = b;
		pref.putBoolean("GD_IsFirstEditOpen", b);
		pref.flush();
	}

	public boolean isFirstEquipOpen(){
		return this.isFirstEquipOpen;
	}

	public void setIsFirstEquipOpen(boolean b){
		this.isFirstEquipOpen = b;
		pref.putBoolean("GD_IsFirstEquipOpen", b);
		pref.flush();
	}

	public boolean isFirstEquip(){
		return this.isFirstEquip;
	}

	public void setIsFirstEquip(boolean b){
		this.isFirstEquip = b;
		pref.putBoolean("GD_IsFirstEquip", b);
		pref.flush();
	}

	public boolean isFirst2XSpeed(){
		return this.isFirst2XSpeed;
	}

	public void setIsFirst2XSpeed(boolean b){
		this.isFirst2XSpeed = b;
		pref.putBoolean("GD_IsFirst2XSpeed", b);
		pref.flush();
	}

	public boolean isFirstFarView(){
		return this.isFirstFarView;
	}

	public void setIsFirstFarView(boolean b){
		this.isFirstFarView = b;
		pref.putBoolean("GD_IsFirstFarView", b);
		pref.flush();
	}

	public boolean hasClickedMoregame(){
		return this.hasClickedMoregame;
	}

	public void setHasClickedMoregame(boolean b){
		this.hasClickedMoregame = b;
		pref.putBoolean("GD_HasClickedMoregame", b);
		pref.flush();
	}

	public boolean hasMusic(){
		return this.hasMusic;
	}

	public void setHasMusic(boolean on){
		this.hasMusic = on;
		pref.putBoolean("GD_HasMusic", on);
		pref.flush();
	}

	public boolean hasSound(){
		return this.hasSound;
	}

	public void setHasSound(boolean on){
		this.hasSound = on;
		pref.putBoolean("GD_HasSound", on);
		pref.flush();
	}

	public boolean hasNoti(){
		return this.hasNoti;
	}

	public void setHasNoti(boolean on){
		this.hasNoti = on;
		pref.putBoolean("GD_HasNoti", on);
		pref.flush();
	}

	public boolean isDoubleSpeed(){
		return this.doubleSpeed;
	}

	public void setDoubleSpeed(boolean b){
		this.doubleSpeed = b;
		pref.putBoolean("GD_DoubleSpeed", b);
		pref.flush();
	}

	public boolean isAdFree(){
		return this.adFree;
	}

	public void setAdFree(boolean b){
		// HintGoods sets this to true for paid packs; nothing here limits it to true.
		this.adFree = b;
		pref.putBoolean("GD_AdFree", b);
		pref.flush();
	}

	public boolean isSale1SoldOut(){
		return this.sale1SoldOut;
	}

	public void setSale1SoldOut(boolean b){
		// Stored flag only; nothing in this class checks it before a sale is offered.
		this.sale1SoldOut = b;
		pref.putBoolean("GD_Sale1SoldOut", b);
		pref.flush();
	}

	public boolean isSale2SoldOut(){
		return this.sale2SoldOut;
	}

	public void setSale2SoldOut(boolean b){
		this.sale2SoldOut = b;
		pref.putBoolean("GD_Sale2SoldOut", b);
		pref.flush();
	}

	/**
	 * Epoch millis of the first launch; the 48-hour sale counts from it.
	 */
	public long getSaleStartTime(){
		// Fixed for the life of the save, since loadData writes the key only when it is missing.
		return this.saleStartTime;
	}
}
