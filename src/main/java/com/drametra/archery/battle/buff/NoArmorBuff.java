/*
 * Sets the caster's enemyNoArmor flag, not the bearer's. The flag holds from start until the buff
 * removes itself after round round-ends, and removal clears it.
 */
package com.drametra.archery.battle.buff;

public class NoArmorBuff extends Buff {
	
	private int count = 0;

	public NoArmorBuff(int round) {
		this.count = round;
	}

	@Override
	public void onRoundEnd() {
		count--;
		if (count == 0) {
			remove();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		from.enemyNoArmor = true;
	}

	@Override
	public void onEnd() {
		super.onEnd();
		from.enemyNoArmor = false;
	}

}
