/*
 * Skill hit with the damage-type ratio scaled by 3.6, the largest multiplier among these skills;
 * BattleMath combines armor reduction, type ratio and crit ratio, and the damage goes to the
 * owner's onSkillAttack, then the target's onHit.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

//newton的月半球。。
public class NewtonMoon extends Skill{

	public NewtonMoon(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*3.6f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
	}

	
}
