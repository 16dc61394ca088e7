/*
 * Draws a small bubble board in one of three looks: a countdown with a diamond cost, a pulsing
 * "Tap to open" prompt, or hidden. setTime loads the Accumulator and shows the time group. act
 * then steps the accumulator every frame and refreshes the labels through updateBehaviour. Once
 * the value falls below 1, the board switches itself to the prompt and calls openLock on the
 * opening-chest interface. showTime and showNone also clear running actions, which stops the pulse
 * that showTapToOpen starts.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.Accumulator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

public class DisplayBoard extends Group{
	private Group timeGroup = new Group();
	private boolean isFree = false;
	private boolean isShowing = false;
	
	private TextureAtlas atlas = null;
	private UIController uiController;
	
	private Accumulator accumulator = null;
	private Image displayBoard;
	private Image time;
	private Label timeStrLabel;
	private Image diamond;
	private Label diamondNumLabel;
	private Label tapToOpen;
	
	public DisplayBoard(UIController controller, TextureAtlas atlas) {
		
		this.atlas = atlas;
		this.uiController = controller;
		
		accumulator = new Accumulator();
		
		displayBoard = new Image(atlas.createSprite("bubble"));
		addActor(displayBoard);
	
		time = new Image(atlas.createSprite("time"));
		timeGroup.addActor(time);
		time.setPosition(10, 34);
		
		addActor(timeGroup);
		
		LabelStyle ls = new LabelStyle(GM.instance().getDefaultBitmapFont(), new Color(1,1,1,1));
		timeStrLabel = new Label("0m0s",ls);
		// Centres the label on x 70 by its preferred width; updateBehaviour repeats this after
		// each text change because the width changes with the text.
		timeStrLabel.setPosition(70-timeStrLabel.getPrefWidth()/2,35);
		timeStrLabel.setColor(0.31764706f, 0.19607843f, 0.15294118f, 1.0f);
		timeGroup.addActor(timeStrLabel);
		
		diamond = new Image(atlas.createSprite("diamond"));
		timeGroup.addActor(diamond);
		diamond.setPosition(75,17);
		
		LabelStyle ls2 = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1,1,1,1));
		diamondNumLabel= new Label("0",ls2);
		diamondNumLabel.setPosition(65-diamondNumLabel.getPrefWidth(),13);
		diamondNumLabel.setColor(0.31764706f, 0.19607843f, 0.15294118f, 1.0f);
		timeGroup.addActor(diamondNumLabel);
		
		tapToOpen = new Label("Tap to open",ls2);
		tapToOpen.setColor(0.31764706f, 0.19607843f, 0.15294118f, 1.0f);
		tapToOpen.setPosition(18,25);
		addActor(tapToOpen);
		
		showNone();
		
		// The origin sits at the bubble's centre so the scale pulse in showTapToOpen grows and
		// shrinks about the middle, not the lower-left corner.
		this.setOrigin(this.displayBoard.getWidth()/2, this.displayBoard.getHeight()/2);	
	}
	
	public void setTime(float leftTime,boolean free){
		// Increase is turned off before the value is loaded; the free flag later decides whether
		// updateBehaviour shows a cost or FREE.
		accumulator.setIncrease(false);
		accumulator.setValue(leftTime);
		isFree = free;
		
		timeGroup.setVisible(true);
		tapToOpen.setVisible(false);
	}
	
	public void showTime(){
		timeGroup.setVisible(true);
		tapToOpen.setVisible(false);
		
		this.setVisible(true);
		isShowing = true;
		
		clearActions();
	}
	
	public void showNone(){
		timeGroup.setVisible(false);
		tapToOpen.setVisible(false);
		
		this.setVisible(false);
		isShowing = false;
		
		clearActions();
	}

	@Override
	public void act(float delta) {	
		
		super.act(delta);
		isShowing = true;
		
		// While at least 1 remains, the accumulator is stepped and the labels refreshed. Below 1
		// it is pinned to 0, and the visible time group acts as a one-shot flag, so openLock runs
		// only on the first frame after the countdown ends.
		if(accumulator.getValue() >= 1){
			accumulator.step(delta);
			updateBehaviour();
		}else{
			accumulator.setValue(0);
			
			if(timeGroup.isVisible()){
				timeGroup.setVisible(false);
				tapToOpen.setVisible(true);
				isShowing = false;
				
				uiController.getOpeningChestInterface().openLock();
			}
		}	
	}
	
	private void updateBehaviour() {
		
		// Leading zero units are dropped: hour 0 and minute 0 gives "45s", hour 0 alone gives "3m
		// 5s", and otherwise all three units are shown.
		if(accumulator.getHour() == 0){
			if(accumulator.getMinute() == 0){
				timeStrLabel.setText(accumulator.getSecond()+"s");
			}else{
				timeStrLabel.setText(accumulator.getMinute()+"m "+ accumulator.getSecond()+"s");
			}
		}else{
			timeStrLabel.setText(accumulator.getHour()+"h "+ accumulator.getMinute()+"m "+ accumulator.getSecond()+"s");
		}
		timeStrLabel.setPosition(70-timeStrLabel.getPrefWidth()/2,35);
		
		if(!isFree){
			// Cost is one diamond per whole 600 of remaining value, plus one. For example, 1250
			// gives 1250/600 = 2, plus 1 = 3; any value from 1 to 599 gives 1.
			diamondNumLabel.setText("" + (((((int)accumulator.getValue())/600)+1)*1));
		}else{
			diamondNumLabel.setText("FREE");
		}
		diamondNumLabel.setPosition(65-diamondNumLabel.getPrefWidth(),13);
	}

	public void showTapToOpen() {
		timeGroup.setVisible(false);
		tapToOpen.setVisible(true);
		isShowing = false;
		
		this.setVisible(true);
		
		// repeat(-1) loops forever: grow to 1.05 over 1 second, then shrink to 0.95 over 2
		// seconds, until showTime or showNone clears the actions.
		this.addAction(Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.05f,1.05f,1),Actions.scaleTo(0.95f,0.95f,2))));
	}
}
