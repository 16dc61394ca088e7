/*
 * At attack start, grants the bearer a critical-hit damage bonus when the target is at full HP.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

public class AddCriticalHitDemageByFullHpBuff extends Buff {

	private float percent;
	
	public AddCriticalHitDemageByFullHpBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onAttackBegin(BattleAgent target) {
		super.onAttackBegin(target);
		// This uses exact float equality, so a target missing any fraction of HP does not qualify.
		if (target.realHP == target.maxHP) {
			to.roundExtraCriticalHitDemage = percent;
		}
	}
	
}
