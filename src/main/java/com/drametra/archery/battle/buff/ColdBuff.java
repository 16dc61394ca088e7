/*
 * On start, may lower the bearer's realSpeed using a value derived from cold. The buff removes
 * itself once delayTime runs out over frame ends.
 */
package com.drametra.archery.battle.buff;

/**
 * 寒冷
 *
 */
public class ColdBuff extends Buff {
	
	private float cold = 0;
	private float time = 0;
	
	public ColdBuff(float delayTime, float cold) {
		this.time = delayTime;
		this.cold = cold;
	}
	
	@Override
	public void onFrameEnd(float delta) {
		time -= delta;
		if (time <= 0) {
			remove();
		}
	}
	
	@Override
	public void onStart() {
		// Cold 100 gives totalSpeed × 0.5; this step only ever lowers realSpeed.
		float speed = to.totalSpeed * (1 - 100 / (cold + 100));
		if (speed < to.realSpeed) {
			to.realSpeed = speed;
		}
	}
	
}
