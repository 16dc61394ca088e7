/*
 * Contract for a game mode panel that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface GameModePanelInterface {
	public void showGameMode();
	public void hideGameMode();
}
