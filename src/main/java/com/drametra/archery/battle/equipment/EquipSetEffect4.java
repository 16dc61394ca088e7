/*
 * Applies one four-piece set effect to a BattleAgent and describes it in Chinese text. calcEffect
 * switches on the type code. Most cases build a buff object from the two float values, usually
 * scaled from percent to fraction by dividing by 100, and call its cast with null as the first
 * argument and the owner as the second. Two cases instead change the owner's totals directly.
 * getDescription maps the same code to a description string through type2str.
 */
package com.drametra.archery.battle.equipment;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.buff.AddAdditionalDemageByEnemyCurrentHp;
import com.drametra.archery.battle.buff.AddAdditionalDemageByEnemyMaxHpBuff;
import com.drametra.archery.battle.buff.AddArmorByAliveEnemyBuff;
import com.drametra.archery.battle.buff.AddArmorByUltEnergyBuff;
import com.drametra.archery.battle.buff.AddCriticalHitDemageByFullHpBuff;
import com.drametra.archery.battle.buff.AddDemageAndRemoveArmorBuff;
import com.drametra.archery.battle.buff.AddDemageByCriticalHitBuff;
import com.drametra.archery.battle.buff.AddDemageByEnemyHpBuff;
import com.drametra.archery.battle.buff.AddSpeedAndDemageByCriticalBuff;
import com.drametra.archery.battle.buff.AntiDemageToEnemyBuff;
import com.drametra.archery.battle.buff.AntiDemageToEnemyWhenDead;
import com.drametra.archery.battle.buff.AvoidDieByRound5Buff;
import com.drametra.archery.battle.buff.BlockDemageByPercentBuff;
import com.drametra.archery.battle.buff.DemageToHpBuff;
import com.drametra.archery.battle.buff.DoubleArmorByHp;
import com.drametra.archery.battle.buff.DoubleResumeUltEnergyByHpBuff;
import com.drametra.archery.battle.buff.HpToDemageBuff;
import com.drametra.archery.battle.buff.KillCanActionBuff;
import com.drametra.archery.battle.buff.MustCriticalHitByEnemyHpBuff;
import com.drametra.archery.battle.buff.PercentCanActionBuff;
import com.drametra.archery.battle.buff.RemoveDemageByPercentBuff;
import com.drametra.archery.battle.buff.ResumeAllHpByRoundBuff;
import com.drametra.archery.battle.buff.ResumeHpByRoundBuff;
import com.drametra.archery.battle.buff.ResumeHpByUltBuff;
import com.drametra.archery.battle.buff.ResumeUltEnergyByRoundBuff;
import com.drametra.archery.battle.buff.SubSpeedToWhoAttackMe;
import com.drametra.archery.utils.KCompare;

public class EquipSetEffect4 {
	
	/**
	 * Type codes 0 to 28, read by both calcEffect and type2str.
	 */
	public static final int Kill_Can_Action = 0;          
	public static final int Percent_Can_Action = 1;       
	public static final int Demage_To_Hp = 2;             
	public static final int Hp_To_Demage = 3;             
	public static final int Add_Demage_By_Enemy_Hp = 4;   
	public static final int Add_Armor_By_Ult_Energy = 5;  
	public static final int Add_Armor_By_Enemy_Num = 6;   
	public static final int Block_Demege_By_Percent = 7;  
	public static final int Remove_Demage_By_Percent = 8; 
	public static final int Anti_Demage_To_Enemy = 9;     
	public static final int Resume_Hp_By_Round = 10;      
	public static final int Resume_Ult_Energy_By_Round =11;
	public static final int Resume_All_Hp_By_Round =12;   
	public static final int Avoid_Die_By_Round_5 =13;     
	public static final int Resume_Hp_By_Ult =14;         
	public static final int Add_Additional_Demage_By_Enemy_Hp =15;
	public static final int Add_Additional_Demage_By_Enemy_Max_Hp =16;
	public static final int Add_Critical_Hit_Demage_By_Full_Hp =17;
	public static final int Add_Demage_By_Critical_Hit =18;
	public static final int Add_Demage_And_Remove_Armor =19;
	public static final int Double_Resume_Ult_Energy_By_Hp =20;
	public static final int Add_HP_By_Percent =21;             
	public static final int Anti_Demage_To_Enemy_When_Dead =22;
	public static final int Must_Critical_Hit_By_Enemy_Hp =23;
	public static final int Add_Speed_And_Demage_By_Critical =24;
	public static final int Sub_Speed_To_Who_Attack_Me =25;
	public static final int Double_Armor_By_Hp =26;
	public static final int Add_Demage_And_Remove_Hp =27;
	public static final int Add_Additional_Demage_By_Enemy_Current_Hp =28;
	
