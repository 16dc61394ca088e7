/*
 * On start, turns on the bearer's canSubEnemySpeed, sets subEnemySpeed to the given percent and
 * prints it.
 */
package com.drametra.archery.battle.buff;

public class SubSpeedToWhoAttackMe extends Buff {
	
	private float speedPercent = 0f;
	
	public SubSpeedToWhoAttackMe(float percent) {
		speedPercent = percent;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		to.canSubEnemySpeed = true;
		to.subEnemySpeed = speedPercent;
		System.out.println("sub speed" + speedPercent);
	}
	
}
