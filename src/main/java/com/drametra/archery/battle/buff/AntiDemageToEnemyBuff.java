/*
 * Holds the bearer's antiDemage at the given percent from onStart, run by cast, until onEnd, run
 * by remove, zeroes it.
 */
package com.drametra.archery.battle.buff;

public class AntiDemageToEnemyBuff extends Buff {
	
	private float percent;
	
	public AntiDemageToEnemyBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		to.antiDemage = this.percent;
	}
	
	@Override
	public void onEnd() {
		super.onEnd();
		to.antiDemage = 0;
	}

}
