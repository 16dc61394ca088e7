/*
 * Contract for a develop panel that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface DevelopPanelInterface {
	void showDevelopPanel();
	void hideDevelopPanel();
}
