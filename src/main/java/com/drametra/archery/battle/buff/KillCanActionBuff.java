/*
 * Each kill sets the bearer's canAttackAgain flag to true.
 */
package com.drametra.archery.battle.buff;

/**
 * 杀死敌人后 行动
 *
 */
public class KillCanActionBuff extends Buff {
	
	@Override
	public void onKillEnemy() {
		super.onKillEnemy();
		to.canAttackAgain = true;
		System.out.println("kill can action.");
	}
	
}
