/*
 * At game start, sets the bearer's antiDemageWhenDead to a share of its max HP, for example 0.2 of
 * 1500 gives 300.
 */
package com.drametra.archery.battle.buff;

public class AntiDemageToEnemyWhenDead extends Buff {
	private float percent;
	
	public AntiDemageToEnemyWhenDead(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onGameStart() {
		super.onStart();
		to.antiDemageWhenDead = to.maxHP * this.percent;
	}

}