	/**
	 * Selects one of the codes 0 to 28; a code outside that range makes calcEffect do nothing and
	 * the description empty.
	 */
	public int SetEffectType;
	/**
	 * Figures as entered, where 30 means 30%; what each of the two values controls depends on the
	 * type.
	 */
	public float SetEffectValue1;
	public float SetEffectValue2;
	
	public boolean isUsed = false;
	
    public void calcEffect(BattleAgent owner) {
    	
    	// Each call builds a fresh buff, so calling calcEffect twice for one owner casts a second
    	// new buff, and the direct stat cases add twice.
    	switch (SetEffectType) {
    	case Kill_Can_Action:
    		new KillCanActionBuff().cast(null, owner);
    		break;
    	// Like most cases below, this divides value1 by 100 so the buff receives a fraction: 25
    	// becomes 0.25.
    	case Percent_Can_Action:
    		new PercentCanActionBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Demage_To_Hp:
    		new DemageToHpBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Hp_To_Demage:
    		// Passes a ratio, not a fraction: value1 10 with value2 5 gives 0.5. Float division
    		// never throws, so a value1 of 0 yields Infinity, or NaN when value2 is also 0.
    		new HpToDemageBuff(SetEffectValue2 / SetEffectValue1).cast(null, owner);
    		break;
    	case Add_Demage_By_Enemy_Hp:
    		// Same buff class as Add_Additional_Demage_By_Enemy_Hp; only the comparator differs,
    		// here true when v1 is below v2.
    		new AddDemageByEnemyHpBuff(SetEffectValue1 / 100f, SetEffectValue2 / 100f, new KCompare(){
				@Override
				public boolean isMeetCondition(float v1, float v2) {
					return v1 < v2;
				}}).cast(null, owner);
    		break;
    	case Add_Armor_By_Ult_Energy:
    		new AddArmorByUltEnergyBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Add_Armor_By_Enemy_Num:
    		new AddArmorByAliveEnemyBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Block_Demege_By_Percent:
    		new BlockDemageByPercentBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Remove_Demage_By_Percent:
    		new RemoveDemageByPercentBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Anti_Demage_To_Enemy:
    		new AntiDemageToEnemyBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Resume_Hp_By_Round:
    		new ResumeHpByRoundBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Resume_Ult_Energy_By_Round:
    		// Passes value1 without the division by 100, so 5 reaches the buff as 5.
    		new ResumeUltEnergyByRoundBuff(SetEffectValue1).cast(null, owner);
    		break;
    	case Resume_All_Hp_By_Round:
    		// Takes no value; as with Kill_Can_Action, both value fields are ignored.
    		new ResumeAllHpByRoundBuff().cast(null, owner);
    		break;
    	case Avoid_Die_By_Round_5:
    		// The round count 5 is fixed here; only the second argument comes from value1.
    		new AvoidDieByRound5Buff(5, SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Resume_Hp_By_Ult:
    		new ResumeHpByUltBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Add_Additional_Demage_By_Enemy_Hp:
    		// Reuses AddDemageByEnemyHpBuff with the comparison reversed, true when v1 exceeds v2.
    		new AddDemageByEnemyHpBuff(SetEffectValue1 / 100f, SetEffectValue2 / 100f, new KCompare(){
				@Override
				public boolean isMeetCondition(float v1, float v2) {
					return v1 > v2;
				}}).cast(null, owner);
    		break;
    	case Add_Additional_Demage_By_Enemy_Max_Hp:
    		new AddAdditionalDemageByEnemyMaxHpBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Add_Critical_Hit_Demage_By_Full_Hp:
    		new AddCriticalHitDemageByFullHpBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Add_Demage_By_Critical_Hit:
    		new AddDemageByCriticalHitBuff(SetEffectValue1 / 100f).cast(null, owner);
    		break;
    	case Add_Demage_And_Remove_Armor:
    		// Both values are scaled to fractions, so 30 and 15 become 0.3 and 0.15.
    		new AddDemageAndRemoveArmorBuff(SetEffectValue1 / 100f, SetEffectValue2 / 100f).cast(null, owner);
    		break;
    	case Double_Resume_Ult_Energy_By_Hp:
    		// The comparator is true when v1 is below v2, matching the Add_Demage_By_Enemy_Hp
    		// case.
    		new DoubleResumeUltEnergyByHpBuff(SetEffectValue1 / 100f, new KCompare(){
				@Override
				public boolean isMeetCondition(float v1, float v2) {
					return v1 < v2;
				}}).cast(null, owner);
    		break;
    	case Add_HP_By_Percent:
    		// Changes the total directly instead of casting a buff: baseHP 800 with value1 25 adds
    		// 800*0.25 = 200.
    		owner.totalHP += owner.baseHP * (SetEffectValue1 * 0.01f);
    		break;
    	case Anti_Demage_To_Enemy_When_Dead:
    		// From here on the same percent-to-fraction scaling is written as a multiply by 0.01f.
    		new AntiDemageToEnemyWhenDead(SetEffectValue1 * 0.01f).cast(null, owner);
    		break;
    	case Must_Critical_Hit_By_Enemy_Hp:
    		new MustCriticalHitByEnemyHpBuff(SetEffectValue1 * 0.01f).cast(null, owner);
    		break;
    	case Add_Speed_And_Demage_By_Critical:
    		new AddSpeedAndDemageByCriticalBuff(SetEffectValue1 * 0.01f, SetEffectValue2 * 0.01f).cast(null, owner);
    		break;
    	case Sub_Speed_To_Who_Attack_Me:
    		new SubSpeedToWhoAttackMe(SetEffectValue1 * 0.01f).cast(null, owner);
    		break;
    	case Double_Armor_By_Hp:
    		new DoubleArmorByHp(SetEffectValue1 * 0.01f).cast(null, owner);
    		break;	
    	case Add_Demage_And_Remove_Hp:
    		// Raises damage and lowers HP in one step, both from base stats: baseDemage 100 with
    		// value1 30 adds 30, and baseHP 1000 with value2 15 removes 150.
    		owner.totalDemage += owner.baseDemage * SetEffectValue1 * 0.01f;
    		// 0.01 is a double, so this product is a double; the compound assignment converts it
    		// back to the field's type.
    		owner.totalHP -= owner.baseHP * SetEffectValue2 * 0.01;
    		break;
    	case Add_Additional_Demage_By_Enemy_Current_Hp:
    		new AddAdditionalDemageByEnemyCurrentHp(SetEffectValue1 * 0.01f).cast(null, owner);
    		break;
    	}
    }
    
    private String type2str(int type) {
    	String rs = "";
    	
		// Floats print with a decimal part, so value1 10 appears as "10.0". Codes without a case
		// here give an empty string.
		switch(type) {
		case Kill_Can_Action:
			rs = "杀死敌人后可以再行动一次";
    		break;
		case Percent_Can_Action:
			rs = "行动结束后有" + SetEffectValue1 + "%的几率再行动一次";
    		break;
		case Demage_To_Hp:
			rs = "造成实际伤害的" + SetEffectValue1 + "%转化为自身生命值";
    		break;
		case Hp_To_Demage:
			// Value1 is the HP step and value2 the damage gain, matching the ratio value2/value1
			// that calcEffect passes.
			rs = "每损失" + SetEffectValue1 + "%的生命值，增加" + SetEffectValue2 + "%的伤害值";
    		break;
		case Add_Demage_By_Enemy_Hp:
			rs = "对于生命值低于" + SetEffectValue1 + "%的单位造成" + SetEffectValue2 + "%的伤害";
    		break;
		case Add_Armor_By_Ult_Energy:
			rs = "每拥有一点能量值护甲增加" + SetEffectValue1 + "%";
    		break;
		case Add_Armor_By_Enemy_Num:
			rs = "每存活一个敌人，护甲增加" + SetEffectValue1 + "%";
    		break;
		case Block_Demege_By_Percent:
			rs = SetEffectValue1 + "%概率格挡一次攻击";
    		break;
		case Remove_Demage_By_Percent:
			rs = "受到的伤害降低" + SetEffectValue1 + "%";
    		break;
		case Anti_Demage_To_Enemy:
			rs = "受到伤害时反弹" + SetEffectValue1 + "%所受到的实际伤害作为真实伤害";
    		break;
		case Resume_Hp_By_Round:
			rs = "每回合回复" + SetEffectValue1 + "%的生命值";
    		break;
		case Resume_Ult_Energy_By_Round:
			rs = "每回合回复" + SetEffectValue1 + "点能量";
    		break;
		// This text and several below embed fixed figures, so they do not change with the
		// configured values.
		case Resume_All_Hp_By_Round:
			rs = "全队每回合回复5%的生命值";
    		break;
		case Avoid_Die_By_Round_5:
			rs = "每5回合抵挡一次致命伤害并回复30%的生命值";
    		break;
		case Resume_Hp_By_Ult:
			rs = "使用技能时回复30%生命值";
    		break;
		case Add_Additional_Demage_By_Enemy_Max_Hp:
			rs = "每次攻击额外造成对方最大生命值" + SetEffectValue1 + "%的伤害";
    		break;
		case Add_Critical_Hit_Demage_By_Full_Hp:
			rs = "攻击满血敌人暴击伤害+150%";
    		break;
		case Add_Demage_By_Critical_Hit:
			rs = "暴击后攻击力增加" + SetEffectValue1 + "%，可叠加5层，直到未暴击";
    		break;
		case Add_Demage_And_Remove_Armor:
			rs = "攻击增加30%，护甲降低15%";
    		break;
		case Double_Resume_Ult_Energy_By_Hp:
			rs = "生命值小于" + SetEffectValue1 + "%时，充能翻倍";
    		break;
		case Add_HP_By_Percent:
			rs = "增加生命值" + SetEffectValue1 + "%";
    		break;
		case Anti_Demage_To_Enemy_When_Dead:
			rs = "死亡反伤" + SetEffectValue1 + "%";
    		break;
		case Must_Critical_Hit_By_Enemy_Hp:
			rs = "敌人血量低于" + SetEffectValue1 + "%必暴击";
    		break;
		case Add_Speed_And_Demage_By_Critical:
			rs = "暴击加速" + SetEffectValue1 + "%加攻击" + SetEffectValue2 + "%";
    		break;
		case Sub_Speed_To_Who_Attack_Me:
			rs = "攻击该角色的人速度降低" + SetEffectValue1 + "%, 持续一回合";
    		break;
		case Double_Armor_By_Hp:
			rs = "血量低于" + SetEffectValue1 + "%, 护甲翻倍";
    		break;
		case Add_Demage_And_Remove_Hp:
			rs = "增加攻击" + SetEffectValue1 + "%, 血量减少" + SetEffectValue2 + "%";
    		break;
		case Add_Additional_Demage_By_Enemy_Current_Hp:
			rs = "增加敌人生命值" + SetEffectValue1 + "%的额外伤害";
    		break;
    	}
		return rs;
    }
    
    public String getDescription() {
    	return type2str(SetEffectType);
    }

}
