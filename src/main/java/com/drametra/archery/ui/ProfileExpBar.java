/*
 * Draws a progress bar by cropping the bar texture region to a fraction of its full width, over a
 * background image offset 2 px down and left to frame it.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

class ProfileExpBar extends Group {
	private float oldWidth;
	private TextureRegion barRegion;

	private Image expBarBg;
	private Image expBar;

	public ProfileExpBar(TextureRegion barRegion, TextureRegion bgRegion) {
		super();

		oldWidth = barRegion.getRegionWidth();
		this.barRegion = barRegion;

		expBarBg = new Image(bgRegion);
		addActor(expBarBg);
		expBarBg.setPosition(-2, -2);

		expBar = new Image(barRegion);
		addActor(expBar);
	}

	/**
	 * 0 - 1
	 * @param percent
	 */
	public void setPercent(float percent) {
		// Width always comes from the stored full width, so calls don't compound. For example,
		// full width 200 at percent 0.5 crops the bar to 100, and percent 1.5 is clamped to show
		// 200.
		percent = MathUtils.clamp(percent, 0, 1);

		barRegion.setRegionWidth((int) (oldWidth * percent));
		((TextureRegionDrawable) expBar.getDrawable()).setRegion(barRegion);
		expBar.setWidth(barRegion.getRegionWidth());
	}
}
