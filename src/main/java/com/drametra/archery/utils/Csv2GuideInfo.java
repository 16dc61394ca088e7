/*
 * Loads guide step definitions from a GBK-encoded CSV into a map keyed by guide id, with repeated
 * ids replacing earlier ones. Each record supplies a role index that is translated to a role id,
 * text, and flags for direction, tapping and masking. The mask rectangle is read only when both
 * mask flags are set. Lookup by id returns null for an id that was never loaded.
 */
package com.drametra.archery.utils;

import com.drametra.archery.entities.GuideInfo;
import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Csv2GuideInfo {
	private Map<Integer, GuideInfo> allGuideInfo = new HashMap<Integer, GuideInfo>();
	
	public Csv2GuideInfo(FileHandle handle) {
		try {
			CsvReader r = new CsvReader(handle.read(), ',', Charset.forName("GBK"));
			r.readHeaders();
			while (r.readRecord()) {
				GuideInfo tmp = new GuideInfo();
				
				tmp.setId(Integer.parseInt(r.get(0)));
				tmp.setRoleId(idx2roleId(Integer.parseInt(r.get(1))));
				// Column 3 is skipped.
				tmp.setContext(r.get(2));
						
				// Only the exact text TRUE counts as true, so lowercase true, blank or any other
				// value yields false.
				tmp.setToRight(r.get(4).equals("TRUE"));
				tmp.setCanTap(r.get(5).equals("TRUE"));
				tmp.setHasMask(r.get(6).equals("TRUE"));
				// The in-box flag and rectangle columns are read only when the mask flag is set.
				// Otherwise this loader leaves them unset on the GuideInfo.
				if (tmp.isHasMask()){
					tmp.setHasMaskInBox(r.get(7).equals("TRUE"));
					if (tmp.isHasMaskInBox()){
						// Columns 8 to 11 are x, y, width and height, parsed as floats. A
						// non-numeric entry throws NumberFormatException, which is not caught
						// here.
						tmp.setInBoxX(Float.parseFloat(r.get(8)));
						tmp.setInBoxY(Float.parseFloat(r.get(9)));
						tmp.setInBoxW(Float.parseFloat(r.get(10)));
						tmp.setInBoxH(Float.parseFloat(r.get(11)));
					}
				}
				
				allGuideInfo.put(tmp.getId(), tmp);
			}
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public GuideInfo getGuideInfo(int id){
		return allGuideInfo.get(id);
	}
	
	// maps the role index used in the guide table to the game's role id
	private static int idx2roleId(int idx) {
		// Any index outside 1 to 5 falls through to the default and returns -1.
		int roleId = -1;
		switch (idx) {
		case 1:
			roleId = 1;
			break;
		case 2:
			roleId = 2;
			break;
		case 3:
			roleId = 11;
			break;
		case 4:
			roleId = 10;
			break;
		case 5:
			roleId = 8;
			break;
		default:
			break;
		}
		return roleId;
	}
}
