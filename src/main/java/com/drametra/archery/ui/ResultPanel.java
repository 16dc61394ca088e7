/*
 * Hosts one ResultAnimation at the panel's origin and forwards victory and defeat plays to it.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ResultPanel extends Group {
	
	private TextureAtlas atlas;
	private ResultAnimation resultAnimation;
	
	public ResultPanel(TextureAtlas atlas) {
		this.atlas = atlas;
		resultAnimation = new ResultAnimation();
		addActor(resultAnimation);
		
		resultAnimation.setPosition(0, 0);
	}
	
	public void playVictory() {
		resultAnimation.playVictory();
	}
	
	public void playDefeat() {
		resultAnimation.playDefeat();
	}
	
}
