/*
 * Skill hit with the damage-type ratio scaled by 1.5, after which the target's action value is
 * zeroed through the duel referee reached from the target's player agent.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class KimGangSkill extends Skill{

	public KimGangSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*1.5f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
		//清空目标的行动值
		target.getPlayerAgent().getRoleRef().duelReferee.letPlayerActionZero(target.getPlayerAgent());
	}

	
}
