/*
 * Each round end heals the bearer by a share of max HP, capped at max, so 0.1 of 1000 adds 100.
 */
package com.drametra.archery.battle.buff;

public class ResumeHpByRoundBuff extends Buff {

	private float percent;

	public ResumeHpByRoundBuff(float percnet) {
		this.percent = percnet;
	}

	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		to.realHP += to.maxHP * percent;
		if (to.realHP > to.maxHP) {
			to.realHP = to.maxHP;
		}
	}

}
