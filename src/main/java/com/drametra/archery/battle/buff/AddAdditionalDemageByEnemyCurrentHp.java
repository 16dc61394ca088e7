/*
 * Gives each attack flat extra damage worth a share of the target's current HP. The bonus is set
 * when the attack begins and zeroed when it ends.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

public class AddAdditionalDemageByEnemyCurrentHp extends Buff {
	
	private float percent = 0;

	public AddAdditionalDemageByEnemyCurrentHp(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onAttackBegin(BattleAgent target) {
		super.onAttackBegin(target);
		// For example, percent 0.1 against a target at 800 HP adds 80 for this attack only.
		to.extraDemageValueThisAttack = target.realHP * percent;
		System.out.println("extra demage value this attack" + to.extraDemageValueThisAttack);
	}
	
	@Override
	public void onAttackEnd(float demage) {
		super.onAttackEnd(demage);
		to.extraDemageValueThisAttack = 0;
	}

}
