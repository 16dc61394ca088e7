/*
 * Displays gem and coin counts that move toward target values instead of jumping. addCoin and
 * addGem with direct true change the target and the shown value at once. Otherwise they, like the
 * clear methods, change only the target and set isChanged. act then calls checkAndUpdate about
 * every 0.1 s until the shown values match their targets.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class RealTimeAssets extends Group {
	private int coin = 0;
	private int gem = 0;
	private int targetCoin = 0;
	private int targetGem = 0;
	private float time = 0;
	private boolean isChanged = false;

	private TextureAtlas atlas;

	private Image gemImg;
	private Label gemLabel;
	private Image coinImg;
	private Label coinLabel;

	public RealTimeAssets(TextureAtlas atlas) {
		this.atlas = atlas;
		gemImg = new Image(atlas.createSprite("gem"));
		addActor(gemImg);
		gemImg.setPosition(-gemImg.getWidth() / 2, -gemImg.getHeight() / 2);

		Label.LabelStyle ls = new Label.LabelStyle(GM.instance()
				.getKamenicaBoldBitmapFont28(), Color.WHITE);
		gemLabel = new Label("", ls);
		addActor(gemLabel);
		gemLabel.setPosition(40, -gemLabel.getPrefHeight() / 2);
		gemLabel.setAlignment(4);

		coinImg = new Image(atlas.createSprite("coin"));
		addActor(coinImg);
		coinImg.setPosition(100-coinImg.getWidth()/2, -coinImg.getHeight() / 2);

		coinLabel = new Label("", ls);
		addActor(coinLabel);
		coinLabel.setAlignment(4);
		coinLabel.setPosition(140, -coinLabel.getPrefHeight() / 2);
		
		setCoin(0);
		setGem(0);
	}

	public void addCoin(int coin, boolean direct) {
		if (direct) {
			targetCoin += coin;
			setCoin(targetCoin);
		} else {
			isChanged = true;
			targetCoin += coin;
		}
	}

	public void addGem(int gem, boolean direct) {
		if (direct) {
			targetGem += gem;
			setGem(targetGem);
		} else {
			isChanged = true;
			targetGem += gem;
		}
	}

	public void clearCoin() {
		targetCoin = 0;
		isChanged = true;
	}

	public void clearGem() {
		targetGem = 0;
		isChanged = true;
	}

	public void setCoin(int coin) {
		// Sets the shown count itself, which checkAndUpdate also uses as the current position on
		// the way to the target.
		this.coin = coin;
		coinLabel.setText("" + coin);
	}

	public void setGem(int gem) {
		this.gem = gem;
		gemLabel.setText("" + gem);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (isChanged) {
			time += delta;
			// time accumulates only while a change is pending and resets at each step, giving at
			// most one step per frame and about ten per second.
			if (time > 0.1f) {
				time = 0;
				checkAndUpdate();
			}
		}
	}

	public void checkAndUpdate() {
		if (coin == targetCoin && gem == targetGem) {
			// Both counts have reached their targets, so stepping stops until the next non-direct
			// change.
			time = 0;
			isChanged = false;
		} else {

			if (coin != targetCoin) {
				if (coin < targetCoin) {
					// Each step moves a tenth of the gap, clamped to 1..10. A gap of 250 steps by
					// 10 and a gap of 35 by 3. A gap of 5 gives 0, which clamps to 1, so the count
					// lands exactly on the target.
					coin += MathUtils.clamp(
							(int) ((targetCoin - coin) * 0.1f), 1, 10);
				} else {
					coin -= MathUtils.clamp(
							(int) ((coin - targetCoin) * 0.1f), 1, 10);
				}
				setCoin(coin);
			}

			if (gem != targetGem) {
				if (gem < targetGem) {
					gem += MathUtils.clamp((int) ((targetGem - gem) * 0.1f), 1,
							10);
				} else {
					gem -= MathUtils.clamp((int) ((gem - targetGem) * 0.1f), 1,
							10);
				}
				setGem(gem);
			}
		}
	}
}
