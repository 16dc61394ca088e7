/*
 * Before each ult-energy charge, sets the bearer's extraUltCharge to 1 when the KCompare test on
 * its HP fraction and hpPercent holds.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.utils.KCompare;

public class DoubleResumeUltEnergyByHpBuff extends Buff {

	private float hpPercent;
	private KCompare compare;
	
	public DoubleResumeUltEnergyByHpBuff(float hpPercent, KCompare compare) {
		this.hpPercent = hpPercent;
		this.compare = compare;
	}
	
	@Override
	public void onUltEnergyChargeBefore() {
		super.onUltEnergyChargeBefore();
		if (compare.isMeetCondition(to.realHP / to.maxHP, hpPercent)) {
			to.extraUltCharge = 1f;
		}
	}

}
