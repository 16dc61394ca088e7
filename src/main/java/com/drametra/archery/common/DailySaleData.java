/*
 * Persists one timestamp under DS_LastTime and reports whether it falls on the same day as GM's
 * current local time; call loadData first, or the stored value is never read.
 */
package com.drametra.archery.common;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.Preferences;

public class DailySaleData {
	private Preferences pref;
	
	private long lastTime;

	public DailySaleData(Preferences pref){
		this.pref=pref;
	}
	
	public void loadData(){
		this.lastTime=pref.getLong("DS_LastTime", 0);
	}
	
	public void setLastTime(long lastTime){
		this.lastTime=lastTime;
		pref.putLong("DS_LastTime", this.lastTime);
		pref.flush();
	}
	
	public boolean isToday(){
		return TimeUtil.isSameDayOfMillis(lastTime, GM.instance().getCurrentLocalTime());
	}
}
