/*
 * Holds the bearer's extraRemoveDemage at percent from onStart until onEnd sets it back to 0.
 */
package com.drametra.archery.battle.buff;

/**
 * 减伤buff
 *
 */
public class RemoveDemageByPercentBuff extends Buff {
	
	private float percent = 0;

	public RemoveDemageByPercentBuff(float percent) {
		this.percent = percent;
	}

	@Override
	public void onStart() {
		super.onStart();
		to.extraRemoveDemage = percent;
	}

	@Override
	public void onEnd() {
		super.onEnd();
		to.extraRemoveDemage = 0;
	}

}
