/*
 * Builds one RoleData per CSV row from a GBK-encoded file, keyed by the id in column 0, and
 * returns records by role id. After the header row, cells are read by fixed column index. Columns
 * 6–7, 21–22 and 26 are never read. Text cells use ":" to mark line breaks. The stat strings in
 * columns 30–34 are stored lowercased. I/O errors are printed and keep the rows loaded so far. A
 * cell that fails to parse as a number throws out of the constructor.
 */
package com.drametra.archery.utils;

import com.drametra.archery.battle.RoleData;
import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Csv2RoleData {
	private Map<Integer, RoleData> allRoleData = new HashMap<Integer, RoleData>();

	public Csv2RoleData(FileHandle handle) {

		try {
			CsvReader r = new CsvReader(handle.read(), ',',
					Charset.forName("GBK"));
			r.readHeaders();
			while (r.readRecord()) {
				RoleData tmp = new RoleData();
				tmp.id = Integer.parseInt(r.get(0));
				tmp.name = r.get(1);
				tmp.roleDescription = r.get(2);
				// Each ":" becomes a newline, so "a:b" is stored as two lines.
				tmp.roleIntroduce = r.get(3).replace(":", "\n"); 
				tmp.weapon = r.get(4);
				tmp.weaponDescription = r.get(5);
				
				tmp.hp = Float.parseFloat(r.get(8));
				tmp.hpDelta = Float.parseFloat(r.get(9));
				tmp.demage = Float.parseFloat(r.get(10));
				tmp.demageDelta = Float.parseFloat(r.get(11));
				tmp.demageType = Integer.parseInt(r.get(12));
				tmp.armor = Float.parseFloat(r.get(13));
				tmp.armorDelta = Float.parseFloat(r.get(14));
				tmp.armorType = Integer.parseInt(r.get(15));
				tmp.speed = Float.parseFloat(r.get(16));
				tmp.speedDelta = Float.parseFloat(r.get(17));
				// Only the percent sign is stripped, so "150%" is stored as 150, not 1.5.
				tmp.criticalHitDemage = Float.parseFloat(r.get(18).replace("%", ""));
				tmp.hittingCharge = Float.parseFloat(r.get(19));
				tmp.getHitCharge = Float.parseFloat(r.get(20));
				
				tmp.skillName = r.get(23);
                tmp.skillDescription = r.get(24).replace(":", "\n"); 
				tmp.skillWord = r.get(25).replace(":", "\n"); 
				
				tmp.unlockCoin = Integer.parseInt(r.get(27));
				tmp.unlockDiamond = Integer.parseInt(r.get(28));
				tmp.unlockDay = Integer.parseInt(r.get(29));
				
				tmp.hpStr = r.get(30).toLowerCase();
				tmp.demageStr = r.get(31).toLowerCase();
				tmp.armorStr = r.get(32).toLowerCase();
				tmp.speedStr = r.get(33).toLowerCase();
				tmp.crStr = r.get(34).toLowerCase();

				// A duplicate id overwrites the earlier record.
				allRoleData.put(tmp.id, tmp);
			}
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null for an id that had no row.
	 */
	public RoleData getRoleData(int roleId) {
		return allRoleData.get(roleId);
	}
}
