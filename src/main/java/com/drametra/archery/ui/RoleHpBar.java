/*
 * A horizontal bar that shows a fraction from 0 to 1. The bar image is cut from the left, in both
 * texture region and width, with an optional type icon to its left. setPercent either jumps
 * straight to the value or sets a target. act then moves toward that target at 1.0 per second and
 * stops exactly on it.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RoleHpBar extends Group {
	
	private Image bg;
	private Image bar;
	private float maxWidth = 0;
	private TextureAtlas atlas;
	
	private float targetPercent = 0;
	private float realPercent = 0;
	
	private boolean run = false;
	private Image typeImg;
	
	private TextureRegion oldTr;
	
	public RoleHpBar(int type) {
		
		TextureAtlas atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		bg = new Image(atlas.createSprite("hpbg"));
		addActor(bg);
		
		maxWidth = bg.getWidth();
		
		// The untouched full region is kept aside, because the bar's own region is cut down on
		// every update and can't supply the full u2 again.
		oldTr = atlas.createSprite("hp");
		bar = new Image(atlas.createSprite("hp"));
		addActor(bar);
		
		setWidth(maxWidth);
		
		// A type of -1 means no icon.
		if (type != -1) {
			typeImg = new Image(atlas.createSprite(SV.ROLE_TYPE[type]));
			typeImg.setPosition(-typeImg.getWidth(), 8-typeImg.getHeight()/2);
			addActor(typeImg);
		}
	}
	
	public void setPercent(float percent, boolean direct) {
		// Input is clamped, so for example 1.3 becomes 1 and -0.2 becomes 0.
		targetPercent = MathUtils.clamp(percent, 0, 1);
		
		if (direct) {
			run = false;
			realPercent = targetPercent = MathUtils.clamp(percent, 0, 1);
			
			TextureRegionDrawable trd = (TextureRegionDrawable)bar.getDrawable();
			TextureRegion tr = trd.getRegion();
			// The right texture edge moves with the fraction. For example, with u 0.2, u2 0.6 and
			// 0.5, u2 becomes 0.4, and the width halves to match.
			tr.setRegion(oldTr.getU(), oldTr.getV(), oldTr.getU() + (oldTr.getU2()-oldTr.getU()) * targetPercent, oldTr.getV2());
			bar.setWidth(maxWidth * targetPercent);
		} else {
			run = true;
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (run) {
			if (realPercent < targetPercent) {
				// Moving from 0.2 to 1 takes 0.8 s. The overshoot on the last frame snaps to the
				// target and ends the run.
				realPercent += 1.0f * delta;
				
				if (realPercent >= targetPercent) {
					realPercent = targetPercent;
					run = false;
				}
			} else if (realPercent > targetPercent) {
				realPercent -= 1.0f * delta;
				
				if (realPercent <= targetPercent) {
					realPercent = targetPercent;
					run = false;
				}
			}
			
			// The crop is applied every frame while running, including the frame that lands on the
			// target.
			TextureRegionDrawable trd = (TextureRegionDrawable)bar.getDrawable();
			TextureRegion tr = trd.getRegion();
			tr.setRegion(oldTr.getU(), oldTr.getV(), oldTr.getU() + realPercent * (oldTr.getU2()-oldTr.getU()), oldTr.getV2());
			bar.setWidth(realPercent * maxWidth);
		}
	}

}
