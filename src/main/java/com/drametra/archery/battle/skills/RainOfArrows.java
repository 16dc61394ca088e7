/*
 * Skill hit with the damage-type ratio scaled by 3.0, plus a flat bonus based on the target's
 * maximum HP.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class RainOfArrows extends Skill{

	public RainOfArrows(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*3.0f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		//加上目标最大生命值20%的固定伤害
		realdmg += target.maxHP*0.2f;
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
	}
	
}
