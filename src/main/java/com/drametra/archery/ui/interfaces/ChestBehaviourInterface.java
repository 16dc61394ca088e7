/*
 * Contract for refreshing a chest view from the current list of Chest objects.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.chest.Chest;

import java.util.List;

public interface ChestBehaviourInterface {
	void updateBehaviour(List<Chest> curChests);
}
