package com.drametra.archery.common;

/**
 * 关卡信息
 */
public class LevelData {
	/**
	 * 位置
	 */
	public int position;

	/**
	 * 宝箱等级
	 */
	public int chestLevel;
	/**
	 * 宝箱品质
	 */
	public int chestQuality;
	/**
	 * 人机数据
	 */
	public EnemyData[] enemys = new EnemyData[3];
	/**
	 * 电脑AI
	 */
	public float aiLevel;
}
