/*
 * Tracks one day of task progress in libGDX Preferences: six counters, six completion flags and
 * four award flags, all under DT_ keys. loadData reads lastTime and restores every other field
 * when that time is on the same day as the system clock; otherwise it calls clear, which zeroes
 * everything and starts a new day. Each setter writes through and flushes immediately. haveAwards
 * compares counters with per-task thresholds to find tasks that are reached but not yet flagged,
 * and allTaskDone requires all six completion flags.
 */
package com.drametra.archery.common;

import com.badlogic.gdx.Preferences;

public class DailyTaskData {

	private Preferences pref;
	
	/**
	 * Start of the current task day; only loadData and clear set it, so the setters never move the
	 * day window.
	 */
	private long lastTime;
	
	/**
	 * Raw per-day counts, restored by loadData only for the same day.
	 */
	private int		winTimes;
	private int		useSkillTimes;
	private int		headshotTimes;
	private int		playChaosRiftTimes;
	private int		playQuickDrawTimes;
	private int		openChestNum;

	/**
	 * One completion flag per counter; a task stays pending in haveAwards while its counter meets
	 * the threshold and its flag is still false.
	 */
	private boolean	useSkill5Times;
	private boolean win3Times;
	private boolean headshot5Times;
	private boolean playChaosRiftOnce;
	private boolean playQuickDraw5Times;
	private boolean openOneLootChest;
	
	/**
	 * Award flags are stored, loaded and cleared like the rest, but neither haveAwards nor
	 * allTaskDone reads them.
	 */
	private boolean award1already;
	private boolean award2already;
	private boolean award3already;
	private boolean award4already;
	
	public DailyTaskData(Preferences pref){
		this.pref=pref;
	}
	
	public void loadData(){	
		this.lastTime=pref.getLong("DT_LastTime", 0);
		
		// On a different day, clear resets every field and persists the reset together with a new
		// lastTime, so the previous day's progress is not reloaded.
		if (isToday()) {
			this.winTimes=pref.getInteger("DT_WinTimes", 0);
			this.useSkillTimes=pref.getInteger("DT_UseSkillTimes", 0);
			this.headshotTimes=pref.getInteger("DT_HeadshotTimes", 0);
			this.playChaosRiftTimes=pref.getInteger("DT_PlayChaosRiftTimes", 0);
			this.playQuickDrawTimes=pref.getInteger("DT_PlayQuickDrawTimes", 0);
			this.openChestNum=pref.getInteger("DT_OpenChestNum", 0);

			this.useSkill5Times=pref.getBoolean("DT_UseSkill5Times", false);
			this.win3Times=pref.getBoolean("DT_Win3Times", false);
			this.headshot5Times=pref.getBoolean("DT_Headshot5Times", false);
			this.playChaosRiftOnce=pref.getBoolean("DT_PlayChaosRiftOnce", false);
			this.playQuickDraw5Times=pref.getBoolean("DT_PlayQuickDraw5Times", false);
			this.openOneLootChest=pref.getBoolean("DT_OpenOneLootChest", false);
			
			this.award1already=pref.getBoolean("DT_award1already", false);
			this.award2already=pref.getBoolean("DT_award2already", false);
			this.award3already=pref.getBoolean("DT_award3already", false);
			this.award4already=pref.getBoolean("DT_award4already", false);
		}else {
			clear();
		}
	}
	
	/**
	 * Uses System.currentTimeMillis, the device clock, rather than GM's server or local time.
	 */
	public boolean isToday(){
		return TimeUtil.isSameDayOfMillis(lastTime, System.currentTimeMillis());
	}
	
