package com.drametra.archery.utils;

import com.drametra.archery.battle.equipment.EquipSetEffect2;
import com.drametra.archery.battle.equipment.EquipSetEffect4;
import com.drametra.archery.managers.AM;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.AttachmentLoader;

import java.util.Locale;

/**
 * Static switches, shared flags, lookup tables and small helpers used across the game.
 */
public class SV {

	public static boolean SHOW_ROLE_DEBUG = false;
	public static boolean SHOW_SKELETON_DEBUG = false;
	public static boolean SHOW_BOX2D_DEBUG = false;
	public static boolean SHOW_DATA_DEBUG = false;
	public static boolean SHOW_DEBUG_INFO = false;
	public static boolean SHOW_GUIDE_DEBUG = false;
	public static boolean SHOW_REFEREE_DEBUG = false;
	public static boolean LOAD_SOUND_EFFECT = true;
	/**
	 * When true, shop and sale goods are granted directly instead of being bought.
	 */
	public static boolean PURCHASE_DEBUG = false;

	public static boolean IS_GUIDING = false;
	public static boolean IS_GUIDING_EQUIPMENT = false;
	/**
	 * Set while a list is dragged, so the items under the finger ignore the click.
	 */
	public static boolean isPanning = false;
	/**
	 * Guided drag on the transporter: 0 free, 1 no drag, 2 right only, 3 left only.
	 */
	public static int GUIDE_OP = 0;

	public static float TIME_SCALE = 1f;
	public static float SOUND_EFFECT_SPEED = 1f;

	/**
	 * Region names of the damage types 0..2; "_s" is appended for the small version.
	 */
	public static final String[] ROLE_TYPE = {"role_type0", "role_type1", "role_type2"};
	/**
	 * Indexed by quality (0 common, 1 rare, 2 epic, 4 legendary); no quality 3 exists, so its
	 * entry is a chosen filler.
	 */
	public static final String[] QUALITY_TEXT = {"common", "rare", "epic", "unknown", "legendary"};
	/**
	 * Markup prefixes for equipment names by quality: white, blue, purple, orange as in Goods; the
	 * unused quality 3 is given white.
	 */
	public static final String[] QUALITY_COLOR = {"[WHITE]", "[K_BLUE]", "[PURPLE]", "[WHITE]", "[K_ORANGE]"};
	/**
	 * Hero names by role id 1..15 (index 0 unused): the game's texts where they name the hero,
	 * otherwise the role class name.
	 */
	public static final String[] ROLE_NAMES = {null, "Apollo", "KimGang", "Franken", "Newton", "Hippolyta",
			"Hanzo", "RedHood", "Captain Ice", "Maui", "Andrew", "Rosa", "Rainbow", "Merlin", "Alwalead", "MissBeard"};

	/**
	 * Two-piece bonus per set id 1..15: {type, percent}. Nothing in the code gives these values;
	 * they were chosen, and equipmentset.csv column 7 describes them.
	 */
	private static final int[][] SET_EFFECT2 = {
			{EquipSetEffect2.Add_Demage_Percent, 10},
			{EquipSetEffect2.Add_Armor_Percent, 10},
			{EquipSetEffect2.Add_Hp_Percent, 10},
			{EquipSetEffect2.Add_Critical_Hit_Demage, 20},
			{EquipSetEffect2.Add_Demage_Percent, 10},
			{EquipSetEffect2.Add_Armor_Percent, 10},
			{EquipSetEffect2.Add_Hp_Percent, 10},
			{EquipSetEffect2.Add_Critical_Hit_Demage, 20},
			{EquipSetEffect2.Add_Demage_Percent, 10},
			{EquipSetEffect2.Add_Armor_Percent, 10},
			{EquipSetEffect2.Add_Hp_Percent, 10},
			{EquipSetEffect2.Add_Critical_Hit_Demage, 20},
			{EquipSetEffect2.Add_Demage_Percent, 10},
			{EquipSetEffect2.Add_Armor_Percent, 10},
			{EquipSetEffect2.Add_Hp_Percent, 10},
	};
	/**
	 * Four-piece effect per set id 1..15: {type, value1, value2}. Chosen like SET_EFFECT2 (column
	 * 8 of equipmentset.csv); fixed-text types get the values their text states.
	 */
	private static final float[][] SET_EFFECT4 = {
			{EquipSetEffect4.Kill_Can_Action, 0, 0},
			{EquipSetEffect4.Demage_To_Hp, 20, 0},
			{EquipSetEffect4.Resume_Hp_By_Round, 5, 0},
			{EquipSetEffect4.Add_Demage_By_Critical_Hit, 10, 0},
			{EquipSetEffect4.Add_Demage_By_Enemy_Hp, 30, 50},
			{EquipSetEffect4.Block_Demege_By_Percent, 20, 0},
			{EquipSetEffect4.Remove_Demage_By_Percent, 15, 0},
			{EquipSetEffect4.Must_Critical_Hit_By_Enemy_Hp, 20, 0},
			{EquipSetEffect4.Percent_Can_Action, 20, 0},
			{EquipSetEffect4.Anti_Demage_To_Enemy, 20, 0},
			{EquipSetEffect4.Avoid_Die_By_Round_5, 30, 0},
			{EquipSetEffect4.Add_Speed_And_Demage_By_Critical, 10, 10},
			{EquipSetEffect4.Hp_To_Demage, 10, 5},
			{EquipSetEffect4.Double_Armor_By_Hp, 30, 0},
			{EquipSetEffect4.Resume_Ult_Energy_By_Round, 10, 0},
	};

