package com.drametra.archery.battle.buff;

/**
 * 中毒
 *
 */
public class PoisonBuff extends Buff {
	private float poison = 0;
	private int count = 3;

	public PoisonBuff(float poison) {
		this.poison = poison;
	}

	@Override
	public void onRoundEnd() {
		count--;
		// Lowers HP to a share of total HP each round, e.g. poison 100 leaves 70%; it lasts 3 rounds.
		float hp = to.totalHP * (1 - 0.3f * poison / 100);
		if (hp <= 0) {
			// Poison never kills; it leaves at least 1 HP.
			hp = 1;
		}
		if (hp < to.realHP) {
			to.realHP = hp;
		}
		if (count == 0) {
			remove();
		}
	}

}
