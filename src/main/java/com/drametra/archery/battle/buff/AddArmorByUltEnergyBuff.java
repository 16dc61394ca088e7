/*
 * Recomputes the bearer's extra armor from its ult energy on every energy change, for example 50
 * energy at 0.01 gives 0.5.
 */
package com.drametra.archery.battle.buff;

public class AddArmorByUltEnergyBuff extends Buff {
	
	private float percent;
	
	public AddArmorByUltEnergyBuff(float percent) {
		this.percent = percent;
	}
	
	@Override
	public void onUltEnergyChange() {
		super.onUltEnergyChange();
		to.extraArmorByUltEnergy = to.ultEnergy * percent;
	}
	
}
