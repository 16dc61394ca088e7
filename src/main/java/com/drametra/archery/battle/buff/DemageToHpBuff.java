/*
 * After each attack, heals the bearer by a share of the damage dealt, capped at max HP: 0.2 of 150
 * damage heals 30.
 */
package com.drametra.archery.battle.buff;

public class DemageToHpBuff extends Buff {
	private float percent;
	
	public DemageToHpBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onAttackEnd(float demage) {
		super.onAttackEnd(demage);   
		to.realHP += (this.percent * demage);
		if (to.realHP > to.maxHP) {
			to.realHP = to.maxHP;
		}
		System.out.println("吸血" + (this.percent * demage));
	}
	
}