	/**
	 * Reads path + ".skel" (binary) or path + ".json" with the given scale. With box2dAttachment
	 * the region attachments are Role.Box2dAttachment, for skeletons that get physics bodies.
	 */
	public static SkeletonData getSkeletonData(TextureAtlas atlas, boolean box2dAttachment, String path, boolean binary, float scale) {
		// Both readers scale the positions and sizes they read. The scale must be set before
		// readSkeletonData, because it only affects data read afterwards.
		AttachmentLoader loader = box2dAttachment ? AM.instance().createAtlasAttachmentLoader(atlas) : new AtlasAttachmentLoader(atlas);
		if (binary) {
			SkeletonBinary reader = new SkeletonBinary(loader);
			reader.setScale(scale);
			return reader.readSkeletonData(Gdx.files.internal(path + ".skel"));
		}
		SkeletonJson reader = new SkeletonJson(loader);
		reader.setScale(scale);
		return reader.readSkeletonData(Gdx.files.internal(path + ".json"));
	}

	/**
	 * Thousands separators, e.g. 10000 gives "10,000" and -1200 gives "-1,200".
	 */
	public static String formatString(int value) {
		// Locale.US fixes the separator to a comma, whatever the device locale is.
		return String.format(Locale.US, "%,d", value);
	}

	/**
	 * Rolls 4 (legendary), 2 (epic) or 1 (rare) with the given chances, otherwise 0 (common).
	 */
	public static int randomQuality(float rare, float epic, float legendary) {
		// The bands are cumulative, starting from legendary. With rare 0.3, epic 0.1 and legendary
		// 0.05: r < 0.05 gives 4, r < 0.15 gives 2, r < 0.45 gives 1, and anything else gives 0.
		// If the chances sum to 1 or more, common is never rolled.
		double r = Math.random();
		if (r < legendary) {
			return 4;
		} else if (r < legendary + epic) {
			return 2;
		} else if (r < legendary + epic + rare) {
			return 1;
		}
		return 0;
	}

	/**
	 * Seconds a locked chest of this quality takes to open. Chosen values (1 h, 3 h, 8 h, 12 h for
	 * legendary); the code only implies multi-hour timers.
	 */
	public static float getOpenLockCostTime(int quality) {
		// Every quality other than 0..2, including 3 and negative values, gets the 12 h time.
		switch (quality) {
		case 0:
			return 3600f;
		case 1:
			return 3 * 3600f;
		case 2:
			return 8 * 3600f;
		default:
			return 12 * 3600f;
		}
	}

	/**
	 * For example, set 3 with type 2 gives "set3_2".
	 */
	public static String getEquipSpriteName(int setId, int equipType) {
		return "set" + setId + "_" + equipType;
	}

	/**
	 * For example, quality 4 gives "equip_bg4".
	 */
	public static String getEquipBgSpriteName(int quality) {
		return "equip_bg" + quality;
	}

	/**
	 * setId must be 1..15, because row setId - 1 is read; 0 or 16 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static EquipSetEffect2 getEquipSetEffect2BySetId(int setId) {
		EquipSetEffect2 effect = new EquipSetEffect2();
		effect.SetEffectType = SET_EFFECT2[setId - 1][0];
		effect.SetEffectValue = SET_EFFECT2[setId - 1][1];
		return effect;
	}

	/**
	 * Same 1..15 range as above. The type is stored as a float and cast back to int, which is
	 * exact for small whole numbers.
	 */
	public static EquipSetEffect4 getEquipSetEffect4BySetId(int setId) {
		EquipSetEffect4 effect = new EquipSetEffect4();
		effect.SetEffectType = (int) SET_EFFECT4[setId - 1][0];
		effect.SetEffectValue1 = SET_EFFECT4[setId - 1][1];
		effect.SetEffectValue2 = SET_EFFECT4[setId - 1][2];
		return effect;
	}

	/**
	 * For example, role 7 gives "team_face7"; the battle and action names follow the same pattern.
	 */
	public static String getRoleTeamFaceNameByRoleId(int roleId) {
		return "team_face" + roleId;
	}

	public static String getRoleBattleFaceNameByRoleId(int roleId) {
		return "battle_face" + roleId;
	}

	public static String getRoleActionFaceNameByRoleId(int roleId) {
		return "action_face" + roleId;
	}

	/**
	 * Uniform role id 1..15.
	 */
	public static int getRandomRoleId() {
		// Math.random() is below 1, so the product stays below 15 and the result is 1..15, the ids
		// ROLE_NAMES covers.
		return (int) (Math.random() * 15) + 1;
	}
}
