/*
 * After each completed action, sets canAttackAgain with chance percent, because Math.random() lies
 * in [0,1); 0.25 succeeds about one time in four.
 */
package com.drametra.archery.battle.buff;

/**
 * 有几率再次攻击
 */
public class PercentCanActionBuff extends Buff {
	
	private float percent = 0;

	public PercentCanActionBuff(float percent) {
		this.percent = percent;
	}

	@Override
	public void onActionComplete() {
		super.onActionComplete();
		if (Math.random() <= this.percent) {
			to.canAttackAgain = true;
		}
	}

}
