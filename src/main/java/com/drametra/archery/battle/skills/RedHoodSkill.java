/*
 * Skill hit with the damage-type ratio scaled by 2.5, after which the owner heals by half the
 * damage dealt, capped at maxHP.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.utils.BattleMath;

public class RedHoodSkill extends Skill{

	public RedHoodSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*2.5f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
		//草药回血！
		owner.realHP += realdmg*0.5f;
		// E.g. an owner at 900 of 1000 HP dealing 300 heals 150, then is capped at 1000.
		if(owner.realHP>=owner.maxHP){
			owner.realHP = owner.maxHP;
		}
		// hpChange and the UI refresh run whether or not the cap applied.
		owner.hpChange();
		owner.getPlayerAgent().updateUI();
	}

	
}
