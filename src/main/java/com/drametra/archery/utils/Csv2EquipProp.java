/*
 * Loads linear per-level equipment stats from a GBK-encoded CSV. After the header, the first
 * record holds the eight base values and the second holds the eight per-level increments. Column 0
 * of both records is never read. Each getter then computes base plus (level - 1) times increment
 * for one stat, so level 1 yields the base value.
 */
package com.drametra.archery.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public class Csv2EquipProp {
	private int initDemageValue;
	private int initArmorValue;
	private int initHpValue;
	private int initSpeedValue;
	private int initDemagePercent;
	private int initArmorPercent;
	private int initHpPercent;
	private int initCriticalHitDemage;
	
	private int deltaDemageValueByLevel;
	private int deltaArmorValueByLevel;
	private int deltaHpValueByLevel;
	private int deltaSpeedValueByLevel;
	private int deltaDemagePercentByLevel;
	private int deltaArmorPercentByLevel;
	private int deltaHpPercentByLevel;
	private int deltaCriticalHitDemageByLevel;
	
	public Csv2EquipProp(FileHandle handle){
		try {
			// Any IOException, including FileNotFoundException, is caught below and only printed,
			// so fields not yet parsed stay 0. A malformed number throws NumberFormatException,
			// which is not caught here and leaves the constructor.
			CsvReader r = new CsvReader(handle.read(), ',', Charset.forName("GBK"));
			r.readHeaders();
			r.readRecord();
			
			// Columns 1 to 8 of the first record fill the base fields in the order damage, armor,
			// HP, speed, damage percent, armor percent, HP percent and critical hit damage.
			initDemageValue = Integer.parseInt(r.get(1));
			initArmorValue = Integer.parseInt(r.get(2));
			initHpValue = Integer.parseInt(r.get(3));
			initSpeedValue = Integer.parseInt(r.get(4));
			initDemagePercent = Integer.parseInt(r.get(5));
			initArmorPercent = Integer.parseInt(r.get(6));
			initHpPercent = Integer.parseInt(r.get(7));
			initCriticalHitDemage = Integer.parseInt(r.get(8));
			
			// The second record uses the same column order for the per-level increments.
			r.readRecord();
			
			deltaDemageValueByLevel = Integer.parseInt(r.get(1));
			deltaArmorValueByLevel = Integer.parseInt(r.get(2));
			deltaHpValueByLevel = Integer.parseInt(r.get(3));
			deltaSpeedValueByLevel = Integer.parseInt(r.get(4));
			deltaDemagePercentByLevel = Integer.parseInt(r.get(5));
			deltaArmorPercentByLevel = Integer.parseInt(r.get(6));
			deltaHpPercentByLevel = Integer.parseInt(r.get(7));
			deltaCriticalHitDemageByLevel = Integer.parseInt(r.get(8));
			
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getDemageValueByLevel(int level){
		// Example: base 10 and increment 3 give 10 + 4 * 3 = 22 at level 5. Level 0 gives base
		// minus one increment, so nothing here keeps levels at 1 or above.
		return initDemageValue + (level - 1) * deltaDemageValueByLevel;
	}
	
	public int getArmorValueByLevel(int level){
		return initArmorValue + (level - 1) * deltaArmorValueByLevel;
	}
	
	public int getHpValueByLevel(int level){
		return initHpValue + (level - 1) * deltaHpValueByLevel;
	}
	
	public int getSpeedValueByLevel(int level){
		return initSpeedValue + (level - 1) * deltaSpeedValueByLevel;
	}
	
	public int getDemagePercentByLevel(int level){
		return initDemagePercent + (level - 1) * deltaDemagePercentByLevel;
	}
	
	public int getArmorPercentByLevel(int level){
		return initArmorPercent + (level - 1) * deltaArmorPercentByLevel;
	}
	
	public int getHpPercentByLevel(int level){
		return initHpPercent + (level - 1) * deltaHpPercentByLevel;
	}
	
	public int getCriticalHitDemageByLevel(int level){
		return initCriticalHitDemage + (level - 1) * deltaCriticalHitDemageByLevel;
	}
	
}
