/*
 * Shows a diamond count beside an icon on a background, with the number right-aligned at a fixed
 * anchor, and either jumps to a new value or counts toward it. setDiamondNum only records the
 * target and a step size. act() then, every 0.1s, moves the shown value by one step toward the
 * target, clamps it and stops on arrival, refreshes the text, and plays a short pulse on the
 * number's group.
 */
package com.drametra.archery.ui;

import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * 
 *         金钱数量显示控件
 */
public class DiamondPanel extends Group {
	private TextureAtlas atlas;
	private Image diamondBg;
	private Image diamondIcon;
	private Group diamondGroup;
	private Label diamondLabel;

	private boolean run = false;
	private float time = 0f;
	private int target_diamond_num;
	private int real_diamond_num;
	private int speed;

	public DiamondPanel(TextureAtlas atlas, Label.LabelStyle ls) {
		this.atlas = atlas;
		diamondBg = new Image(atlas.createSprite("coin_bg"));
		diamondBg.setPosition(16, 1);
		addActor(diamondBg);

		diamondIcon = new Image(atlas.createSprite("diamond"));
		diamondIcon.setPosition(0, 0);
		diamondIcon.setOrigin(diamondIcon.getWidth()/2, diamondIcon.getHeight()/2);
		addActor(diamondIcon);

		diamondGroup = new Group();
		addActor(diamondGroup);
		// The label is placed at minus its width inside this group, so its right edge stays on the
		// group origin and the number grows leftward.
		diamondGroup.setPosition(130, 18);
		diamondLabel = new Label("0", ls);
		diamondLabel
				.setPosition(-diamondLabel.getWidth(),-diamondLabel.getPrefHeight());
		diamondGroup.addActor(diamondLabel);
	}

	public void setDiamondNum(final int diamondNum,boolean direct){
		if(direct){
			run = false;
			target_diamond_num = diamondNum;
			real_diamond_num = diamondNum;
			diamondLabel.setText(SV.formatString(diamondNum));
			diamondLabel.setPosition(-diamondLabel.getPrefWidth(),-diamondLabel.getPrefHeight()/2);
		}else{
			// When the target is unchanged nothing happens, so a count already running is not
			// restarted.
			if(target_diamond_num != diamondNum){
				run = true;
				target_diamond_num = diamondNum;
				// The step is a tenth of the remaining gap, but never below 5: from 0 to 250 it
				// moves 25 per tick, about ten ticks, while from 0 to 30 it moves 5 per tick, six
				// ticks.
				speed = Math.max(Math.abs((target_diamond_num - real_diamond_num)/10), 5);
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (run) {
			time += delta;
			// Delta is accumulated until 0.1s has passed, and the timer is then reset to zero
			// rather than keeping the leftover time.
			if (time >= 0.1) {
				time = 0f;
				if (real_diamond_num < target_diamond_num) {
					real_diamond_num += speed;
					// Clamping to the target prevents overshoot when the step does not divide the
					// gap evenly.
					if (real_diamond_num >= target_diamond_num) {
						real_diamond_num = target_diamond_num;
						run = false;
					}
					diamondLabel.setText(SV.formatString(real_diamond_num));
					diamondLabel.setPosition(-diamondLabel.getPrefWidth(),-diamondLabel.getPrefHeight()/2);
				} else if (real_diamond_num > target_diamond_num) {
					real_diamond_num -= speed;
					if (real_diamond_num <= target_diamond_num) {
						real_diamond_num = target_diamond_num;
						run = false;
					}
					diamondLabel.setText(SV.formatString(real_diamond_num));
					diamondLabel.setPosition(-diamondLabel.getPrefWidth(),-diamondLabel.getPrefHeight()/2);
				}
				// Clearing any earlier actions and resetting the scale makes each tick restart the
				// pulse from 1 instead of stacking on one that is unfinished.
				diamondGroup.clearActions();
				diamondGroup.setScale(1f);
				diamondGroup.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f),Actions.scaleTo(1f, 1f, 0.2f)));
			}
		}
	}
}
