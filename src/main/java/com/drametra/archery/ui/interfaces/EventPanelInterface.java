/*
 * Contract for an event panel that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface EventPanelInterface {
	public void showEventPanel();
	public void hideEventPanel();
}
