/*
 * Contract for an equipment panel. equip returns a boolean, getCurrentEquip looks up by equipment
 * type, takeOffAndSell returns an int, and getEquipSetNum returns an int for a set id.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.ui.EquipBehaviour;

public interface EquipPanelInterface {
	boolean equip(Equipment equip);
	EquipBehaviour getCurrentEquip(int equipType);
	void takeOff(EquipBehaviour eb);
	int takeOffAndSell(EquipBehaviour eb);
	void updateBehaviour(HeroData hd);
	void closeSelectedImg();
	void showSelectedImg(int dropDownType);
	int getEquipSetNum(int equipSetId);
}
