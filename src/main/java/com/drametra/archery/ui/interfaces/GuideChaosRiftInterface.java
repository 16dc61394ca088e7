/*
 * Contract for reacting when the chaos rift guide check box is clicked.
 */
package com.drametra.archery.ui.interfaces;

public interface GuideChaosRiftInterface {
	public void onClickCheckBox();
}
