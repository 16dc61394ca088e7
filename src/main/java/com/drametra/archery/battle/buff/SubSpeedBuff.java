/*
 * Sets the bearer's beSubSpeedByIce after cast. After count round-ends it clears the value and
 * removes itself, so count 2 lasts two round ends.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

/**
 * 减速
 *
 */
public class SubSpeedBuff extends Buff {

	private int count;
	private float subPercent;

	public SubSpeedBuff(int count, float subPercent) {
		this.count = count;
		this.subPercent = subPercent;
	}

	@Override
	public void cast(BattleAgent from, BattleAgent to) {
		super.cast(from, to);
		to.beSubSpeedByIce = this.subPercent;
	}

	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		count--;
		// Using <= means a count of 0 or less ends at the first round end.
		if (count <= 0) {
			to.beSubSpeedByIce = 0;
			remove();
		}
	}

}
