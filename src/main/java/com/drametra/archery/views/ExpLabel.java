/*
 * A "+N EXP" label kept centered on its group's origin. setValue sets it at once, and after
 * actionTo each act call moves the shown number one step toward the target.
 */
package com.drametra.archery.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class ExpLabel extends Group {

	private Label expLabel;
	private boolean run = false;
	private int speed = 0;
	private int realExp;
	private int targetExp;
	
	public ExpLabel(Label.LabelStyle ls) {
		super();
		expLabel = new Label("+0EXP", ls);
		addActor(expLabel);
		expLabel.setPosition(-expLabel.getPrefWidth()/2, -expLabel.getPrefHeight()/2);
	}
	
	public void setValue(int exp){
		expLabel.setText("+" + exp + "EXP");
		// Re-centers the label after each text change, since its width depends on the digits.
		expLabel.setPosition(-expLabel.getPrefWidth()/2, -expLabel.getPrefHeight()/2);
		targetExp = exp;
		realExp = targetExp;
		run = false;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(run){
			// Moves toward the target in either direction; reaching or passing it snaps to the
			// target and stops.
			if(realExp < targetExp){
				realExp += speed;
				if(realExp >= targetExp){
					realExp = targetExp;
					run = false;
				}
				expLabel.setText("+" + realExp + "EXP");
				expLabel.setPosition(-expLabel.getPrefWidth()/2, -expLabel.getPrefHeight()/2);
			}else{
				realExp -= speed;
				if(realExp <= targetExp){
					realExp = targetExp;
					run = false;
				}
				expLabel.setText("+" + realExp + "EXP");
				expLabel.setPosition(-expLabel.getPrefWidth()/2, -expLabel.getPrefHeight()/2);
			}
		}
	}
	
	public void actionTo(int exp){
		run = true;
		targetExp = exp;
		// Per-frame step is the gap divided by the frame rate, plus 1, with a minimum of 5. For
		// example, 120 to 30 at 30 fps gives 90/30+1 = 4, raised to 5, so 18 frames.
		speed = Math.max(5, Math.abs(targetExp - realExp)/Math.max(1, Gdx.graphics.getFramesPerSecond()) + 1);
	}


}