	/**
	 * Thresholds are 3 wins, 5 skill uses, 5 headshots, 1 Chaos Rift play, 5 Quick Draw plays and
	 * 1 chest. Example: winTimes 3 with win3Times false makes this true on its own; after
	 * setWin3Times(true), it is false unless another counter has passed its threshold with its
	 * flag unset.
	 */
	public boolean haveAwards(){
		return ((this.winTimes>=3	&&this.win3Times==false) 
				|| (this.useSkillTimes>=5	&&this.useSkill5Times==false)
				|| (this.headshotTimes>=5	&&this.headshot5Times==false)
				|| (this.playChaosRiftTimes>=1		&&this.playChaosRiftOnce==false)
				|| (this.playQuickDrawTimes>=5		&&this.playQuickDraw5Times==false)
				|| (this.openChestNum>=1   &&this.openOneLootChest==false));
	}
	
	public int getWinTimes(){
		return this.winTimes;
	}
	
	/**
	 * Counter setters store exactly the value given, so to count one more a caller passes the
	 * getter's value plus 1; none of them sets the matching completion flag.
	 */
	public void setWinTimes(int winTimes){
		this.winTimes=winTimes;
		pref.putInteger("DT_WinTimes", this.winTimes);
		pref.flush();
	}
	
	public int getUseSkillTimes(){
		return this.useSkillTimes;
	}

	public void setUseSkillTimes(int useSkillTimes){
		this.useSkillTimes=useSkillTimes;
		pref.putInteger("DT_UseSkillTimes", this.useSkillTimes);
		pref.flush();
	}
	
	public int getHeadshotTimes() {
		return headshotTimes;
	}

	public void setHeadshotTimes(int headshotTimes) {
		this.headshotTimes = headshotTimes;
		pref.putInteger("DT_HeadshotTimes", this.headshotTimes);
		pref.flush();
	}
	
	public int getPlayChaosRiftTimes(){
		return this.playChaosRiftTimes;
	}
	
	public void setPlayChaosRiftTimes(int playChaosRiftTimes){
		this.playChaosRiftTimes=playChaosRiftTimes;
		pref.putInteger("DT_PlayChaosRiftTimes", this.playChaosRiftTimes);
		pref.flush();
	}

	public int getPlayQuickDrawTimes() {
		return playQuickDrawTimes;
	}

	public void setPlayQuickDrawTimes(int times) {
		this.playQuickDrawTimes = times;
		
		pref.putInteger("DT_PlayQuickDrawTimes", this.playQuickDrawTimes);
		pref.flush();
	}
	
	public int getOpenChestNum(){
		return this.openChestNum;
	}
	
	public void setOpenChestNum(int openChestNum){
		this.openChestNum=openChestNum;
		pref.putInteger("DT_OpenChestNum", this.openChestNum);
		pref.flush();
	}
	
	public boolean isWin3Times() {
		return win3Times;
	}

	/**
	 * Flag setters mark a task as handled without checking its counter.
	 */
	public void setWin3Times(boolean win3Times) {
		this.win3Times = win3Times;
		pref.putBoolean("DT_Win3Times", this.win3Times);
		pref.flush();
	}

	public boolean isUseSkill5Times() {
		return useSkill5Times;
	}

	public void setUseSkill5Times(boolean useSkill5Times) {
		this.useSkill5Times = useSkill5Times;
		pref.putBoolean("DT_UseSkill5Times", this.useSkill5Times);
		pref.flush();
	}

	public boolean isHeadshot5Times() {
		return headshot5Times;
	}

	public void setHeadshot5Times(boolean headshot5Times) {
		this.headshot5Times = headshot5Times;
		pref.putBoolean("DT_Headshot5Times", this.headshot5Times);
		pref.flush();
	}

	public boolean isPlayChaosRiftOnce() {
		return playChaosRiftOnce;
	}

	public void setPlayChaosRiftOnce(boolean playChaosRiftOnce) {
		this.playChaosRiftOnce = playChaosRiftOnce;
		pref.putBoolean("DT_PlayChaosRiftOnce", this.playChaosRiftOnce);
		pref.flush();
	}

	public boolean isPlayQuickDraw5Times() {
		return playQuickDraw5Times;
	}

