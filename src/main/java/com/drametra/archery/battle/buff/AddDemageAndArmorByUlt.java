/*
 * On cast, sets the bearer's ult damage and armor bonuses and blocks ult energy gain. Each round
 * end counts down, and at zero it clears both bonuses, re-allows energy, reverts a living bearer's
 * role and removes itself.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.entities.roles.FrankEnstein;

public class AddDemageAndArmorByUlt extends Buff {

	private int count = 0;
	private float extraDemageByUlt = 0;
	private float extraArmorByUlt = 0;

	public AddDemageAndArmorByUlt(int count, float extraDemageByUlt, float extraArmorByUlt) {
		this.count = count;
		this.extraDemageByUlt = extraDemageByUlt;
		this.extraArmorByUlt = extraArmorByUlt;
	}

	@Override
	public void cast(BattleAgent from, BattleAgent to) {
		super.cast(from, to);
		to.addDemageByUlt = this.extraDemageByUlt;
		to.addArmorByUlt = this.extraArmorByUlt;
		to.canAddUltEnergy = false;
	}

	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		count--;
		if (count == 0) {
			to.addDemageByUlt = 0;
			to.addArmorByUlt = 0;
			to.canAddUltEnergy = true;
			// The bearer's role must be a FrankEnstein here, or the cast throws.
			if(!to.isDead){
				((FrankEnstein)to.getPlayerAgent().getRoleRef()).changeToNormal();
			}
			remove();
		}
	}

}
