/*
 * Contract for an open-chest view set up with a chest id or equipment fields.
 */
package com.drametra.archery.ui.interfaces;

public interface OpenChestInterface {
	void setEquip(int equipType, int equipId, int level, int quality);
	void setChest(int chestId);
	void show();
	void hide();
}
