/*
 * Represents a chest whose state (opening flag, level, quality, lock flag and type) round-trips
 * through a colon-separated string, and whose contents getGoods produces as four Goods entries.
 * For NORMAL chests the chest quality decides whether the first entry gets a fixed quality and
 * which arguments SV.randomQuality receives for the rest. The three guide types give each entry a
 * fixed setId, type and quality instead. Every entry's level comes from randomLevel, which
 * scatters around chestLevel and clamps the result to 1..105.
 */
package com.drametra.archery.chest;

import com.drametra.archery.utils.SV;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝箱
 */
public class Chest {
	/**
	 * 箱子类型
	 */
	/**
	 * 普通宝箱
	 */
	public static final int NORMAL = 0;
	/**
	 * 引导宝箱1
	 */
	public static final int GUIDE_CHEST_1 = 1;
	/**
	 * 引导宝箱2
	 */
	public static final int GUIDE_CHEST_2 = 2;

	/**
	 * 引导宝箱3
	 */
	public static final int GUIDE_CHEST_3 = 3;

	/**
	 * 是否正在打开
	 */
	private boolean isOpening = false;

	/**
	 * 当前装备物品的等级
	 */
	private int chestLevel;

	/**
	 * 装备物品的品质 0,1,2,3,4
	 */
	private int quality;

	/**
	 * 箱子是否锁着
	 */
	private boolean locked;

	/**
	 * 箱子的类型 0 普通箱子 1-3 新手引导箱子
	 */
	private int chestType;

	/**
	 * 序列化宝箱信息
	 */
	public String serializeToString() {
		// The field order must match the indexes parseFromString reads back; for example, an
		// unopened, unlocked, level-12 normal chest of quality 2 gives "false:12:2:false:0".
		String rs = isOpening + ":" + chestLevel + ":" + quality + ":"
				+ locked + ":" + chestType;
		return rs;
	}

	/**
	 * 解析宝箱信息
	 * 
	 * @param str
	 */
	public void parseFromString(String str) {
		String[] tmps = str.split(":");
		// Input that does not split into exactly five parts is ignored, leaving the state
		// unchanged. With five parts, a non-numeric level, quality or type makes Integer.parseInt
		// throw NumberFormatException, and fields assigned before it keep their new values.
		if (tmps.length == 5) {
			// Boolean.parseBoolean reads anything other than a case-insensitive "true" as false.
			isOpening = Boolean.parseBoolean(tmps[0]);
			chestLevel = Integer.parseInt(tmps[1]);
			quality = Integer.parseInt(tmps[2]);
			locked = Boolean.parseBoolean(tmps[3]);
			chestType = Integer.parseInt(tmps[4]);
		}
	}

	/**
	 * 获取打开状态
	 */
	public boolean isOpening() {
		return isOpening;
	}

	/**
	 * 设置打开状态
	 * 
	 * @param isOpening
	 */
	public void setOpening(boolean isOpening) {
		this.isOpening = isOpening;
	}

	/**
	 * 获取宝箱的等级
	 */
	public int getChestLevel() {
		return chestLevel;
	}

	/**
	 * 是否锁住了
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * 锁住或者打开宝箱
	 * 
	 * @param locked
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * 设置宝箱等级
	 * 
	 * @param chestLevel
	 */
	public void setChestLevel(int chestLevel) {
		this.chestLevel = chestLevel;
	}

	/**
	 * 获取装备品质
	 */
	public int getQuality() {
		return quality;
	}

	/**
	 * 设置品质
	 * 
	 * @param quality
	 */
	public void setQuality(int quality) {
		this.quality = quality;
	}

	/**
	 * 获取宝箱类型
	 */
	public int getChestType() {
		return chestType;
	}

	/**
	 * 设置宝箱类型
	 * 
	 * @param chestType
	 */
	public void setChestType(int chestType) {
		this.chestType = chestType;
	}

