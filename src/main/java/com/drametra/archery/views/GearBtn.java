/*
 * A speed toggle button made of two spinning gear images and x1/x2 marker images. Each click flips
 * between one and two speed, swaps which marker is visible and calls the onOneSpeed or onTwoSpeed
 * hook for subclasses. setOneSpeed and setTwoSpeed change the state without calling the hooks.
 * pause stops act entirely, which freezes the gear spin.
 */
package com.drametra.archery.views;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class GearBtn extends Group {
	/**
	 * Touch feedback tints gears and markers by the press factor; touchUp restores full white.
	 */
	private ClickListener listener = new ClickListener(){
		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			gear1.setColor(press,press,press,1);
			gear2.setColor(press,press,press,1);
			x1.setColor(press,press,press,1);
			x2.setColor(press,press,press,1);
			return super.touchDown(event, x, y, pointer, button);
		}
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			gear1.setColor(1,1,1,1);
			gear2.setColor(1,1,1,1);
			x1.setColor(1,1,1,1);
			x2.setColor(1,1,1,1);
			super.touchUp(event, x, y, pointer, button);
		}
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			if(isOneSpeed){
				isOneSpeed = false;
				x1.setVisible(false);
				x2.setVisible(true);
				onTwoSpeed();
			}else {
				isOneSpeed = true;
				x1.setVisible(true);
				x2.setVisible(false);
				onOneSpeed();
			}
		}
	};
	
	/**
	 * Package-visible, and true at start to match x1 being visible and x2 hidden.
	 */
	boolean isOneSpeed = true;
	private Image gear1;
	private Image gear2;
	private Image x1;
	private Image x2;
	private float press;
	
	/**
	 * Degrees per second: gear1 turns clockwise at this rate and gear2 counterclockwise at twice
	 * it.
	 */
	private float speed = 180;
	private boolean isPaused = false;

	public GearBtn(Image gear1, Image gear2, Image x1, Image x2, float press) {
		super();
		this.gear1 = gear1;
		this.gear2 = gear2;
		this.x1 = x1;
		this.x2 = x2;
		this.press = press;
		
		addListener(listener);
		
		addActor(gear1);
		addActor(gear2);
		gear2.setPosition(30, -20);
		gear2.setScale(0.5f);
		gear2.setOrigin(gear2.getWidth()/2, gear2.getHeight()/2);
		gear1.setOrigin(gear1.getWidth()/2, gear1.getHeight()/2);
		
		addActor(x1);
		x1.setPosition(20, 23);
		addActor(x2);
		x2.setPosition(20, 23);
		x2.setVisible(false);
		
		// Sets the hit area for the listener, since a Group gets no size from its children.
		setSize(100, 60);
		
		// Returning false means the action never finishes, so the gears turn on every act call.
		addAction(new Action(){
			@Override
			public boolean act(float delta) {
				gear1.rotateBy(-speed*delta);
				gear2.rotateBy(speed*delta*2);
				return false;
			}
		});
	}
	
	/**
	 * Empty hooks meant to be overridden; only clicks call them.
	 */
	public void onOneSpeed(){};
	public void onTwoSpeed(){};
	
	public void setOneSpeed(){
		isOneSpeed = true;
		x1.setVisible(true);
		x2.setVisible(false);
	}
	public void setTwoSpeed(){
		isOneSpeed = false;
		x1.setVisible(false);
		x2.setVisible(true);
	}

	@Override
	public void act(float delta) {
		// Skipping super.act halts all actions, including the rotation, and stops children from
		// acting.
		if(!isPaused){
			super.act(delta);
		}
	} 
	
	public void pause(){
		isPaused = true;
	}
	public void resume(){
		isPaused = false;
	}
	public boolean isPaused(){
		return isPaused;
	}
}
