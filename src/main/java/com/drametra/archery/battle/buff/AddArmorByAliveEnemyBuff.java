/*
 * Recomputes the bearer's extra armor each time the alive-enemy count changes, so 3 enemies at
 * percent 0.1 give 0.3.
 */
package com.drametra.archery.battle.buff;

public class AddArmorByAliveEnemyBuff extends Buff {
	
	private float percent;
	
	public AddArmorByAliveEnemyBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onEnemyAliveNumChange(int enemyNum) {
		super.onEnemyAliveNumChange(enemyNum);
		to.extraArmorByEnemyNum = enemyNum * percent;
	}
	
}
