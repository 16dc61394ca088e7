/*
 * Each hit on the bearer drains half of chargeBreak from its ult energy, then reports the change.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

/**
 * 冲锋破
 */
public class ChargeBreakBuff extends Buff {

	private float chargeBreak;

	public ChargeBreakBuff(float chargeBreak) {
		this.chargeBreak = chargeBreak;
	}

	@Override
	public void onBeHit(BattleAgent from, float realDemage) {
		float ue = to.ultEnergy - 0.5f * this.chargeBreak;
		// For example, 20 energy minus 30 clamps to 0.
		if (ue < 0) {
			ue = 0;
		}
		to.ultEnergy = ue;
		to.onUltEnergyChange();
	}

}
