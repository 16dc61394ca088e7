/*
 * Describes one chest item and turns it into an Equipment. toEquipment() first rolls the set id
 * and type for a random item, then the two-argument overload copies level and quality, chooses a
 * main attribute by type through the GM.instance().getCsv2EquipProp() lookups, and adds
 * quality-many extra attributes. genRandomEquipAttrByLevel draws each extra attribute with a type
 * not yet in the ignore list and gives it a quarter of the level-based value.
 */
package com.drametra.archery.chest;

import com.drametra.archery.battle.equipment.EquipAttr;
import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.managers.GM;

public class Goods {
	
	/**
	 * set的id 用来检索装备的基本属性
	 */
	public int setId ;

	/**
	 * 该物品是否是随机物品
	 */
	public boolean random = true;
	
	/**
	 * 装备等级
	 */
	public int level;

	/**
	 * 为品质记录随机属性数
	 */
	public int quality;
	
	/**
	 * Equipment 中type的值
	 */
	public int type ;
	
	/**
	 * 将物品转换为装备
	 */
	public Equipment toEquipment() {
		
		// random is never cleared here, so every call on a random item rolls a new setId (1..15)
		// and type (1..6) and overwrites the stored fields.
		if(random == true){
			setId = (int) (Math.random() * 15) +1;
			type = (int) (Math.random() * 6) + 1;
		}
		
		return toEquipment(type, setId);
	}

	/**
	 * 将物品转换为装备
	 * 
	 * @param type
	 * @param setid
	 */
	public Equipment toEquipment(int type, int setid) {
		Equipment rs = new Equipment();
		rs.equipSetId = setid;
		rs.equipType = type;
		rs.equipLevel = level;
		rs.equipQuality = quality;
		
		// Types 1, 2, 3 and 5 map to attribute types 2, 0, 4 and 6, each with a level-based value;
		// types 4 and 6 share the percentage pool below, and any other type leaves the main
		// attribute as constructed.
		rs.equipMainAttr = new EquipAttr();

		// Equipment 的type 用来区分装备类型
		switch (rs.equipType) {
		case 1:
			// 伤害
			rs.equipMainAttr.equipAttrType = 2;
			rs.equipMainAttr.equipAttrValue = GM.instance()
					.getCsv2EquipProp().getDemageValueByLevel(rs.equipLevel);
			break;
		case 2:
			// 生命
			rs.equipMainAttr.equipAttrType = 0;
			rs.equipMainAttr.equipAttrValue = GM.instance()
					.getCsv2EquipProp().getHpValueByLevel(rs.equipLevel);
			break;
		case 3:
			// 护甲
			rs.equipMainAttr.equipAttrType = 4;
			rs.equipMainAttr.equipAttrValue = GM.instance()
					.getCsv2EquipProp().getArmorValueByLevel(rs.equipLevel);
			break;
		case 5:
			// 速度
			rs.equipMainAttr.equipAttrType = 6;
			rs.equipMainAttr.equipAttrValue = GM.instance()
					.getCsv2EquipProp().getSpeedValueByLevel(rs.equipLevel);
			break;
		case 4:
		case 6:
			// 增加百分数属性
			float typeNum = 4.0f; // 类型为四个

			// Math.random() lies in [0,1), so each band (attribute types 7, 1, 5, 3) gets a
			// quarter of the range; for example, 0.6 lands in the third band and gives type 5.
			double value = Math.random();
			if (value <= 1.0f / typeNum) {
				// 暴击
				rs.equipMainAttr.equipAttrType = 7;
				rs.equipMainAttr.equipAttrValue = GM.instance()
						.getCsv2EquipProp().getCriticalHitDemageByLevel(rs.equipLevel);
			} else if (value <= 2.0f / typeNum) {
				rs.equipMainAttr.equipAttrType = 1;
				rs.equipMainAttr.equipAttrValue = GM.instance()
						.getCsv2EquipProp().getHpPercentByLevel(rs.equipLevel);
			} else if (value <= 3.0f / typeNum) {
				rs.equipMainAttr.equipAttrType = 5;
				rs.equipMainAttr.equipAttrValue = GM.instance()
						.getCsv2EquipProp().getArmorPercentByLevel(rs.equipLevel);
			} else {
				rs.equipMainAttr.equipAttrType = 3;
				rs.equipMainAttr.equipAttrValue = GM.instance()
						.getCsv2EquipProp().getDemagePercentByLevel(rs.equipLevel);
			}
			break;

		default:
			break;
		}

		// 增加其他属性
		EquipAttr tmpAttr;
		// Quality sets the count of extra attributes. Each round rebuilds ignore from the types
		// already in rs.equipAttrs, and ignore stays null while that list is empty.
		for (int i = 0; i < rs.equipQuality; i++) {

			int[] ignore = null;

			if (rs.equipAttrs.size() > 0) {
				ignore = new int[rs.equipAttrs.size()];

				for (int j = 0; j < rs.equipAttrs.size(); j++) {
					ignore[j] = rs.equipAttrs.get(j).equipAttrType;
				}
			}

			tmpAttr = genRandomEquipAttrByLevel(rs.equipLevel, ignore);
			rs.addEquipAttr(tmpAttr);
		}

		return rs;
	}

	// 根据等级生成随机比例的属性值
	public EquipAttr genRandomEquipAttrByLevel(int level, int[] ignore) {

		EquipAttr attr = new EquipAttr();

		if (ignore == null) {
			// With no ignore list, each of the eight types 0..7 is equally likely.
			attr.equipAttrType = (int) (Math.random() * 8);
		} else {
			// Redraws until the type is absent from ignore, so it only ends while at least one of
			// the eight types is not excluded.
			boolean flag = true;
			while (flag == true) {

				flag = false;

				attr.equipAttrType = (int) (Math.random() * 8);

				// 忽略
				for (int i = 0; i < ignore.length; i++) {
					if (ignore[i] == attr.equipAttrType) {
						flag = true;
						break;
					}
				}
			}
		}

		// Each value is a quarter of the level-based value, truncated; for example, 130 gives
		// (int) 32.5 = 32.
		switch (attr.equipAttrType) {
		case 2:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getDemageValueByLevel(level) * 0.25f);
			break;
		case 3:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getDemagePercentByLevel(level) * 0.25f);
			break;
		case 4:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getArmorValueByLevel(level) * 0.25f);
			break;
		case 5:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getArmorPercentByLevel(level) * 0.25f);
			break;
		case 0:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getHpValueByLevel(level) * 0.25f);
			break;
		case 1:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getHpPercentByLevel(level) * 0.25f);
			break;
		case 6:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getSpeedValueByLevel(level) * 0.25f);
			break;
		case 7:
			attr.equipAttrValue = (int) (GM.instance().getCsv2EquipProp()
					.getCriticalHitDemageByLevel(level) * 0.25f);
			break;
		}

		return attr;
	}
	
	@Override
	public String toString() {
		String tmpStr = "";
		// Only qualities 0, 1, 2 and 4 get a label; any other quality leaves the label empty.
		switch (quality) {
		case 0:
			tmpStr = "\u666e\u901a(\u767d)";
			break;
		case 1:
			tmpStr = "\u7a00\u6709(\u84dd)";
			break;
		case 2:
			tmpStr = "\u53f2\u8bd7(\u7d2b)";
			break;
		case 4:
			tmpStr = "\u4f20\u8bf4(\u6a59)";
			break;
		default:
			break;
		}
		return "\u7269\u54c1\u7b49\u7ea7\uff1a" + level + " \u7269\u54c1\u54c1\u8d28\uff1a" + tmpStr;
	}

}
