/*
 * Full-screen event panel with two tabs, daily bonus and daily tasks, each backed by its own
 * sub-panel. Each tab button comes as a pair: a tappable unselected image and a selected image
 * drawn over it at the same spot. The two view methods swap which image of each pair, and which
 * sub-panel, is visible. The panel starts hidden one screen height above; show slides it down and
 * picks the tab, and hide, used by the close button through the controller, slides it back out.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class EventPanel extends Group{
	private TextureAtlas atlas;
	private Image mask;
	private UIController uiController;
	
	private Image shopBg;
	private Image eventCloseBtn;
	
	private Image dailyBounsUnselectedBtn;
	private Image dailyBounsSelectedBtn;
	private Image dailyTasksUnselectedBtn;
	private Image dailyTasksSelectedBtn;
	private Label dailyBounsLabel;
	private Label dailyTasksLabel;
	
	private DailyBounsPanel dailyBounsPanel;
	private DailyTasksPanel dailyTasksPanel;
	
	private Color selectColor = new Color(0, 0, 0, 1);
	private Color unselectColor = new Color(0, 0, 0, 1);

	/**
	 * This group is added last, so it draws over every other child; it is handed to the daily
	 * bonus panel.
	 */
	private Group getGroup;
	public EventPanel(UIController uiController, TextureAtlas atlas){
		getGroup = new Group();
		this.atlas = atlas;
		this.uiController = uiController;
		// Full-size image with alpha 0: it draws nothing but still receives hits, so taps on empty
		// parts of the panel stop here instead of reaching actors behind it.
		mask = new Image(atlas.createSprite("mask"));
		mask.setSize(800, 480);
		mask.setColor(0, 0, 0, 0);
		addActor(mask);
		
		
		dailyBounsUnselectedBtn = new Image(atlas.createSprite("shop_unselect"));
		dailyBounsUnselectedBtn.setPosition(15, 285);
		addActor(dailyBounsUnselectedBtn);
		// Dims the button while it is pressed and restores it on release; a completed tap switches
		// to the bonus tab.
		dailyBounsUnselectedBtn.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
				dailyBounsUnselectedBtn.setColor(0.7f, 0.7f, 0.7f, 1);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button){
				dailyBounsUnselectedBtn.setColor(1, 1, 1, 1);
				super.touchUp(event, x, y, pointer, button); 
			}
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showDailyBounsView();
			}
		});
		dailyTasksUnselectedBtn = new Image(atlas.createSprite("shop_unselect"));
		dailyTasksUnselectedBtn.setPosition(15, 205);
		addActor(dailyTasksUnselectedBtn);
		// Same press feedback as the bonus button; a completed tap switches to the tasks tab.
		dailyTasksUnselectedBtn.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
				dailyTasksUnselectedBtn.setColor(0.7f, 0.7f, 0.7f, 1);
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button){
				dailyTasksUnselectedBtn.setColor(1, 1, 1, 1);
				super.touchUp(event, x, y, pointer, button); 
			}
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showDailyTaskView();
			}
		});
		
		shopBg = new Image(atlas.createPatch("shop_panel"));
		shopBg.setSize(644, 584);
		shopBg.setPosition(145, 6);
		addActor(shopBg);
		
		Image titleBg = new Image(atlas.createSprite("title_bg"));
		// Both title images are centered on x 463.
		titleBg.setPosition(463 - titleBg.getWidth()/2,365);
		addActor(titleBg);
		
		Image title = new Image(atlas.createSprite("event_title"));
		title.setPosition(463 - title.getWidth()/2,385);
		addActor(title);
			
		
		
		// Close button with a 20px enlarged hit area around its bounds
		eventCloseBtn = new Image(atlas.createSprite("shop_close")){
			// Repeats the usual visibility and touchable checks, then accepts points up to 20 px
			// outside each edge; for example, x = -15 to the left of the image still counts as a
			// hit.
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				if (!isVisible()) return null;
				if(touchable){
					if(getTouchable() != Touchable.enabled) return null;
				}
				return x >= -20 && x < getWidth()+20 && y >= -20 && y < getHeight()+20 ? this : null;
			}
		};
		eventCloseBtn.setPosition(744, 378);
		addActor(eventCloseBtn);
		eventCloseBtn.addListener(new ImageBtnClickListener(eventCloseBtn, 0.7f){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				// Closing also hides the mask on the assets panel that the event bar shows when it
				// opens this panel.
				EventPanel.this.uiController.getEventPanelInterface().hideEventPanel();
				EventPanel.this.uiController.getAssetsPanelInterface().hideMask();
			}
		});
		
		
		dailyBounsPanel = new DailyBounsPanel(uiController, atlas);
		dailyBounsPanel.setPosition(192, 0);
		addActor(dailyBounsPanel);
		dailyTasksPanel = new DailyTasksPanel(uiController, atlas);
		dailyTasksPanel.setPosition(192, 0);
		addActor(dailyTasksPanel);
		
		Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
		
		// Selected images are added after the sub-panels and the unselected buttons, so they draw
		// over them at the same spot. They have no listener, so a tap on the tab already showing
		// does nothing.
		dailyBounsSelectedBtn = new Image(atlas.createSprite("shop_select"));
		dailyBounsSelectedBtn.setPosition(15, 285);
		addActor(dailyBounsSelectedBtn);
		dailyTasksSelectedBtn = new Image(atlas.createSprite("shop_select"));
		dailyTasksSelectedBtn.setPosition(15, 205);
		addActor(dailyTasksSelectedBtn);
		
		dailyBounsLabel = new Label("DAILY BOUNS", ls);
		dailyBounsLabel.setPosition(30, 305);
		addActor(dailyBounsLabel);
		// Labels ignore touch so that taps reach the tab button beneath them.
		dailyBounsLabel.setTouchable(Touchable.disabled);
		dailyTasksLabel = new Label("DAILY QUEST", ls);
		dailyTasksLabel.setPosition(30, 227);
		addActor(dailyTasksLabel);
		dailyTasksLabel.setTouchable(Touchable.disabled);
		
		
		
		// The panel starts hidden, 800x480 with its origin at the center, placed at y 480, one
		// screen height above where it shows.
		setVisible(false);
		
		setSize(800, 480);
		setOrigin(400,240);
		setPosition(0, 480);
		
		addActor(getGroup);
		dailyBounsPanel.setGetGroup(getGroup);
		// Leaves the bonus tab as the initial state.
		showDailyBounsView();
	}
	
	/**
	 * Shows the bonus tab's selected image and sub-panel, hides the tasks tab's ones, and starts
	 * the bonus panel's show.
	 */
	public void showDailyBounsView(){
		dailyBounsSelectedBtn.setVisible(true);
		dailyBounsUnselectedBtn.setVisible(false);
		dailyBounsLabel.setColor(selectColor);
		dailyTasksSelectedBtn.setVisible(false);
		dailyTasksUnselectedBtn.setVisible(true);
		dailyTasksLabel.setColor(unselectColor);
		dailyBounsPanel.setVisible(true);
		dailyBounsPanel.show();
		dailyTasksPanel.setVisible(false);	
	}
	
	public void showDailyTaskView(){
		dailyBounsSelectedBtn.setVisible(false);
		dailyBounsUnselectedBtn.setVisible(true);
		dailyBounsLabel.setColor(unselectColor);
		dailyTasksSelectedBtn.setVisible(true);
		dailyTasksUnselectedBtn.setVisible(false);
		dailyTasksLabel.setColor(selectColor);
		dailyBounsPanel.setVisible(false);
		dailyTasksPanel.setVisible(true);	
	}
	
	
	public void show(){
		// Resetting to y 480 makes each slide start one screen above; moving by -480 over 0.5 s
		// then ends at y 0.
		setPosition(0, 480);

		// If the daily bonus record is from today, the tasks tab opens; otherwise the bonus tab
		// opens.
		if(GM.instance().getGameData().getDailyBounsData().isToday()){
			showDailyTaskView();
		}else{
			showDailyBounsView();
		}

		addAction(sequence(visible(true), Actions.moveBy(0, -480, 0.5f, Interpolation.swingOut)));
	}
	
	public void hide(){
		// Slides up by 480 and only then turns invisible.
		addAction(sequence(Actions.moveBy(0, 480, 0.5f, Interpolation.swingOut), visible(false)));
	}
}
