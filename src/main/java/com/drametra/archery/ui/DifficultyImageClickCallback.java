/*
 * Callback through which a difficulty image reports its y position and level when clicked.
 */
package com.drametra.archery.ui;

interface DifficultyImageClickCallback {
	public void click(float y,int level);
}
