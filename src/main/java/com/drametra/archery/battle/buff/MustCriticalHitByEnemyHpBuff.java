/*
 * On start, copies percent into the bearer's mustCriticalHitPercent.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

public class MustCriticalHitByEnemyHpBuff extends Buff {
	
	private float percent;

	public MustCriticalHitByEnemyHpBuff(float percent) {
		this.percent = percent;
	}

	@Override
	public void onStart() {
		super.onStart();
		to.mustCriticalHitPercent = this.percent;
	}
	
	@Override
	public void onAttackBegin(BattleAgent target) {
		super.onAttackBegin(target);
		if (target.realHP/target.maxHP < this.percent) {
			
		}
	}

}
