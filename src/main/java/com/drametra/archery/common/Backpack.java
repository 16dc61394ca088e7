/*
 * Holds a mutable list of Equipment and turns it into one string and back, joining each item's own
 * serialized form with '+' and writing "null" when the list is empty.
 */
package com.drametra.archery.common;

import com.drametra.archery.battle.equipment.Equipment;

import java.util.ArrayList;
import java.util.List;

public class Backpack {
	public List<Equipment> equips=new ArrayList<Equipment>();
	
	public void addEquip(int idx,Equipment equip){
		equips.add(idx,  equip);
	}
	
	public void addEquip(Equipment equip){
		equips.add(equip);
	}
	
	public void delEquip(Equipment equip){
		equips.remove(equip);
	}
	
	/**
	 * Parsed items are appended, so parsing into a non-empty backpack keeps what is already there.
	 */
	public void parseFromString(String data){
		if (data.equals("null")==false) {
			// The '+' sits in a character class because a bare + is a regex quantifier; an item
			// string containing '+' would be split into several items.
			String[] tmp=data.split("[+]");
			for (int i=0;i<tmp.length;i++) {
				Equipment equip=new Equipment();
				equip.parseFromString(tmp[i]);
				equips.add(equip);
			}
		}
	}
	
	public String serializeToString(){
		String tmp="";
		//如果背包内有装备，则分割符为‘+’
		if (equips.size()>=1) {
			for (int i=0;i<equips.size()-1;i++) {
				tmp+=equips.get(i).serializeToString()+"+";
			}
			// Example: items serializing to "a" and "b" give "a+b", with no trailing separator.
			tmp+=equips.get(equips.size()-1).serializeToString();
		}else{
			tmp="null";
		}
		
		return tmp;
	}
}
