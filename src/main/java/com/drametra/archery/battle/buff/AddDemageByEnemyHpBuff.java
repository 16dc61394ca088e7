package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.utils.KCompare;

/**
 * At attack start, sets the bearer's round extra damage to demagePercent when the KCompare test on
 * the target's HP fraction and hpPercent holds.
 */
public class AddDemageByEnemyHpBuff extends Buff {
	
	private float hpPercent;
	private float demagePercent;
	private KCompare compare;

	public AddDemageByEnemyHpBuff(float hpPercent, float demagePercent, KCompare compare) {
		this.hpPercent = hpPercent;
		this.demagePercent = demagePercent;
		this.compare = compare;
	}
	
	
	@Override
	public void onAttackBegin(BattleAgent target) {
		super.onAttackBegin(target);
		// For example, 300 of 1000 HP gives 0.3 as the first operand.
		if (compare.isMeetCondition(target.realHP/target.maxHP, this.hpPercent)) {
			to.roundExtraDemage = this.demagePercent;
		}
	}
	
}
