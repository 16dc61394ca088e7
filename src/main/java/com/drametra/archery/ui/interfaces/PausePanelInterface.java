/*
 * Contract for a pause panel with show, hide and a showing query.
 */
package com.drametra.archery.ui.interfaces;

public interface PausePanelInterface {
	public void showPausePanel();
	public void hidePausePanel();
	public boolean isShowing();
}
