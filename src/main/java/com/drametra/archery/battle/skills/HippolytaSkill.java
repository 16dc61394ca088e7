/*
 * Skill hit with no extra multiplier on the damage-type ratio; unlike the sibling skills it passes
 * true both to calcCriticalHitRatio and as the second argument of onHit.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class HippolytaSkill extends Skill{

	public HippolytaSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType);
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,true);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, true,realdmg,false);
	}

	
}
