/*
 * Contract for showing and hiding equipment details in three cases: a backpack item (optionally
 * compared with the equipped one), an equipped item, and an equipped item alone.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.ui.EquipBehaviour;

public interface EquipInfoPanelInterface {
	void showBackpackEquipInfo(EquipBehaviour eb, boolean isCompareWithEquiped);
	void hideBackpackEquipInfo();
	void showEquipedEquipInfo(EquipBehaviour eb);
	void hideEquipedEquipInfo();
	void showOnlyEquipedEquipInfo(EquipBehaviour eb);
	void hideOnlyEquipedEquipInfo();
}
