/*
 * Contract for a character select panel with a position, a role and a can-tap indicator.
 */
package com.drametra.archery.ui.interfaces;

public interface CharacterSelectPanelInterface {
	void showCharacterSelectPanel();
	void hideCharacterSelectPanel();
	void setPos(int pos);
	void setRole(int role);
	boolean isCanTapShowing();
	void showCanTap();
	void hideCanTap();
}
