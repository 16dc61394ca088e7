/*
 * Keeps a daily-bonus record in libGDX Preferences under DB_ keys: a last time, an open time and a
 * day counter. loadData fills the fields from storage and must run before any query. Each setter
 * updates its field, writes it and flushes at once. Both same-day checks compare a stored time
 * with GM's current server time.
 */
package com.drametra.archery.common;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.Preferences;

public class DailyBounsData {
	private Preferences pref;
	
	private long lastTime;
	private long openTime;
	private int bounsDay;

	public DailyBounsData(Preferences pref){
		this.pref=pref;
	}
	
	public void loadData(){
		this.lastTime=pref.getLong("DB_LastTime", 0);
		this.bounsDay=pref.getInteger("DB_bounsDay", 0);
		this.openTime=pref.getLong("DB_OpenTime", 0);
	}

	public void setLastTime(long lastTime){
		this.lastTime=lastTime;
		pref.putLong("DB_LastTime", this.lastTime);
		pref.flush();
	}
	
	public int getBounsDay(){
		return this.bounsDay;
	}
	
	public void setOpenTime(long openTime){
		this.openTime=openTime;
		pref.putLong("DB_OpenTime", openTime);
		pref.flush();
	}
	
	public boolean isTodayOpen(){
		return TimeUtil.isSameDayOfMillis(openTime, GM.instance().getCurrentServerTime());
	}
	
	public boolean isFirstWeek(){
		// A counter of 0, before any day has been set, also counts as the first week.
		return (this.bounsDay<=7);
	}
	
	public void setBounsDay(int bounsDay){
		this.bounsDay=bounsDay;
		pref.putInteger("DB_bounsDay", this.bounsDay);
		pref.flush();
	}
	
	public boolean isToday(){
		return TimeUtil.isSameDayOfMillis(lastTime, GM.instance().getCurrentServerTime());
	}
}
