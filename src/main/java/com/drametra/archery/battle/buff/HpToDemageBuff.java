/*
 * On each HP change, sets extraDemage from the bearer's missing HP share, for example 400 of 1000
 * missing at 0.5 gives 0.2.
 */
package com.drametra.archery.battle.buff;

public class HpToDemageBuff extends Buff {
	
	private float percent;
	
	public HpToDemageBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onHpChanged() {
		super.onHpChanged();
		to.extraDemage = (to.maxHP - to.realHP) / to.maxHP * percent;
	}
	
}