	public void setPlayQuickDraw5Times(boolean flag) {
		this.playQuickDraw5Times = flag;
		pref.putBoolean("DT_PlayQuickDraw5Times", flag);
		pref.flush();
	}
	
	public boolean isOpenOneLootChest() {
		return openOneLootChest;
	}

	public void setOpenOneLootChest(boolean openOneLootChest) {
		this.openOneLootChest = openOneLootChest;
		pref.putBoolean("DT_OpenOneLootChest", this.openOneLootChest);
		pref.flush();
	}

	public boolean isAward1already() {
		return award1already;
	}

	public void setAward1already(boolean award1already) {
		this.award1already = award1already;
		pref.putBoolean("DT_award1already", this.award1already);
		pref.flush();
	}

	public boolean isAward2already() {
		return award2already;
	}

	public void setAward2already(boolean award2already) {
		this.award2already = award2already;
		pref.putBoolean("DT_award2already", this.award2already);
		pref.flush();
	}
	
	public boolean isAward3already() {
		return award3already;
	}

	public void setAward3already(boolean award3already) {
		this.award3already = award3already;
		pref.putBoolean("DT_award3already", this.award3already);
		pref.flush();
	}

	public boolean isAward4already() {
		return award4already;
	}

	public void setAward4already(boolean award4already) {
		this.award4already = award4already;
		pref.putBoolean("DT_award4already", this.award4already);
		pref.flush();
	}
	
	/**
	 * Starts a fresh day at the current system time: every counter goes to 0 and every flag to
	 * false, then all keys are written and one flush at the end persists them.
	 */
	public void clear(){
		this.lastTime=System.currentTimeMillis();
		
		this.winTimes=0;
		this.useSkillTimes=0;
		this.headshotTimes=0;
		this.playChaosRiftTimes=0;
		this.playQuickDrawTimes=0;
		this.openChestNum=0;
		
		this.useSkill5Times=false;
		this.win3Times=false;
		this.headshot5Times=false;
		this.playChaosRiftOnce=false;
		this.playQuickDraw5Times=false;
		this.openOneLootChest=false;

		this.award1already=false;
		this.award2already=false;
		this.award3already=false;
		this.award4already=false;
		
		// Storing this lastTime makes a later loadData on the same day restore the fields instead
		// of resetting them.
		pref.putLong("DT_LastTime", this.lastTime);
		
		pref.putInteger("DT_WinTimes", this.winTimes);
		pref.putInteger("DT_UseSkillTimes", this.useSkillTimes);
		pref.putInteger("DT_HeadshotTimes", this.headshotTimes);
		pref.putInteger("DT_PlayChaosRiftTimes", this.playChaosRiftTimes);
		pref.putInteger("DT_PlayQuickDrawTimes", this.playQuickDrawTimes);
		pref.putInteger("DT_OpenChestNum", this.openChestNum);

		pref.putBoolean("DT_UseSkill5Times", this.useSkill5Times);
		pref.putBoolean("DT_Win3Times", this.win3Times);
		pref.putBoolean("DT_Headshot5Times", this.headshot5Times);
		pref.putBoolean("DT_PlayChaosRiftOnce", this.playChaosRiftOnce);
		pref.putBoolean("DT_PlayQuickDraw5Times", this.playQuickDraw5Times);
		pref.putBoolean("DT_OpenOneLootChest", this.openOneLootChest);
		
		pref.putBoolean("DT_award1already", this.award1already);
		pref.putBoolean("DT_award2already", this.award2already);
		pref.putBoolean("DT_award3already", this.award3already);
		pref.putBoolean("DT_award4already", this.award4already);
		
		pref.flush();
	}
	
	/**
	 * Only the six completion flags count; counters and award flags are ignored, so a task counts
	 * as done only once its flag has been set.
	 */
	public boolean allTaskDone(){
		return (this.useSkill5Times&&this.win3Times&&this.headshot5Times&&this.playChaosRiftOnce&&this.playQuickDraw5Times&&this.openOneLootChest);
	}
}
