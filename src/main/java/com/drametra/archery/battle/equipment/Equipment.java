/*
 * Models one piece of gear: set, slot type, level, quality, one main attribute and a list of
 * secondary attributes, and applies their effects to a BattleAgent. Instances are filled by
 * parseFromString from a dot-separated record and written back by serializeToString in the same
 * field order, so the two must change together. updateWithLevel recomputes attribute values from
 * the level table reached through GM, while two- and four-piece set bonuses are looked up through
 * SV by equipSetId. Most methods dereference equipMainAttr, so it must be set, as parseFromString
 * does, before they are called.
 */
package com.drametra.archery.battle.equipment;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;

import java.util.ArrayList;
import java.util.List;

public class Equipment {

	public final static int ALL = 0;
	
	public final static int Sphere = 1;
	public final static int Head = 2;
	public final static int Body = 3;
	public final static int Hand = 4;
	public final static int Foot = 5;
	public final static int Ornament = 6;
	
	//品质：
	//0 普通
	//1 稀有
	//2 史诗
	//4 传说
	public final static int Common = 0;
	public final static int Rare = 1;
	public final static int Epic = 2;
	/**
	 * Quality values skip 3; since parseFromString reads one secondary attribute per quality
	 * point, a Legendary item carries four secondary attributes, Epic two, Rare one and Common
	 * none.
	 */
	public final static int Legendary = 4;
	
	public int equipLevel;	//装备等级
	public int equipType;	//装备类型 
	public int equipQuality;	//装备品质
	public int equipSetId;	//装备集ID
	
	public EquipAttr equipMainAttr;	//主属性
	public List<EquipAttr> equipAttrs;	//附带属性
	
	public boolean enableSetEffect = false;	//是否激活集合效果
	
	public Equipment(){
		equipAttrs = new ArrayList<EquipAttr>();
	}
	
	public void addEquipAttr(EquipAttr attr){
		equipAttrs.add(attr);
	}
	
	/**
	 * Applies the main attribute first, then each secondary attribute in list order; a null
	 * equipMainAttr throws NullPointerException here.
	 */
	public void calcEffect(BattleAgent agent){
		equipMainAttr.calcEffect(agent);
		for(int i=0;i<equipAttrs.size();++i){
			equipAttrs.get(i).calcEffect(agent);
		}
	}
	
	/**
	 * Looks up the two-piece bonus for this item's equipSetId through SV and applies it to the
	 * agent.
	 */
	public void calcSetEffect2(BattleAgent agent){
		EquipSetEffect2 setEffect2 = SV.getEquipSetEffect2BySetId(equipSetId);
		setEffect2.calcEffect(agent);
	}
	
	public void calcSetEffect4(BattleAgent agent){
		EquipSetEffect4 setEffect4 = SV.getEquipSetEffect4BySetId(equipSetId);
		setEffect4.calcEffect(agent);
	}
	
	public String getTypeStr(){
		return this.type2str(equipType);
	}

	/**
	 * Unlisted type values, including ALL, map to an empty string instead of failing.
	 */
	private String type2str(int type){
		String rs = "";
		switch(type){
		case Sphere:
			rs = "SPHERE";
			break;
		case Head:
			rs = "HEAD";
			break;
		case Body:
			rs = "BODY";
			break;
		case Hand:
			rs = "HAND";
			break;
		case Foot:
			rs = "FOOT";
			break;
		case Ornament:
			rs = "ORNAMENT";
			break;
		}
		return rs;
	}
	
	/**
	 * Quality 3 or any other unlisted value maps to an empty string.
	 */
	private String quality2str(int quality){
		String rs = "";
		switch(quality){
		case Common:
			rs = "普通";
			break;
		case Rare:
			rs = "稀有";
			break;
		case Epic:
			rs = "史诗";
			break;
		case Legendary:
			rs = "传说";
			break;
		}		
		return rs;
	}	
	
	public String getEquipName(){
		// For example, set 3 with type Head gives "set3_2".
		String rs = "set"+String.valueOf(equipSetId)+"_"+String.valueOf(this.equipType);
		return rs;
	}
	
