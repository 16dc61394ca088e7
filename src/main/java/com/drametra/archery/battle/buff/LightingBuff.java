/*
 * Sets the bearer's realSpeed to 0 on start and restores the saved value on end. It ends once
 * frame deltas use up 0.01 × lighting, so 50 gives 0.5.
 */
package com.drametra.archery.battle.buff;

/**
 * 停顿
 */
public class LightingBuff extends Buff {

	private float time = 0f;
	private float oldSpeed = 0f;

	public LightingBuff(int lighting) {
		time = 0.01f * lighting;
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
		oldSpeed = to.realSpeed;
		to.realSpeed = 0;
	}

	@Override
	public void onEnd() {
		super.onEnd();
		to.realSpeed = oldSpeed;
	}

}
