/*
 * Loads map spawn positions from a GBK-encoded CSV into a map keyed by the integer in column 0,
 * then serves them by id or at random. After the header row, each row holds three left and three
 * right positions as x,y pairs. I/O errors are printed and leave whatever rows were already read.
 * A non-numeric cell throws NumberFormatException out of the constructor.
 */
package com.drametra.archery.utils;

import com.drametra.archery.common.MapPosition;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Csv2Position {
	private Map<Integer, MapPosition> allPositionData = new HashMap<Integer, MapPosition>();

	public Csv2Position(FileHandle handle) {
	
		try {
			CsvReader r = new CsvReader(handle.read(), ',', Charset.forName("GBK"));
			r.readHeaders();
			while(r.readRecord()){
				MapPosition mp = new MapPosition();
				int id = Integer.parseInt(r.get(0));
				for(int i=0;i<3;i++){
					// Left pair i comes from columns 2i+1 and 2i+2 (columns 1–6), and right pair i
					// from columns 2i+7 and 2i+8 (columns 7–12). For example, i=1 reads left from
					// columns 3 and 4 and right from 9 and 10. MapPosition must supply arrays with
					// at least three slots.
					mp.posLeft[i] = new Vector2(Float.parseFloat(r.get(i*2+1)),Float.parseFloat(r.get(i*2+2)));
					mp.posRight[i] = new Vector2(Float.parseFloat(r.get(i*2+7)),Float.parseFloat(r.get(i*2+8)));
				}
				// A repeated id replaces the earlier row.
				allPositionData.put(id,mp);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public MapPosition getMapPosition(int id) {
		return allPositionData.get(id);
	}
	public MapPosition getRandomPosition(){
		Object keys[] = allPositionData.keySet().toArray();
		// Math.random() is in [0,1), so scaling by the key count and truncating gives an index
		// from 0 to n-1. With no rows, keys is empty and indexing throws.
		return allPositionData.get(keys[(int)(Math.random()*keys.length)]);
	}

}
