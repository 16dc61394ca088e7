/*
 * Shows a fraction from 0 to 1 by cropping a full-bar sprite drawn over a background. setPercent
 * either applies the value at once or sets a target that act() moves towards frame by frame.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ExpBar extends Group {
	private Image bg, bar;
	private float maxWidth = 0;
	private float targetPercent = 0;
	private float realPercent = 0;
	private boolean run = false;
	
	private TextureAtlas atlas;
	
	public ExpBar(){
		TextureAtlas atlas = AM.instance().getTexAtls("data/images/result_ui/result_ui.atlas");
		
		bg = new Image(atlas.createSprite("exp_bg"));
		addActor(bg);
		
		maxWidth = bg.getWidth();
		
		// This is a sprite separate from the one the bar draws, whose region gets overwritten, so
		// the full bar's texture coordinates stay available for every crop.
		oldTr = atlas.createSprite("exp_full");
		bar = new Image(atlas.createSprite("exp_full"));
		addActor(bar);
		setWidth(maxWidth);
	}
	
	TextureRegion oldTr;
	
	public void setPercent(float percent, boolean direct){	
		this.targetPercent = MathUtils.clamp(percent, 0, 1);
		
		if(direct){
			run = false;
			realPercent = targetPercent = targetPercent;
			
			TextureRegion tr = ((TextureRegionDrawable)bar.getDrawable()).getRegion();
			// U2 is cut by the same fraction as the width, so the bar is cropped rather than
			// squeezed. For example, 0.4 on a 200-wide background draws 80 px showing the left 40%
			// of the sprite.
			tr.setRegion(oldTr.getU(), oldTr.getV(), oldTr.getU() + (oldTr.getU2() - oldTr.getU()) * targetPercent, oldTr.getV2());
			
			bar.setWidth(maxWidth * targetPercent);
		}else{
			run = true;
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if(run){
			if(realPercent < targetPercent){
				// Moves at 1.0 per second, so going from 0.2 to 0.7 takes half a second. On
				// overshoot the value is clamped to the target and the run stops.
				realPercent += 1.0f * delta;
				if(realPercent >= targetPercent){
					realPercent = targetPercent;
					run = false;
				}
			}else if(realPercent > targetPercent){
				realPercent -= 1.0f * delta;
				if(realPercent <= targetPercent){
					realPercent = targetPercent;
					run = false;
				}
			}
			
			TextureRegion tr = ((TextureRegionDrawable)bar.getDrawable()).getRegion();
			tr.setRegion(oldTr.getU(), oldTr.getV(), oldTr.getU() + realPercent * (oldTr.getU2() - oldTr.getU()), oldTr.getV2());
			
			bar.setWidth(realPercent * maxWidth);
		}
	}
}
