/*
 * Contract for setting selection at a position and refreshing the selected state.
 */
package com.drametra.archery.ui.interfaces;

public interface RoleSelectInterface {
	void setSelect(int pos, boolean showSelect);
	void updateSelected();
}
