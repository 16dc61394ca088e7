package com.drametra.archery.battle.utils;

/**
 * 战斗数值计算工具类
 * 
 */
public class BattleMath {

	/**
	 * 属性克制伤害系数
	 */
	private static final float[][] demageRatios = { { 1.0f, 0.75f, 1.50f },
			{ 1.5f, 1.0f, 0.75f }, { 0.75f, 1.5f, 1.0f } };

	/**
	 * 计算属性克制伤害系数 0.75，1，1.5
	 * 
	 * @param demageType
	 *            攻击者的属性类型码
	 * @param armorType
	 *            被攻击者的属性类型码
	 * @return 伤害系数
	 */
	public static float calcDemageRatio(int demageType, int armorType) {
		// Both codes must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException. Row
		// is the attacker, column the defender, so (0,2) gives 1.5 while (2,0) gives 0.75.
		return demageRatios[demageType][armorType];
	}

	/**
	 * 获取展示时的属性克制类型
	 * 
	 * @return -1,0,1
	 */
	public static int getShowDemageType(int demageType, int armorType) {
		// Maps the table ratio to a display sign: 1.5 gives 1, 0.75 gives -1, and equal types give
		// 0.
		return demageRatios[demageType][armorType] > 1.0f ? 1 : demageRatios[demageType][armorType] < 1.0f ? -1 : 0;
	}

	/**
	 * 计算暴击时所造成的伤害数值放大系数
	 * 
	 * @param criticalHitDemage
	 *            暴击伤害
	 * @param isCriti
	 *            是否暴击
	 * @return 伤害倍率
	 */
	public static float calcCriticalHitRatio(float criticalHitDemage,
			boolean isCriti) {
		// Critical damage is given in percent, so 150 yields a 1.5 multiplier; a non-critical hit
		// always yields 1.0.
		return isCriti == false ? 1.0f : (criticalHitDemage / 100f);
	}

	/**
	 * 根据护甲计算伤害减免百分比
	 * 
	 * @param armorValue
	 *            护甲
	 */
	public static float calcDemageReductionByArmor(float armorValue) {
		// Reduction approaches but never reaches 1 for positive armor: 100 armor gives 0.5, 300
		// gives 0.75.
		return armorValue / (100.0f + armorValue);
	}

	/**
	 * 计算伤害公式
	 * 
	 * @param demage
	 *            原始伤害数值
	 * @param demageReduction
	 *            护甲减伤百分比
	 * @param demageRatio
	 *            属性克制攻击系数
	 * @param criticalHitRatio
	 *            暴击伤害系数
	 * @return 实际伤害数值
	 */
	public static float calcRealDemage(float demage, float demageReduction,
			float demageRatio, float criticalHitRatio) {
		// Example: 200 damage, 0.5 reduction, ratio 1.5 and crit 1.5 gives 0.5*200*1.5*1.5 = 225.
		return (1 - demageReduction) * demage * demageRatio * criticalHitRatio;
	}
}
