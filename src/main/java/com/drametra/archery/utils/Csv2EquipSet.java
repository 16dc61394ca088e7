/*
 * Loads equipment set descriptions from a GBK-encoded CSV into a map keyed by set id. Each record
 * after the header becomes one EquipSetInfo, and a repeated id replaces the earlier entry. Lookup
 * by id returns null for an id that was never loaded. IOExceptions are caught and printed, keeping
 * whatever sets were read before the failure.
 */
package com.drametra.archery.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Csv2EquipSet {
	
	private Map<Integer, EquipSetInfo> allSets = new HashMap<Integer, EquipSetInfo>();

	public Csv2EquipSet(FileHandle handle) {
		try {
			CsvReader r = new CsvReader(handle.read(), ',', Charset.forName("GBK"));
			r.readHeaders();
			while (r.readRecord()) {
				EquipSetInfo info = new EquipSetInfo();
				
				info.setId = Integer.parseInt(r.get(0));
				
				// Columns 1 to 6 fill the six name slots in order, so slot k comes from column k +
				// 1.
				info.equipName[0] = r.get(1);
				info.equipName[1] = r.get(2);
				info.equipName[2] = r.get(3);
				info.equipName[3] = r.get(4);
				info.equipName[4] = r.get(5);
				info.equipName[5] = r.get(6);
				
				info.set2Str = r.get(7);
				// Each colon becomes a line break followed by six spaces, so every part after a
				// colon starts on an indented new line.
				info.set4Str = r.get(8).replace(":", "\n      ");
				
				allSets.put(info.setId, info);
			}
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public EquipSetInfo getEquipSetInfo(int setId){
		return allSets.get(setId);
	}
	
	/**
	 * The class is non-static, so each instance is bound to the enclosing Csv2EquipSet instance.
	 */
	public class EquipSetInfo{
		public int setId;
		public String[] equipName = new String[6];
		public String set2Str;
		public String set4Str;
	}
}
