/*
 * Sets the bearer's beSubArmor after cast. After count round-ends it clears the value and removes
 * itself.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

public class SubArmorBuf extends Buff {
	private int count;
	private float subPercent;

	public SubArmorBuf(int count, float subPercent) {
		this.count = count;
		this.subPercent = subPercent;
	}

	@Override
	public void cast(BattleAgent from, BattleAgent to) {
		super.cast(from, to);
		to.beSubArmor = this.subPercent;
	}

	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		count--;
		// Using <= means a count of 0 or less ends at the first round end.
		if (count <= 0) {
			to.beSubArmor = 0;
			remove();
		}
	}

}
