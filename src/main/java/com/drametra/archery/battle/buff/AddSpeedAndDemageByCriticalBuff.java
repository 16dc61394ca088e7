/*
 * A crit report sets the bearer's extra damage and speed to fixed percents. A non-crit report sets
 * both back to zero, so the bonus holds only between reports.
 */
package com.drametra.archery.battle.buff;

public class AddSpeedAndDemageByCriticalBuff extends Buff {
	
	private float speedPercent;
	private float demagePercent;
	
	public AddSpeedAndDemageByCriticalBuff(float speedPercent, float demagePercent) {

		this.speedPercent = speedPercent;
		this.demagePercent = demagePercent;
	}
	
	@Override
	public void onCriticalHit(boolean isCriticalHit) {
		super.onCriticalHit(isCriticalHit);
		if (isCriticalHit) {
			to.extraDemageByCriticalHit = demagePercent;
			to.extraSpeedByCriticalHit = speedPercent;
			
		} else {
			to.extraSpeedByCriticalHit = 0;
			to.extraDemageByCriticalHit = 0;
		}
	}
	
}
