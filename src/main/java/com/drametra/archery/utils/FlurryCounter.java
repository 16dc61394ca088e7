/*
 * Sends analytics events through FlurryAgent. Each event carries a group name, one parameter key
 * and one string value. Every Log* helper calls flurryLog with a fixed group and key. Integer
 * arguments such as levels, days, steps and counts become their decimal text. Some helpers first
 * map an index through the SV.QUALITY_TEXT or SV.ROLE_NAMES tables. flurryLog returns early when
 * GM reports a desktop run, so only non-desktop builds reach the agent.
 */
package com.drametra.archery.utils;

import com.drametra.archery.managers.GM;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryCounter {

	/**
	 * Marker value for LogQuickDrawGamePlay. Passing -1 sends "start" instead of a number.
	 */
	public static final int QuickDrawStart = -1;
	
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	/**
	 * Constants named EVENT_* are group names passed as flurryLog's first argument. The constants
	 * grouped after each one are the keys sent under that group.
	 */
	public static final String EVENT_ADVENTURE = "Adventure";
	public static final String LEVEL_START = "level_start";
	public static final String LEVEL_FIRST_WIN  = "level_FirstWin";
	public static final String LEVEL_FIRST_PLAY  = "level_FirstPlay";
	public static final String LEVEL_WIN  = "level_win";
	public static final String LEVEL_FAIL = "level_fail";
	public static final String LEVEL_PAUSE = "level_pause";

	public static final String EVENT_ACTION = "ACTION";
	
	public static final String MORE_GAME_CLICK = "More_Game_click";
	public static final String DAILY_BONUS_FIRST = "daily_bonus_first";
	public static final String DAILY_BONUS_LATER = "daily_bonus_later";
	
	public static final String DAILY = "daily";
	public static final String DAILY_TASK = "daily_task";
	public static final String EDIT = "edit";
	public static final String SPEED = "speed";
	public static final String VIEW = "view";
	public static final String NEWBIE = "newbie";

	public static final String EVENT_RIFT = "Rift";
	public static final String RIFT_START = "Rift_start";
	public static final String RIFT_FIRST_WIN  = "Rift_FirstWin";
	public static final String RIFT_FIRST_PLAY  = "Rift_FirstPlay";
	public static final String RIFT_WIN  = "Rift_win";
	public static final String RIFT_FAIL = "Rift_fail";
	public static final String RIFT_PAUSE = "Rift_Pause";

	public static final String EVENT_QUICK = "QUICK";
	public static final String Quick_START  = "Quick_start";
	public static final String Quick_FAIL = "Quick_fail";
	public static final String Quick_PAUSE = "Quick_Pause";

	public static final String EVENT_PURCHASE = "Purchase";
	public static final String HERO_UNLOCK = "hero_unlock";
	public static final String HERO_OWN = "hero_own";
	public static final String RIFT_CHANCEUP = "rift_chanceup";

	public static final String EVENT_LTO = "LTO";
	public static final String LTO_SHOW = "LTO_show";
	public static final String LTO_BUY  = "LTO_buy";
	public static final String LTO_SUCCESS  = "LTO_success";
	public static final String LTO_STAGE_STARTER = "LTO_stage_starter";
	public static final String LTO_STAGE_DULEX = "LTO_stage_dulex";
	public static final String LTO_LEVEL_STARTER = "LTO_level_starter";
	public static final String LTO_LEVEL_DULEX = "LTO_level_dulex";

	public static final String EVENT_CHARGE = "Charge";

	public static final String EVENT_GUIDE = "Guide";

	public static final String EVENT_QUICKDRAW = "QuickDraw";
	/**
	 * Has the same text as NEWBIE, but the two are sent under different groups (QuickDraw versus
	 * Guide), so they stay distinct.
	 */
	public static final String QUICK_DRAW_NEWBIE = "newbie";
	public static final String QUICK_DRAW_GAMEPLAY = "gameplay";


	public static final String DT_30 = "30";
	public static final String DT_500 = "500";
	public static final String DT_1000 = "1000";
	public static final String DT_1500 = "1500";
	
	public static final String DT_Sell = "sell";
	public static final String DT_Win = "win";
	public static final String DT_Skill = "skill";
	public static final String DT_HeadShot = "headshot";
	public static final String DT_OpenChest = "openchest";
	public static final String DT_CanCollect500 = "cancollect500";
	public static final String DT_Rift = "rift";
	public static final String DT_All = "all";
	
	public static final String ADS_SHOW = "Ads_show";
	public static final String DULEX = "dulex";
	public static final String STARTER = "starter";
	
	public static final String STARTER_AND_DULEX = "starteranddulex";
	public static final String CHEST_1 = "1";
	public static final String CHEST_6 ="6";
	public static final String CHEST_10 = "10";
	public static final String CHEST_14 = "14";
	public static final String CHEST_21 = "21";
	public static final String CHEST_30 = "30";
	public static final String CHEST_UNLOCK = "chest_unlock";
	public static final String CHEST_BUY = "chest_buy";
	public static final String CHEST_SPEEDUP = "chest_speedup";
	
	public static final String GEM_199 = "199";
	public static final String GEM_499 = "499";
	public static final String GEM_999 = "999";
	public static final String GEM_1999 = "1999";
	public static final String GEM_4999 = "4999";
	public static final String GEM_9999 = "9999";
	public static final String GEM_REQUEST = "gem_request";
	public static final String GEM_BUY = "gem_buy";

	/**
	 * For example, level 12 logs group "Adventure" with {"level_start": "12"}.
	 */
	public static void LogAdventureLevelStart(int level) {
		flurryLog(EVENT_ADVENTURE, LEVEL_START, "" + level);
	}

	public static void LogAdventureLevelFirstWin(int level) {
		flurryLog(EVENT_ADVENTURE, LEVEL_FIRST_WIN, "" + level);
	}

	public static void LogAdventureLevelFirstPlay(int level) {
		flurryLog(EVENT_ADVENTURE, LEVEL_FIRST_PLAY, "" + level);
	}

	public static void LogAdventureLevelWin(int level) {
		flurryLog(EVENT_ADVENTURE, LEVEL_WIN, "" + level);
	}

	public static void LogAdventureLevelFail(int level) {
		flurryLog(EVENT_ADVENTURE, LEVEL_FAIL, "" + level);
	}

	public static void LogAdventureLevelPause(int level) {
		flurryLog(EVENT_ADVENTURE, LEVEL_PAUSE, "" + level);
	}
	
	/**
	 * The Rift helpers follow the adventure helpers, but use the "Rift" group and the Rift_ keys.
	 */
	public static void LogRiftStart(int level) {
		flurryLog(EVENT_RIFT, RIFT_START, "" + level);
	}

	public static void LogRiftFirstWin(int level) {
		flurryLog(EVENT_RIFT, RIFT_FIRST_WIN, "" + level);
	}

	public static void LogRiftFirstPlay(int level) {
		flurryLog(EVENT_RIFT, RIFT_FIRST_PLAY, "" + level);
	}

	public static void LogRiftWin(int level) {
		flurryLog(EVENT_RIFT, RIFT_WIN, "" + level);
	}

	public static void LogRiftFail(int level) {
		flurryLog(EVENT_RIFT, RIFT_FAIL, "" + level);
	}

	public static void LogRiftPause(int level) {
		flurryLog(EVENT_RIFT, RIFT_PAUSE, "" + level);
	}
	
	/**
	 * The quick-mode helpers send the key text as the value too. The exception is pause, which
	 * sends "Quick_pause" against the key "Quick_Pause".
	 */
	public static void LogQuickStart() {
		flurryLog(EVENT_QUICK, Quick_START, Quick_START);
	}

	public static void LogQuickFail() {
		flurryLog(EVENT_QUICK, Quick_FAIL, Quick_FAIL);
	}

	public static void LogQuickPause() {
		flurryLog(EVENT_QUICK, Quick_PAUSE, "Quick_pause");
	}
	
	
	/**
	 * The three ad helpers share the key Ads_show. Ad source and show-versus-click are told apart
	 * only by the value string.
	 */
	public static void LogDoodleAdsShow() {
		flurryLog(EVENT_ACTION, ADS_SHOW, "Doodle_ADS_show");
	}

	public static void LogDoodleAdsClick() {
		flurryLog(EVENT_ACTION, ADS_SHOW, "Doodle_ADS_click");
	}

	public static void LogAdmobAdsShow() {
		flurryLog(EVENT_ACTION, ADS_SHOW, "Admob_ADS_show");
	}

	public static void LogMoreGameClick() {
		flurryLog(EVENT_ACTION, MORE_GAME_CLICK, "MoreGame_click");
	}
	public static void LogDailyBonusFirst(int day){
		flurryLog(EVENT_ACTION, DAILY_BONUS_FIRST, ""+day);	
	}

	public static void LogDailyBonusLater(int day){
		flurryLog(EVENT_ACTION, DAILY_BONUS_LATER, ""+day);	
	}

	/**
	 * quality is an index into SV.QUALITY_TEXT, and an index out of its range throws. The mapped
	 * text, not the number, is logged.
	 */
	public static void LogChestUnlock(int quality){
		flurryLog(EVENT_ACTION, CHEST_UNLOCK, SV.QUALITY_TEXT[quality]);		
	}
	public static void LogFirstToChestPage(){
		// Shares the CHEST_UNLOCK key with LogChestUnlock. The value "firstopen" separates it from
		// the quality texts.
		flurryLog(EVENT_ACTION, CHEST_UNLOCK, "firstopen");		
	}

	public static void LogDailyTask(String typeStr){
		flurryLog(EVENT_ACTION, DAILY_TASK, typeStr);		
	}

	public static void LogEditOpen(){
		// All five helpers under the "edit" key differ only in their value. The speed and view
		// helpers below work the same way.
		flurryLog(EVENT_ACTION, EDIT, "editopen");		
	}
	
	public static void LogEquipmentOpen(){
		flurryLog(EVENT_ACTION, EDIT, "equipment");		
	}

	public static void LogEditOpenFirst(){
		flurryLog(EVENT_ACTION, EDIT, "editfirst");		
	}

	public static void LogEquipOpenFirst(){
		flurryLog(EVENT_ACTION, EDIT, "equipopenfirst");		
	}
	
	public static void LogEquipFirst(){
		flurryLog(EVENT_ACTION, EDIT, "equipfirst");		
	}

	public static void LogSpeedFirst(){
		flurryLog(EVENT_ACTION, SPEED, "first");		
	}

	public static void LogSpeed2XTimes(){
		flurryLog(EVENT_ACTION, SPEED, "2xtimes");		
	}
	
	public static void LogSpeed1XTimes(){
		flurryLog(EVENT_ACTION, SPEED, "1xtimes");	
	}

	public static void LogViewFirst(){
		flurryLog(EVENT_ACTION, VIEW, "first");		
	}

	public static void LogViewFar(){
		flurryLog(EVENT_ACTION, VIEW, "far");		
	}

	public static void LogViewClose(){
		flurryLog(EVENT_ACTION, VIEW, "close");		
	}

	public static void LogLTOShow(String typeStr){
		flurryLog(EVENT_LTO, LTO_SHOW, typeStr);		
	}

	public static void LogLTOBuy(String typeStr){
		flurryLog(EVENT_LTO, LTO_BUY, typeStr);		
	}

	public static void LogLTOSuccess(String typeStr){
		flurryLog(EVENT_LTO, LTO_SUCCESS, typeStr);		
	}

	public static void LogLTOStageStarter(int level){
		// The stage and level variants for starter and dulex each use their own key, with the
		// level as decimal text.
		flurryLog(EVENT_LTO, LTO_STAGE_STARTER, ""+ level);		
	}
	
	public static void LogLTOStageDulex(int level){
		flurryLog(EVENT_LTO, LTO_STAGE_DULEX, ""+ level);		
	}
	
	public static void LogLTOLevelStarter(int level){
		flurryLog(EVENT_LTO, LTO_LEVEL_STARTER, ""+ level);		
	}

	public static void LogLTOLevelDulex(int level){
		flurryLog(EVENT_LTO, LTO_LEVEL_DULEX, ""+ level);		
	}
	public static void LogGemRequest(String gemType){
		// gemType is passed through unchanged as the value. The same holds for LogGemBuy.
		flurryLog(EVENT_CHARGE, GEM_REQUEST, gemType);		
	}

	public static void LogGemBuy(String gemType){
		flurryLog(EVENT_CHARGE, GEM_BUY, gemType);		
	}
	public static void LogHeroUnlock(int roleId){
		// A null name slot skips the event. roleId must still be within the bounds of
		// SV.ROLE_NAMES, or the lookup throws.
		if(SV.ROLE_NAMES[roleId] != null)
		flurryLog(EVENT_PURCHASE, HERO_UNLOCK, SV.ROLE_NAMES[roleId]);		
	}
	public static void LogHeroOwn(int num){
		flurryLog(EVENT_PURCHASE, HERO_OWN, ""+num);		
	}
	public static void LogRiftChanceUp(int level){
		flurryLog(EVENT_PURCHASE, RIFT_CHANCEUP, ""+level);		
	}
	
	public static void LogChestSpeedUP(int quality){
		flurryLog(EVENT_PURCHASE, CHEST_SPEEDUP, SV.QUALITY_TEXT[quality]);		
	}
	
	public static void LogChestBuy(String numText){
		// numText is forwarded as given, with no conversion.
		flurryLog(EVENT_PURCHASE, CHEST_BUY, numText);		
	}

public static void LogNewBie(int step){
		
		flurryLog(EVENT_GUIDE, NEWBIE, ""+step);
		
	}
	
public static void LogQuickDrawNewBie(int step){
	flurryLog(EVENT_QUICKDRAW, QUICK_DRAW_NEWBIE,""+step);
}
public static void LogQuickDrawGamePlay(int value){
	// Values are bucketed: QuickDrawStart (-1) sends "start", anything 35 or higher sends
	// "35andmore", and the rest send their number. For example, 12 sends "12" and 40 sends
	// "35andmore".
	if(value == QuickDrawStart ){
		flurryLog(EVENT_QUICKDRAW, QUICK_DRAW_GAMEPLAY,"start");
	}else if (value>=35){
		flurryLog(EVENT_QUICKDRAW, QUICK_DRAW_GAMEPLAY,"35andmore");
	}else{
		flurryLog(EVENT_QUICKDRAW, QUICK_DRAW_GAMEPLAY,""+value);
	}
}

	public static void flurryLog(String eventName, String key, String value) {
		// Desktop runs return here before any call into the Android Flurry agent.
		if (GM.instance().isDesktop()) {
			return;
		}
		// A fresh map with exactly one entry is built for each event.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(key, value);
		FlurryAgent.logEvent(eventName, parameters);
		
	}

}
