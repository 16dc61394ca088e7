/*
 * On start, sets the bearer's damage-increase percent and shrinks its max and current HP. onEnd
 * resets only the damage percent.
 */
package com.drametra.archery.battle.buff;

public class AddDemageAndRemoveHpBuff extends Buff {
	
	private float addDemagePercent;
	private float removeHpPercent;
	
	public AddDemageAndRemoveHpBuff(float addDemagePercent, float removeHpPercent) {
		this.addDemagePercent = addDemagePercent;
		this.removeHpPercent = removeHpPercent;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		to.addDemagePercent = this.addDemagePercent;
		// Scaling both values keeps the HP ratio: 0.2 turns 1000/800 into 800/640.
		to.maxHP = to.maxHP * (1 - removeHpPercent);
		to.realHP = to.realHP * (1 - removeHpPercent);
	}
	
	@Override
	public void onEnd() {
		super.onEnd();
		to.addDemagePercent = 0;
	}
	
}
