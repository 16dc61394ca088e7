/*
 * At each action start, adds points to the bearer's ult energy through addUltEnergy, then
 * refreshes its player's UI.
 */
package com.drametra.archery.battle.buff;

/**
 * 回能
 */
public class ResumeUltEnergyByRoundBuff extends Buff {

	private float points;

	public ResumeUltEnergyByRoundBuff(float points) {
		this.points = points;
	}

	@Override
	public void onActionStart() {
		super.onActionStart();
		to.addUltEnergy(points);
		to.getPlayerAgent().updateUI();
	}

}