	public String toString(){
		String rs = "=======================================\n";
		rs += "装备：set"+this.equipSetId+"\n";
		rs += "等级:"+this.equipLevel+"级\n";
		rs += "类型:"+this.type2str(equipType)+"\n";
		rs += "品质:"+this.quality2str(equipQuality)+"\n";
		rs += "主属性:"+"\n";
		rs += this.equipMainAttr.getDescription()+"\n";
		rs += "副属性:"+"\n";
		for(int i=0;i<equipAttrs.size();++i){
			rs += this.equipAttrs.get(i).getDescription()+"\n";
		}
		rs += "套装属性:"+"\n";
		rs += SV.getEquipSetEffect2BySetId(this.equipSetId).getDescription()+"(两件套)"+"\n";
		rs += SV.getEquipSetEffect4BySetId(this.equipSetId).getDescription()+"(四件套)"+"\n";
		rs += "==========================================\n";
		return rs;
	}
	
	
	//格式：集ID.类型.等级.品质.主属性.副属性...（副属性数目等于品质值）
	public void parseFromString(String data){
		// split takes a regex, so the dot is escaped; e.g. "7.2.10.1.a.b" yields set 7, type Head,
		// level 10, quality Rare, main attribute "a" and one secondary "b". Attribute strings must
		// not contain dots themselves.
		String[] tmp = data.split("\\.");
		equipSetId = Integer.parseInt(tmp[0]);
		equipType = Integer.parseInt(tmp[1]);
		equipLevel = Integer.parseInt(tmp[2]);
		equipQuality = Integer.parseInt(tmp[3]);
		
		equipMainAttr = new EquipAttr();
		equipMainAttr.parseFromString(tmp[4]);
		// Reads exactly equipQuality secondary fields from index 5 and appends them to the
		// existing list, so the record needs 5 + quality fields and a freshly constructed instance
		// is expected.
		for(int i=0;i<equipQuality;++i){
			EquipAttr  equipAttr = new EquipAttr();
			equipAttr.parseFromString(tmp[i+5]);
			equipAttrs.add(equipAttr);
		}
	}
	
	public String serializeToString(){
		String tmp = "";
		for(int i=0;i<equipAttrs.size();++i){
			tmp += "."+equipAttrs.get(i).serializeToString();
		}
		// Field order matches parseFromString; the secondary count comes from the list size, so
		// the string parses back only while that size equals equipQuality.
		return equipSetId+"."+equipType+"."+equipLevel+"."+equipQuality+"."+equipMainAttr.serializeToString()+tmp;
	}
	
	public int getPrice(){
		int rs = 0;
		// Common to Legendary price at 50, 250, 500 and 1000; any other quality value prices at 0.
		switch(this.equipQuality){
		case 0: rs = 50;
			break;
		case 1: rs = 250;
			break;
		case 2:	rs = 500;
			break;
		case 4:	rs = 1000;
			break;
		}		
		return rs;
	}
	
	/**
	 * 根据级别初始化装备属性值
	 * @param level
	 */
	public void updateWithLevel(int level){
		this.equipLevel = level;
		// The main attribute takes the full table value truncated to int, each secondary a quarter
		// of it; e.g. a table value of 90 gives 90 for the main attribute and 22 for a secondary.
		equipMainAttr.equipAttrValue = (int)getAttrValueByLevel(equipMainAttr.equipAttrType,level);
		for(int i=0;i<equipAttrs.size();++i){
			equipAttrs.get(i).equipAttrValue = (int)(getAttrValueByLevel(equipAttrs.get(i).equipAttrType,level)*0.25f);
		}
	}
	
	public float getAttrValueByLevel(int type,int level){
		float rs = 0;
		// Attribute type codes 0 to 7 select a column of the level table from GM; any other code
		// yields 0.
		switch(type){
		case 0:
			rs = GM.instance().getCsv2EquipProp().getHpValueByLevel(level);
			break;
		case 1:
			rs = GM.instance().getCsv2EquipProp().getHpPercentByLevel(level);
			break;
		case 2:
			rs = GM.instance().getCsv2EquipProp().getDemageValueByLevel(level);
			break;	
		case 3:
			rs = GM.instance().getCsv2EquipProp().getDemagePercentByLevel(level);
			break;
		case 4:
			rs = GM.instance().getCsv2EquipProp().getArmorValueByLevel(level);
			break;
		case 5:
			rs = GM.instance().getCsv2EquipProp().getArmorPercentByLevel(level);
			break;
		case 6:
			rs = GM.instance().getCsv2EquipProp().getSpeedValueByLevel(level);
			break;
		case 7:
			rs = GM.instance().getCsv2EquipProp().getCriticalHitDemageByLevel(level);
			break;
		}		
		return rs;
	}
	
	
}
