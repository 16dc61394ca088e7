package com.drametra.archery.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Hero experience table: column 0 the level, column 1 the experience needed for the next level.
 */
public class Csv2LevelExp {

	private Map<Integer, Integer> allExp = new HashMap<Integer, Integer>();

	public Csv2LevelExp(FileHandle handle) {
		try {
			// The file is decoded as GBK, and the first record is a header that is skipped.
			CsvReader r = new CsvReader(handle.read(), ',', Charset.forName("GBK"));
			r.readHeaders();
			while (r.readRecord()) {
				// A later row with the same level replaces the earlier one.
				allExp.put(Integer.parseInt(r.get(0)), Integer.parseInt(r.get(1)));
			}
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getLevelExp(int level) {
		// A level without a row is the maximum level.
		return allExp.containsKey(level) ? allExp.get(level) : -1;
	}
}
