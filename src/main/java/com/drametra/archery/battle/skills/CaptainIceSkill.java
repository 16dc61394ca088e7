/*
 * Skill hit with the damage-type ratio scaled by 2, computed from armor reduction, type ratio and
 * crit ratio, then a speed debuff.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.buff.SubSpeedBuff;
import com.drametra.archery.battle.utils.BattleMath;

public class CaptainIceSkill extends Skill{

	public CaptainIceSkill(){
		super();
	}
	
	@Override
	public void skillCast(BattleAgent owner,BattleAgent target) {
		float armor = target.getRealArmor();
		float reduction = BattleMath.calcDemageReductionByArmor(armor);
		float demageType = BattleMath.calcDemageRatio(owner.demageType, target.armorType)*2f;
		float cHitRatio = BattleMath.calcCriticalHitRatio(owner.realCriticalHitDemage,false);
		float realdmg = BattleMath.calcRealDemage(owner.realDemage,reduction,demageType,cHitRatio);
		owner.onSkillAttack(realdmg);
		target.onHit(owner, false,realdmg,false);
		//减速。。
		SubSpeedBuff buff = new SubSpeedBuff(2,0.5f);
		// The buff, built with 2 and 0.5, is cast by the owner on the target only after the hit is
		// applied, so it cannot change this hit's damage.
		buff.cast(owner, target);		
	}

	
}
