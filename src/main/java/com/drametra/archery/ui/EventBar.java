/*
 * Holds the button that opens the event panel and a red dot that flags something to claim. The bar
 * registers itself with the UI controller as the red-dot handler and sets the dot's first state
 * from the daily bonus and daily task data. show and hide slide the bar between y 0 and y 200 over
 * 0.3 s, and the bar is invisible at the top position.
 */
package com.drametra.archery.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.EventRedPointInterface;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class EventBar extends Group implements EventRedPointInterface{
	private UIController uiController;
	private TextureAtlas atlas;
	private Image eventBtn;
	private Image eventRedPoint;
	
	public EventBar(UIController uiController, TextureAtlas atlas){
		this.uiController = uiController;
		this.atlas = atlas;
		
		// Registration must come before the red-dot check below, which reaches this bar through
		// the controller.
		this.uiController.setEventRedPointInterface(this);
	
		eventBtn = new Image(atlas.createSprite("event_btn"));
		eventBtn.setPosition(126.5f, 44f);
		addActor(eventBtn);
		// A tap opens the event panel and shows the assets panel's mask.
		eventBtn.addListener(new ImageBtnClickListener(eventBtn, 0.75f){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				EventBar.this.uiController.getEventPanelInterface().showEventPanel();
				EventBar.this.uiController.getAssetsPanelInterface().showMask();
			}
		});
		
		eventRedPoint = new Image(atlas.createSprite("red_point"));
		eventRedPoint.setPosition(240f, 84f);
		// The centered origin makes any scaling or rotation of the dot happen around its middle.
		eventRedPoint.setOrigin(eventRedPoint.getWidth()/2, eventRedPoint.getHeight()/2);
		addActor(eventRedPoint);
		eventRedPoint.setVisible(false);
		
		// && binds before ||, so the dot shows when the daily bonus is not from today while server
		// time and the network are in use, or whenever daily tasks have awards waiting.
		if(!GM.instance().getGameData().getDailyBounsData().isToday()
				&& GM.instance().useServerTime()
				&& GM.instance().hasNetwork()
				|| GM.instance().getGameData().getDailyTaskData().haveAwards()){

			uiController.getEventRedPointInterface().showRedPoint();

		}else{
			uiController.getEventRedPointInterface().hideRedPoint();
		}
		
	}
	
	public void show(){
		// Clearing pending actions stops an unfinished hide from making the bar invisible after it
		// has slid back in.
		clearActions();
		addAction(sequence(visible(true), moveTo(0, 0, 0.3f, Interpolation.sineIn)));
	}
	
	public void hide(){
		clearActions();
		addAction(sequence(moveTo(0, 200, 0.3f, Interpolation.sineIn), visible(false)));
	}

	@Override
	public void showRedPoint() {
		eventRedPoint.setVisible(true);
	}

	@Override
	public void hideRedPoint() {
		eventRedPoint.setVisible(false);
	}
	
	
}
