/*
 * Shows an energy bar that crops its filled sprite from the left by a fraction from 0 to 1.
 * setPercent either applies the new value at once or sets a target. act then moves the shown value
 * toward that target by 0.5 per second, and a UI sound plays when the bar starts to rise.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class BattleEnergyBar extends Group {
	private Image bg, bar;
	private float maxWidth = 0;
	private float targetPercent = 0;
	private float realPercent = 0;
	private boolean run = false;
	private TextureAtlas atlas;
    /**
     * Holds the unchanged texture coordinates of the full sprite. The bar's own region is
     * overwritten on every update, so each crop is worked out from these coordinates instead of
     * from the bar's region.
     */
    private TextureRegion oldTr;

	public BattleEnergyBar(TextureAtlas atlas) {
		this.atlas = atlas;

		bg = new Image(atlas.createSprite("energy_empty"));
		addActor(bg);
		maxWidth = bg.getWidth();
        oldTr = atlas.createSprite("energy_full");
		bar = new Image(atlas.createSprite("energy_full"));
		addActor(bar);
	}

	public void setPercent(float percent, boolean direct) {
		targetPercent = MathUtils.clamp(percent, 0, 1);

		if (direct) {
           realPercent = targetPercent;
			((TextureRegionDrawable) bar.getDrawable()).getRegion().setRegion(oldTr.getU(),oldTr.getV(),
                    oldTr.getU() + (oldTr.getU2() - oldTr.getU()) * targetPercent,
                    oldTr.getV2());
			bar.setWidth(maxWidth * targetPercent);
		} else {
            run = true;

            if(targetPercent > realPercent){
                // The sound plays only when the bar is about to grow.
                AM.instance().playUISound(5);
            }
		}

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (run) {
			if (realPercent < targetPercent) {
				// At 0.5 per second, going from empty to full takes 2 seconds. The value snaps to
				// the target when it overshoots, and that stops the animation.
				realPercent += delta * 0.5f;
				if (realPercent >= targetPercent) {
					realPercent = targetPercent;
					run = false;
				}
			} else if (realPercent > targetPercent) {
				realPercent -= delta * 0.5f;
				if (realPercent <= targetPercent) {
					realPercent = targetPercent;
					run = false;
				}
			}

			((TextureRegionDrawable) bar.getDrawable()).getRegion().setRegion(oldTr.getU(), oldTr.getV(),
                    oldTr.getU() + realPercent * (oldTr.getU2() - oldTr.getU()),
                    oldTr.getV2());
			bar.setWidth(realPercent * maxWidth);
		}

	}
}
