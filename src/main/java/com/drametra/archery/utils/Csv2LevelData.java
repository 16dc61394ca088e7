/*
 * Loads per-level battle setups from a GBK-encoded CSV into a map keyed by the level number in
 * column 0. Each record describes up to three enemies, each with a role, a role level and up to
 * six equipment pieces, followed by four trailing level fields. A role or set id of -1 marks an
 * empty enemy slot or equipment piece. Lookup returns null for a level that was never loaded.
 */
package com.drametra.archery.utils;

import com.drametra.archery.common.EnemyData;
import com.drametra.archery.common.EquipData;
import com.drametra.archery.common.LevelData;
import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Csv2LevelData {

	private Map<Integer, LevelData> allLevelData = new HashMap<Integer, LevelData>();

	public Csv2LevelData(FileHandle handle) {
		try {
			CsvReader r = new CsvReader(handle.read(), ',', Charset.forName("GBK"));
			r.readHeaders();
			while (r.readRecord()) {
				LevelData ld = new LevelData();
				
				int level = Integer.parseInt(r.get(0));
				
				// each enemy takes 20 columns: role, role level, then 6 equips of (set, quality, level)
				for(int i=0; i<3; ++i) {
					// Enemy i starts at column 1 + 20i, so the three enemies cover columns 1 to
					// 60.
					int delta = i * 20;
					
					int role = Integer.parseInt(r.get(1+delta));
					// An empty slot leaves ld.enemys[i] untouched and does not shift later
					// enemies.
					if (role == -1) {
						continue;
					}
					
					EnemyData ed = new EnemyData();
					ed.roleId = role;
					ed.roleLevel = Integer.parseInt(r.get(2+delta));
					
					for (int j=0; j<6; ++j) {
						// Equipment j of enemy i uses columns 3 + 3j + 20i through 5 + 3j + 20i.
						// For i = 2 and j = 5 that is set 58, quality 59 and level 60, the last
						// enemy column.
						int setId = Integer.parseInt(r.get(3+j*3+delta));
						if (setId == -1) {
							continue;
						}
						
						EquipData sed = new EquipData();
						// Equipment types are numbered 1 to 6 from the column position, not read
						// from the file.
						sed.equipType = j+1;
						sed.equipSetId = setId;
						sed.equipQuality = Integer.parseInt(r.get(4+j*3+delta));
						sed.equipLevel = Integer.parseInt(r.get(5+j*3+delta));
						
						ed.equipData.add(sed);
					}
					
					ld.enemys[i] = ed;
				}
				
				// Columns 61 to 64 follow the enemy block and are read even when all enemy slots
				// are empty.
				int position = Integer.parseInt(r.get(61));
				
				ld.position = position;
				
				ld.aiLevel = Float.parseFloat(r.get(62));
				
				ld.chestLevel = Integer.parseInt(r.get(63));
				ld.chestQuality = Integer.parseInt(r.get(64));
				
				// A repeated level number replaces the earlier entry.
				allLevelData.put(level, ld);
			}
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public LevelData getLevelData(int levelId){
		return allLevelData.get(levelId);
	}
}
