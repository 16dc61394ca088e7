/*
 * Sets the bearer's damage-increase and armor-removal percents while attached: onStart, run by
 * cast, writes them, and onEnd, run by remove, zeroes them.
 */
package com.drametra.archery.battle.buff;

public class AddDemageAndRemoveArmorBuff extends Buff {
	
	private float addDemagePercent;
	private float removeArmorPercent;
	
	public AddDemageAndRemoveArmorBuff(float addDemagePercent, float removeArmorPercent) {
		this.addDemagePercent = addDemagePercent;
		this.removeArmorPercent = removeArmorPercent;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		to.addDemagePercent = this.addDemagePercent;
		to.removeArmorPercent = this.removeArmorPercent;
	}
	
	@Override
	public void onEnd() {
		super.onEnd();
		to.addDemagePercent = 0;
		to.removeArmorPercent = 0;
	}
	
}
