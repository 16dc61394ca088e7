/*
 * Skill hit whose damage-type ratio is scaled by 3.4; armor reduction, type ratio, crit ratio and
 * owner damage are combined by BattleMath, reported to the owner, then applied to the target.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class MerlinSkill extends Skill{

	public MerlinSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*3.4f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
	}

	
}
