/*
 * Contract for an edit panel with a mask, an equip panel and a showing query.
 */
package com.drametra.archery.ui.interfaces;

public interface EditPanelInterface {
	void showEditPanel();
	void hideEditPanel();
	void showMask();
	void hideMask();
	void showEquipPanel();
	boolean isShowingEditPanel();
}
