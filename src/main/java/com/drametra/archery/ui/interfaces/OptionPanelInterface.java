/*
 * Contract for an option panel that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface OptionPanelInterface {
	public void showOptionPanel();
	public void hideOptionPanel();
}
