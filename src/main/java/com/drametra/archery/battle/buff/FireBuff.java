/*
 * On start, raises the bearer's realFireDemage to three times fire when that is higher, so fire 10
 * gives 30. A weaker burn never lowers it.
 */
package com.drametra.archery.battle.buff;

/**
 * 灼伤
 *
 */
public class FireBuff extends Buff {

	private float fire = 0;

	public FireBuff(float fire) {
		this.fire = fire;
	}

	@Override
	public void onStart() {
		float fireDemage = fire * 3f;
		if (fireDemage > to.realFireDemage) {
			to.realFireDemage = fireDemage;
		}
	}

}
