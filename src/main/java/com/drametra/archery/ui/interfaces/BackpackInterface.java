/*
 * Contract for a backpack view that holds EquipBehaviour items added from Equipment lists.
 * removeEquipAndSell returns an int, and setShowEquipType takes an int equipment type.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.ui.EquipBehaviour;

import java.util.List;

public interface BackpackInterface {
	void updateItemsBehaviour();
	void addEquipments(List<Equipment> allEquipments);
	void addEquipBehaviour(EquipBehaviour eb);
	void removeEquipBehaviour(EquipBehaviour eb);
	int removeEquipAndSell(EquipBehaviour eb);
	void resetEquips();
	void onClicked(EquipBehaviour eb);
	void setShowEquipType(int eType);
	void closeSelectedPos();
}
