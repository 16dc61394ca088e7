/*
 * A "+N" coin label that either jumps straight to a value with setValue or, after actionTo, counts
 * toward a target a step per frame in act.
 */
package com.drametra.archery.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class CoinLabel extends Group {

	private Label coinLabel;
	private boolean run = false;
	private int speed = 0;
	private int realCoin;
	private int targetCoin;
	
	public CoinLabel(Label.LabelStyle ls) {
		super();
		coinLabel = new Label("+0", ls);
		addActor(coinLabel);
		coinLabel.setPosition(0, -coinLabel.getPrefHeight()/2);
	}
	
	public void setValue(int coin){
		coinLabel.setText("+" + coin);
		coinLabel.setPosition(0, -coinLabel.getPrefHeight()/2);
		targetCoin = coin;
		// Syncs the shown and target values and stops any count in progress.
		realCoin = targetCoin;
		run = false;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(run){
			// Counts up or down toward the target; overshoot is clamped to the target, which ends
			// the run.
			if(realCoin < targetCoin){
				realCoin += speed;
				if(realCoin >= targetCoin){
					realCoin = targetCoin;
					run = false;
				}
				coinLabel.setText("+" + realCoin);
				coinLabel.setPosition(0, -coinLabel.getPrefHeight()/2);
			}else{
				realCoin -= speed;
				if(realCoin <= targetCoin){
					realCoin = targetCoin;
					run = false;
				}
				coinLabel.setText("+" + realCoin);
				coinLabel.setPosition(0, -coinLabel.getPrefHeight()/2);
			}
		}
	}
	
	public void actionTo(int coin){
		run = true;
		targetCoin = coin;
		// The step aims to finish in about one second at the current frame rate, with at least 5
		// per frame. For example, 0 to 600 at 60 fps gives 600/60+1 = 11 per frame, about 55
		// frames. The max(1, ...) guards a frame rate of 0.
		speed = Math.max(5, Math.abs(targetCoin - realCoin)/Math.max(1, Gdx.graphics.getFramesPerSecond()) + 1);
	}

}
