/*
 * Contract for placing an EquipBehaviour into an upgrade slot.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.ui.EquipBehaviour;

public interface UpgradePanelInterface {
	void addEquipToSlot(EquipBehaviour eb);
}
