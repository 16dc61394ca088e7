/*
 * Recharges the bearer's canAvoidDie flag. Each round end with the flag false counts up, and after
 * round such rounds the flag is set true. Round ends with the flag true reset the count.
 */
package com.drametra.archery.battle.buff;

public class AvoidDieByRound5Buff extends Buff {
	
	private int count = 0;
	private int round;
	private float percent;

	public AvoidDieByRound5Buff(int round,float percent) {
		this.round = round;
		this.percent=percent;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		to.avoidDieResumeHp = this.percent;
	}
	
	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		if (to.canAvoidDie) {
			count = 0;
			
		} else {
			count++;
			if (count == round) {
				to.canAvoidDie = true;
			}
		}
	}
	
}
