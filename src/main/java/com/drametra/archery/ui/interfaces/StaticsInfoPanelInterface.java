/*
 * Contract for refreshing a statistics panel from an int role state.
 */
package com.drametra.archery.ui.interfaces;

public interface StaticsInfoPanelInterface {
	void updateBehaviour(int roleState);
}
