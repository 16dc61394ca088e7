/*
 * Holds one hero's id, ownership, level, experience and six equipment slots, converted to and from
 * one colon-separated string.
 */
package com.drametra.archery.common;

import com.drametra.archery.battle.equipment.Equipment;

public class HeroData {
	public int roleId;
	public Equipment[] equips = new Equipment[6];
	public boolean have;
	public int level;
	public int exp;
	
	/**
	 * Expects at least five ':' fields, the last being slot entries joined by '+', with "null" for
	 * an empty slot; equipment text must hold no ':' or '+'.
	 */
	public void parseFromString(String data) {
		String[] rs =  data.split(":");
		roleId =  Integer.parseInt(rs[0]);
		have = Boolean.parseBoolean(rs[1]);
		level = Integer.parseInt(rs[2]);
		exp = Integer.parseInt(rs[3]);
		
		String[] tmp = rs[4].split("[+]");
		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i].equals("null")) {
				equips[i] = null;
			} else {
				equips[i] = new Equipment();
				equips[i].parseFromString(tmp[i]);
			}
		}
	}

	/**
	 * Always writes all six slots, in the layout parseFromString reads.
	 */
	public String SerializeToString() {
		String tmp = "";
		for (int i = 0; i < 5; i++) {
			if (equips[i] == null) {
				tmp = tmp + "null+";
			} else {
				tmp = tmp + equips[i].serializeToString() + "+";
			}
		}
		if (equips[5] == null) {
			tmp = tmp + "null";
		} else {
			tmp = tmp + equips[5].serializeToString();
		}
		return roleId + ":" + have + ":" + level + ":" + exp + ":" + tmp;
	}
}
