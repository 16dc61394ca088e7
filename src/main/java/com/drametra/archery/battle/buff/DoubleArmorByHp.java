/*
 * On each HP change, sets extraArmorByHp to 1 below the HP-fraction threshold and to 0 otherwise,
 * so 0.3 means under 30%.
 */
package com.drametra.archery.battle.buff;

public class DoubleArmorByHp extends Buff {
	
	private float percent = 0;

	public DoubleArmorByHp(float hpPercent) {
		percent = hpPercent;
	}

	@Override
	public void onHpChanged() {

		if (to.realHP / to.maxHP < percent) {
			to.extraArmorByHp = 1;
		} else {
			to.extraArmorByHp = 0;
		}
	}
}
