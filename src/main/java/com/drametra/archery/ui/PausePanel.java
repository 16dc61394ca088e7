/*
 * Builds the in-game pause dialog from the option atlas, with exit, continue, music and sound
 * buttons plus a close button. isShowing tracks whether it is open and makes show() and hide() act
 * only on a real change. Each of those clears running actions before animating over 0.2 and
 * toggles GM's feature view. Exit hides the feature view and asks the base scene to fade out,
 * passing a Runnable that stops the scene. Continue and close both route through the
 * UIController's pause panel interface.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.SwitchBtnClickListener;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PausePanel extends Group{
	private Group rootGroup = new Group();
	/**
	 * Flips at once in show() and hide(), before the 0.2 animation ends, so isShowing() reports
	 * the requested state.
	 */
	private boolean isShowing = false;
	private UIController uiController;
	private Image continueBg;
	private Image exitBg;
	private Image musicBg;
	private Image soundBg;
	private TextureAtlas atlas;
	private Image mask, bg, bg2, titleBg, title, exitBtn,continueBtn, musicOff, musicOn, soundOff, soundOn, closeBtn;
	private Actor musicBtn, soundBtn;
	public PausePanel(UIController uiController){
		this.uiController = uiController;
		atlas = AM.instance().getTexAtls("data/images/option_ui/option_ui.atlas");
		mask = new Image(atlas.createSprite("mask"));
		mask.setSize(800, 480);
		addActor(mask);
		
		addActor(rootGroup);
		rootGroup.setOrigin(400, 240);
		bg = new Image(atlas.createPatch("window_bg"));
		bg.setSize(424, 226);
		// Centred with no offset: x = 400 - 212 = 188.
		bg.setPosition(400 - bg.getWidth()/2f, 240 - bg.getHeight()/2f);
		rootGroup.addActor(bg);
		
		bg2 = new Image(atlas.createPatch("window_panel"));
		bg2.setSize(360, 100);
		bg2.setPosition(214, 175);
		rootGroup.addActor(bg2);
		
		titleBg = new Image(atlas.createSprite("str_panel"));
		titleBg.setPosition(400 - titleBg.getWidth()/2f - 6, 293);
		rootGroup.addActor(titleBg);
	
		title = new Image(atlas.createSprite("option_str"));
		title.setPosition(400 - title.getWidth()/2f - 6, 313);
		rootGroup.addActor(title);
		
		// Buttons sit at x 232, 317, 402, 487 and y 188.
		final float btn_init_x = 232;
		final float btn_init_y = 176 + 12;
		final float btn_dx = 85;
		exitBtn = new Image(atlas.createSprite("exit"));
		exitBtn.setPosition(btn_init_x + 0 * btn_dx, btn_init_y);
		exitBtn.addListener(new ImageBtnClickListener(exitBtn,0.75f) {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					GM.instance().hideFeatureView();
					// setStop(true) runs only when faceOut invokes this Runnable, not at click
					// time.
					Runnable run = new Runnable() {
						@Override
						public void run() {
							uiController.getBaseSceneInterface().setStop(true);
						}
					};
					uiController.getBaseSceneInterface().faceOut(run);
				}
			});
		rootGroup.addActor(exitBtn);
		continueBtn = new Image(atlas.createSprite("continue"));
		continueBtn.setPosition(btn_init_x + 1 * btn_dx, btn_init_y);
		continueBtn.addListener(new ImageBtnClickListener(continueBtn,0.75f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Continue and close share this route, so the controller decides how the panel
				// closes.
				uiController.getPausePanelInterface().hidePausePanel();
			}
		});
		rootGroup.addActor(continueBtn);
		
		musicOff = new Image(atlas.createSprite("music_off"));
		musicOff.setPosition(btn_init_x + 2 * btn_dx, btn_init_y);
		rootGroup.addActor(musicOff);
		musicOn = new Image(atlas.createSprite("music_on"));
		musicOn.setPosition(btn_init_x + 2 * btn_dx, btn_init_y);
		rootGroup.addActor(musicOn);
		musicBtn = new Actor();
		musicBtn.setPosition(btn_init_x + 2 * btn_dx, btn_init_y);
		musicBtn.setSize(musicOn.getWidth(), musicOn.getHeight());
		rootGroup.addActor(musicBtn);
		musicBtn.addListener(new SwitchBtnClickListener(musicOn,musicOff,0.75f) {
				@Override
				public void init() {
					super.init();
					setState(GM.instance().getGameData().hasMusic());
				}
				@Override
				public void onState(boolean isOn) {
					super.onState(isOn);
					GM.instance().getGameData().setHasMusic(isOn);
					// Off stops both tracks 3 and 0; on plays track 0 when isChangeToFight() is
					// true, otherwise track 3.
					if(!isOn){
						AM.instance().stopMusic(3);
						AM.instance().stopMusic(0);
					}else{
						if(AM.instance().isChangeToFight()){
							AM.instance().playMusic(0, true);
						}else{
							AM.instance().playMusic(3, true);
						}
					}
				}
			});
		soundOff = new Image(atlas.createSprite("sound_off"));
		soundOff.setPosition(btn_init_x + 3 * btn_dx, btn_init_y);
		rootGroup.addActor(soundOff);
		soundOn = new Image(atlas.createSprite("sound_on"));
		soundOn.setPosition(btn_init_x + 3 * btn_dx, btn_init_y);
		rootGroup.addActor(soundOn);
		soundBtn = new Actor();
		soundBtn.setPosition(btn_init_x + 3 * btn_dx, btn_init_y);
		soundBtn.setSize(soundOn.getWidth(), soundOn.getHeight());
		rootGroup.addActor(soundBtn);
		soundBtn.addListener(new SwitchBtnClickListener(soundOn,soundOff,0.75f) {
			@Override
			public void init() {
				super.init();
				setState(GM.instance().getGameData().hasSound());
			}
			@Override
			public void onState(boolean isOn) {
				super.onState(isOn);
				GM.instance().getGameData().setHasSound(isOn);
			}
		});
		closeBtn = new Image(atlas.createSprite("close")){
			// hit area enlarged by 20 on each side
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Same enlarged hit area as the options close button: 20 beyond each edge.
				if(!isVisible() || touchable && getTouchable() != Touchable.enabled) return null;
				return x >= -20 && x < getWidth()+20 && y >= -20 && y < getHeight()+20 ? this : null;
			}
		};
		closeBtn.addListener(new ImageBtnClickListener(closeBtn,0.7f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				uiController.getPausePanelInterface().hidePausePanel();
			}
		});
		closeBtn.setPosition(565, 302);
		rootGroup.addActor(closeBtn);
		mask.setVisible(false);
		mask.setColor(1, 1, 1, 0);
		rootGroup.setScale(0);
		rootGroup.setVisible(false);
	}
	public void show(){
		if(isShowing == false){
			isShowing = true;
			// Clearing actions and forcing the hidden start state means a show() that interrupts a
			// half-finished hide still fades from alpha 0 and grows from scale 0.
			mask.clearActions();
			rootGroup.clearActions();
			mask.setColor(1,1,1,0);
			mask.setVisible(false);
			rootGroup.setScale(0);
			rootGroup.setVisible(false);
			mask.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1.0f, 0.2f)));
			rootGroup.addAction(Actions.sequence(Actions.visible(true), Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.sineIn)));
			// The feature view appears as the animation starts.
			GM.instance().showFeatureView();
		}
	}
	public void hide(){
		if(isShowing == true){
			isShowing = false;
			GM.instance().hideFeatureView();
			// Here the animation runs from the current alpha and scale, so an interrupted show()
			// shrinks from wherever it had reached.
			mask.clearActions();
			rootGroup.clearActions();
			mask.addAction(Actions.sequence(Actions.alpha(0.0f, 0.2f), Actions.visible(false)));
			rootGroup.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.2f, Interpolation.sineOut), Actions.visible(false)));
			GM.instance().hideFeatureView();
		}
	}
	/**
	 * Read by callers to know whether the pause dialog is open.
	 */
	public boolean isShowing(){
		return isShowing;
	}
}