	/**
	 * 随机生成4个装备
	 */
	public List<Goods> getGoods() {
		// Entries start with the Goods defaults (random true, level and quality 0) and keep them
		// unless a branch below overwrites them; entries that stay random get their set and type
		// rolled later in Goods.toEquipment.
		List<Goods> goodsList = new ArrayList<Goods>();
		int i;
		for (i = 0; i < 4; i++) {
			goodsList.add(new Goods());
		}
		if (chestType == NORMAL) {
			// Quality 0 rolls all four entries, while qualities 1, 2 and 4 pin the first entry to
			// that exact quality and roll the other three; quality 2 and 4 pass larger arguments
			// to SV.randomQuality than quality 0 and 1.
			switch (quality) {
			case 0:
				for (i = 0; i < 4; i++) {
					goodsList.get(i).level = randomLevel();
					goodsList.get(i).quality = SV.randomQuality(0.2f, 0.05f, 0.01f);
				}
				break;
			case 1:
				goodsList.get(0).level = randomLevel();
				goodsList.get(0).quality = 1;
				for (i = 1; i < 4; i++) {
					goodsList.get(i).level = randomLevel();
					goodsList.get(i).quality = SV.randomQuality(0.2f, 0.05f, 0.01f);
				}
				break;
			case 2:
				goodsList.get(0).level = randomLevel();
				goodsList.get(0).quality = 2;
				for (i = 1; i < 4; i++) {
					goodsList.get(i).level = randomLevel();
					goodsList.get(i).quality = SV.randomQuality(0.2f, 0.05f, 0.05f);
				}
				break;
			case 4:
				goodsList.get(0).level = randomLevel();
				goodsList.get(0).quality = 4;
				for (i = 1; i < 4; i++) {
					goodsList.get(i).level = randomLevel();
					goodsList.get(i).quality = SV.randomQuality(0.3f, 0.25f, 0.1f);
				}
				break;

			default:
				break;
			}
		} else if (chestType == GUIDE_CHEST_1) {
			// Guide chests clear random so that Goods.toEquipment keeps these fixed setId and type
			// values instead of rerolling them; only the level stays random.
			goodsList.get(0).random = false;
			goodsList.get(0).level = randomLevel();
			goodsList.get(0).quality = 4;
			goodsList.get(0).setId = 13;
			goodsList.get(0).type = 1;

			goodsList.get(1).random = false;
			goodsList.get(1).level = randomLevel();
			goodsList.get(1).quality = 1;
			goodsList.get(1).setId = 11;
			goodsList.get(1).type = 5;

			goodsList.get(2).random = false;
			goodsList.get(2).level = randomLevel();
			goodsList.get(2).quality = 0;
			goodsList.get(2).setId = 9;
			goodsList.get(2).type = 1;

			goodsList.get(3).random = false;
			goodsList.get(3).level = randomLevel();
			goodsList.get(3).quality = 0;
			goodsList.get(3).setId = 6;
			goodsList.get(3).type = 5;

		} else if (chestType == GUIDE_CHEST_2) {
			goodsList.get(0).random = false;
			goodsList.get(0).level = randomLevel();
			goodsList.get(0).quality = 4;
			goodsList.get(0).setId = 2;
			goodsList.get(0).type = 6;

			goodsList.get(1).random = false;
			goodsList.get(1).level = randomLevel();
			goodsList.get(1).quality = 1;
			goodsList.get(1).setId = 3;
			goodsList.get(1).type = 3;

			goodsList.get(2).random = false;
			goodsList.get(2).level = randomLevel();
			goodsList.get(2).quality = 0;
			goodsList.get(2).setId = 15;
			goodsList.get(2).type = 5;

			goodsList.get(3).random = false;
			goodsList.get(3).level = randomLevel();
			goodsList.get(3).quality = 0;
			goodsList.get(3).setId = 9;
			goodsList.get(3).type = 4;
		} else if (chestType == GUIDE_CHEST_3) {
			goodsList.get(0).random = false;
			goodsList.get(0).level = randomLevel();
			goodsList.get(0).quality = 4;
			goodsList.get(0).setId = 3;
			goodsList.get(0).type = 5;

			goodsList.get(1).random = false;
			goodsList.get(1).level = randomLevel();
			goodsList.get(1).quality = 1;
			goodsList.get(1).setId = 9;
			goodsList.get(1).type = 2;

			goodsList.get(2).random = false;
			goodsList.get(2).level = randomLevel();
			goodsList.get(2).quality = 2;
			goodsList.get(2).setId = 13;
			goodsList.get(2).type = 2;

			goodsList.get(3).random = false;
			goodsList.get(3).level = randomLevel();
			goodsList.get(3).quality = 0;
			goodsList.get(3).setId = 13;
			goodsList.get(3).type = 1;
		}
		return goodsList;
	}

	// 在宝箱等级附近随机一个等级，限制在 1 到 105 之间
	public int randomLevel() {
		// Math.random()*10 - 4 lies in [-4, 6), and the int cast truncates toward zero, so
		// chestLevel 20 yields 16..25, while chestLevel 1 yields -3..6 before clamping.
		int level = (int) (chestLevel + Math.random() * 10 - 4);
		// Zero and negative levels become 1, so low-level chests put extra weight on level 1;
		// anything above 105 is capped at 105.
		if (level <= 0) {
			level = 1;
		} else if (level > 105) {
			level = 105;
		}
		return level;
	}

}
