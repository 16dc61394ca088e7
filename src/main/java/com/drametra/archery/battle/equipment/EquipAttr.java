/*
 * Holds one equipment bonus as a type code plus an integer value, stores it as text, applies it to
 * a BattleAgent and renders a short label. serializeToString and parseFromString form a
 * "type|value" round trip. calcEffect adds the value to one of the agent's total stats, either
 * directly or as a percentage of the matching base stat. getDescription relies on type2str writing
 * the shared suffix field before the suffix is read.
 */
package com.drametra.archery.battle.equipment;

import com.drametra.archery.battle.BattleAgent;

public class EquipAttr {
	
	public static final int Add_HP_Value = 0;            
	public static final int Add_HP_Percent = 1;          
	public static final int Add_Demage_Value = 2;        
	public static final int Add_Demage_Percent = 3;      
	public static final int Add_Armor_Value = 4;         
	public static final int Add_Armor_Percent = 5;       
	public static final int Add_Speed_Value = 6;         
	public static final int Add_Critical_Hit_Demage = 7; 
	
	/**
	 * Count of the type codes 0 to 7 above, one past the largest.
	 */
	public static final int MAX_ATTR_TYPES = 8;
	
    public int equipAttrType;		// 装备属性类型
    public int equipAttrValue;		// 装备属性值
    
    private String suffix = "";
    
    /**
     * 装备属性转换为字符串
     * @return 返回String类型：类型|值
     */
    public String serializeToString() {
    	String tmp = equipAttrType + "|" + equipAttrValue;
    	return tmp;
    }
    
    /**
     * 从字符串中解析装备属性
     * @param data String类型数据：类型|值
     */
    public void parseFromString(String data) {
    	// The pipe is a regex metacharacter, so it is wrapped in a character class; a bare "|"
    	// would split between every character. Input lacking a second part throws
    	// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
    	String[] tmp = data.split("[|]");
    	equipAttrType = Integer.parseInt(tmp[0]);
    	equipAttrValue = Integer.parseInt(tmp[1]);
    }
    
    /**
     * 给BattleAgent计算装备属性
     * @param owner 传入的BattleAgent
     */
    public void calcEffect(BattleAgent owner) {
    	
    	// Percent types scale the base stat, not the total, so several percent bonuses add up
    	// instead of compounding: baseHP 1000 with value 20 adds 1000*20*0.01 = 200. Unknown codes
    	// change nothing.
    	switch (equipAttrType) {
    	case Add_HP_Value:
    		owner.totalHP += equipAttrValue;
    		break;
    	case Add_HP_Percent:
    		owner.totalHP += owner.baseHP * equipAttrValue  * 0.01f;
    		break;
    	case Add_Demage_Value:
    		owner.totalDemage += equipAttrValue;
    		break;
    	case Add_Demage_Percent:
    		owner.totalDemage += owner.baseDemage * equipAttrValue  * 0.01f;
    		break;
    	case Add_Armor_Value:
    		owner.totalArmor += equipAttrValue;
    		break;
    	case Add_Armor_Percent:
    		owner.totalArmor += owner.baseArmor * equipAttrValue  * 0.01f;
    		break;
    	case Add_Speed_Value:
    		owner.totalSpeed += equipAttrValue;
    		break;
    	case Add_Critical_Hit_Demage:
    		owner.totalCriticalHitDemage += equipAttrValue;
    		break;
    	}
    }
    
    public String getSuffix() {
    	String rs = "";
    	
    	switch (equipAttrType) {
    	case Add_HP_Value:
    		
    		break;
    	case Add_HP_Percent:
    		rs = "%";
    		break;
    	case Add_Demage_Value:
    		
    		break;
    	case Add_Demage_Percent:
    		rs = "%";
    		break;
    	case Add_Armor_Value:
    		
    		break;
    	case Add_Armor_Percent:
    		rs = "%";
    		break;
    	case Add_Speed_Value:
    		
    		break;
    	case Add_Critical_Hit_Demage:
    		rs = "%";
    		break;
    	}
    	
    	return rs;
    }
    
    private String type2str(int type) {
    	String rs = "";
    	// Reset first so that a flat-value bonus does not keep a "%" left over from an earlier
    	// call.
    	suffix = "";
		switch(type) {
    	case Add_HP_Value:
    		rs = "HP";
    		break;
    	case Add_HP_Percent:
    		rs = "HP";
    		suffix = "%";
    		break;
    	case Add_Demage_Value:
    		rs = "DMG";
    		break;
    	case Add_Demage_Percent:
    		rs = "DMG";
    		suffix = "%";
    		break;
    	case Add_Armor_Value:
    		rs = "ARM";
    		break;
    	case Add_Armor_Percent:
    		rs = "ARM";
    		suffix = "%";
    		break;
    	case Add_Speed_Value:
    		rs = "SPD";
    		break;
    	case Add_Critical_Hit_Demage:
    		rs = "CRD";
    		suffix = "%";
    		break;
    	}
		return rs;
    }
    
    public String getDescription() {
    	// Concatenation is evaluated left to right, so type2str sets suffix before it is appended;
    	// Add_HP_Percent with value 15 gives "HP+15%".
    	return type2str(equipAttrType) + "+" + equipAttrValue + suffix;
    }

}
