/*
 * At each attack start, sets the bearer's round extra damage to a share of the target's max HP,
 * for example 0.05 of 2000 gives 100.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

public class AddAdditionalDemageByEnemyMaxHpBuff extends Buff {

	private float percent;

	public AddAdditionalDemageByEnemyMaxHpBuff(float percent) {
		this.percent = percent;
	}

	@Override
	public void onAttackBegin(BattleAgent target) {
		super.onAttackBegin(target);
		to.roundExtraDemage = target.maxHP * percent;
	}

}
