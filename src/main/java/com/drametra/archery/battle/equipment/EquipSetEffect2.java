/*
 * Applies a two-piece set bonus to a BattleAgent and describes it. The type code picks the stat:
 * calcEffect adds a percentage of the base damage, armor or HP to the matching total, or adds the
 * value straight to critical hit damage. getDescription builds matching English text from the same
 * code.
 */
package com.drametra.archery.battle.equipment;

import com.drametra.archery.battle.BattleAgent;

public class EquipSetEffect2 {
	
	public static final int Add_Demage_Percent = 0;         
	public static final int Add_Armor_Percent = 1;         
	public static final int Add_Hp_Percent = 2;       
	public static final int Add_Critical_Hit_Demage = 3; 
	
	public int SetEffectType;
	public int SetEffectValue;
	
    public void calcEffect(BattleAgent owner) {
    	
    	switch (SetEffectType) {
    	case Add_Demage_Percent:
    		// Example: baseDemage 200 with value 10 adds 200*0.1 = 20. Unknown codes fall through
    		// and change nothing.
    		owner.totalDemage += owner.baseDemage * (SetEffectValue * 0.01f);
    		break;
    	case Add_Armor_Percent:
    		owner.totalArmor += owner.baseArmor * (SetEffectValue * 0.01f);
    		break;
    	case Add_Hp_Percent:
    		owner.totalHP += owner.baseHP * (SetEffectValue * 0.01f);
    		break;
    	case Add_Critical_Hit_Demage:
    		owner.totalCriticalHitDemage += SetEffectValue;
    		break;
    	}
    }
    
    private String type2str(int type) {
    	String rs = "";
    	
		// Every case prints the value followed by a percent sign; unknown codes give an empty
		// string.
		switch(type) {
		case Add_Demage_Percent:
			rs = "Add demage " + SetEffectValue + "%";
    		break;
		case Add_Armor_Percent:
			rs = "Add armor " + SetEffectValue + "%";
    		break;
		case Add_Hp_Percent:
			rs = "Add hp " + SetEffectValue + "%";
    		break;
		case Add_Critical_Hit_Demage:
			rs = "Add critical hit demage " + SetEffectValue + "%";
    		break;
    	}
		return rs;
    }
    
    public String getDescription() {
    	return type2str(SetEffectType);
    }

}
