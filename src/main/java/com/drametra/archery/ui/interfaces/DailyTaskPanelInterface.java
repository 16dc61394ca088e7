/*
 * Contract for a daily task panel that refreshes on updateBehaviour.
 */
package com.drametra.archery.ui.interfaces;

public interface DailyTaskPanelInterface {
	void updateBehaviour();
}
