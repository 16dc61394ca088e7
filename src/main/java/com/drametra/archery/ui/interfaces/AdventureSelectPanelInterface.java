/*
 * Contract for an adventure select panel that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface AdventureSelectPanelInterface {
	void show();
	void hide();
}
