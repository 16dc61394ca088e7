/*
 * Deals one skill hit: target armor becomes a damage reduction, the damage-type ratio against its
 * armor type is scaled by 2.1, a crit ratio is added, and BattleMath combines them; the result
 * goes to onSkillAttack, then onHit.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class AlwaleadSkill extends Skill{

	public AlwaleadSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*2.1f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
	}

	
}
