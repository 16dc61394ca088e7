/*
 * Each skill attack heals the bearer by percent of its max HP, capped at max, so 0.05 of 2000 adds
 * 100.
 */
package com.drametra.archery.battle.buff;

public class ResumeHpByUltBuff extends Buff {

	private float percent;

	public ResumeHpByUltBuff(float percent) {
		this.percent = percent;
	}

	@Override
	public void onSkillAttack() {
		super.onSkillAttack();
		to.realHP += to.maxHP * percent;
		if (to.realHP > to.maxHP) {
			to.realHP = to.maxHP;
		}
	}

}
