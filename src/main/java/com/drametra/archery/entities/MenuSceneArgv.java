/*
 * Passes to the menu scene whether the game level changed, together with start and end level
 * values. These default to false, 0 and 0.
 */
package com.drametra.archery.entities;

public class MenuSceneArgv extends GameArgv {

	public boolean isGameLevelChanged() {
		return gameLevelChanged;
	}

	public void setGameLevelChanged(boolean gameLevelChanged) {
		this.gameLevelChanged = gameLevelChanged;
	}

	public int getGameLevelStart() {
		return gameLevelStart;
	}

	public void setGameLevelStart(int gameLevelStart) {
		this.gameLevelStart = gameLevelStart;
	}

	public int getGameLevelEnd() {
		return gameLevelEnd;
	}

	public void setGameLevelEnd(int gameLevelEnd) {
		this.gameLevelEnd = gameLevelEnd;
	}
	/**
	 * Nothing checks the order of start and end, so an end below the start is stored as given.
	 */
	private boolean gameLevelChanged;
	private int gameLevelStart;
	private int gameLevelEnd;
	
}
