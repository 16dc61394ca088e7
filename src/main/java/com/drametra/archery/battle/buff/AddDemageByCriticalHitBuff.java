/*
 * Stacks a damage bonus on consecutive critical hits. Each crit adds one stack, and any non-crit
 * resets the stacks and the bonus to zero.
 */
package com.drametra.archery.battle.buff;

public class AddDemageByCriticalHitBuff extends Buff {
	
	private int count = 0;
	private float percent;
	
	public AddDemageByCriticalHitBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onCriticalHit(boolean isCriticalHit) {
		super.onCriticalHit(isCriticalHit);
		if (isCriticalHit) {
			count++;
			// The cap of 5 stacks means the bonus peaks at 5 × percent.
			if (count >= 5) {
				count = 5;
			}
			// A damage factor, as BattleAgent.attack reads it: 0.1 × 3 stacks gives 30% more.
			to.extraDemageByCriticalHit = percent * count;
			
		} else {
			count = 0;
			to.extraDemageByCriticalHit = 0;
		}
	}
	
}
