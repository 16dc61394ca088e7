/*
 * Holds the bearer's blockDemagePercent at the given value from onStart, run by cast, until onEnd,
 * run by remove, zeroes it.
 */
package com.drametra.archery.battle.buff;

public class BlockDemageByPercentBuff extends Buff {

	private float percent = 0;

	public BlockDemageByPercentBuff(float percent) {
		this.percent = percent;
	}

	@Override
	public void onStart() {
		super.onStart();
		to.blockDemagePercent = this.percent;
	}

	@Override
	public void onEnd() {
		super.onEnd();
		to.blockDemagePercent = 0;
	}

}
