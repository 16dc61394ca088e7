/*
 * Shows a health bar that crops its filled sprite from the left by a fraction from 0 to 1. The new
 * value is applied at once, or act animates the shown fraction toward the target at 0.5 per second
 * and updates the texture crop and width each frame.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class BattleHpBar extends Group {
	private Image bg, bar;
	private float maxWidth = 0;
	private float targetPercent = 0;
	private float realPercent = 0;
	private boolean run = false;
	private TextureAtlas atlas;
    /**
     * The untouched UVs of the full sprite, the base for every crop, since the bar's own region is
     * changed on each update.
     */
    private TextureRegion oldTr;

	public BattleHpBar(TextureAtlas atlas) {
		this.atlas = atlas;

		bg = new Image(atlas.createSprite("hp_empty"));
		addActor(bg);
		maxWidth = bg.getWidth();
        oldTr = atlas.createSprite("hp_full");
		bar = new Image(atlas.createSprite("hp_full"));
		addActor(bar);
	}

	public void setPercent(float percent, boolean direct) {
		// Values outside 0 to 1 are clamped, so 1.3 becomes 1 and -0.2 becomes 0.
		targetPercent = MathUtils.clamp(percent, 0, 1);

		if (direct) {
            realPercent = targetPercent;
			((TextureRegionDrawable) bar.getDrawable()).getRegion().setRegion(oldTr.getU(),oldTr.getV(),
                    oldTr.getU() + (oldTr.getU2() - oldTr.getU()) * targetPercent,
                    oldTr.getV2());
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
				// For example, going from 1.0 down to 0.4 takes 1.2 seconds at 0.5 per second. The
				// value then snaps to the target and the animation stops.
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
