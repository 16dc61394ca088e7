/*
 * Skill hit with no extra multiplier on the damage-type ratio, followed by emptying the target's
 * ult energy.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class NijiaSkill extends Skill{

	public NijiaSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType);
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
		//清空目标的大招能量
		target.ultEnergy = 0;
		// The direct field write is followed by onUltEnergyChange and a refresh of the target's
		// player agent UI; any other path that clears energy should make the same calls.
		target.onUltEnergyChange();
		target.getPlayerAgent().updateUI();
	}

	
}
