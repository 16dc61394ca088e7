/*
 * Builds a modal options dialog: a full-screen mask plus rootGroup, which holds the window art,
 * music, sound and notification toggles bound to saved game-data flags, a button opening the
 * develop panel, and a close button. It starts hidden with the mask transparent and rootGroup at
 * scale 0. show() and hide() animate both over 0.3: the mask fades, and rootGroup scales about the
 * screen centre. Closing goes through the UIController's option panel interface and not through
 * hide() directly.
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

public class OptionPanel extends Group{
	/**
	 * Holds all window content so one scale action animates it; the mask stays outside and only
	 * fades.
	 */
	private Group rootGroup = new Group();
	private UIController uiController;
	private TextureAtlas atlas;
	private Image mask, bg, bg2, titleBg, title, musicOff, musicOn, soundOff, soundOn, notiOff, notiOn, develop, closeBtn;
	private Actor musicBtn, soundBtn, notiBtn;
	public OptionPanel(UIController uiController){
		this.uiController = uiController;
		atlas = AM.instance().getTexAtls("data/images/option_ui/option_ui.atlas");
		mask = new Image(atlas.createSprite("mask"));
		mask.setSize(800, 480);
		addActor(mask);
		
		addActor(rootGroup);
		// The origin is the centre of the 800x480 screen, so scaling grows from the middle.
		rootGroup.setOrigin(400, 240);
		bg = new Image(atlas.createPatch("window_bg"));
		bg.setSize(424, 226);
		// Centred, then shifted 5 right: x = 400 - 212 + 5 = 193, y = 240 - 113 = 127; the title
		// parts carry the same +5.
		bg.setPosition(400 - bg.getWidth()/2f + 5, 240 - bg.getHeight()/2f);
		rootGroup.addActor(bg);
		
		bg2 = new Image(atlas.createPatch("window_panel"));
		bg2.setSize(360, 100);
		bg2.setPosition(219, 175);
		rootGroup.addActor(bg2);
		
		titleBg = new Image(atlas.createSprite("str_panel"));
		titleBg.setPosition(400 - titleBg.getWidth()/2f - 6 + 5, 293);
		rootGroup.addActor(titleBg);
	
		title = new Image(atlas.createSprite("option_str"));
		title.setPosition(400 - title.getWidth()/2f - 6 + 5, 313);
		rootGroup.addActor(title);
		
		// Buttons sit in a row at x 237, 322, 407, 492 and y 188.
		final float btn_init_x = 237;
		final float btn_init_y = 176 + 12;
		final float btn_dx = 85;
		musicOff = new Image(atlas.createSprite("music_off"));
		musicOff.setPosition(btn_init_x + 0 * btn_dx, btn_init_y);
		rootGroup.addActor(musicOff);
		musicOn = new Image(atlas.createSprite("music_on"));
		musicOn.setPosition(btn_init_x + 0 * btn_dx, btn_init_y);
		rootGroup.addActor(musicOn);
		// The transparent actor is added after both images, so it lies on top and receives the
		// taps for the stacked on/off pair.
		musicBtn = new Actor();
		musicBtn.setPosition(btn_init_x + 0 * btn_dx, btn_init_y);
		musicBtn.setSize(musicOn.getWidth(), musicOn.getHeight());
		rootGroup.addActor(musicBtn);
		musicBtn.addListener(new SwitchBtnClickListener(musicOn,musicOff,0.75f) {
				@Override
				public void init() {
					super.init();
					// Seeds the toggle from the stored flag.
					setState(GM.instance().getGameData().hasMusic());
				}
				@Override
				public void onState(boolean isOn) {
					super.onState(isOn);
					GM.instance().getGameData().setHasMusic(isOn);
					// Saves the flag, then stops music track 0 or starts it with playMusic(0,
					// true).
					if(!isOn){
						AM.instance().stopMusic(0);
					}else{
						AM.instance().playMusic(0,true);
					}
				}
			});
		soundOff = new Image(atlas.createSprite("sound_off"));
		soundOff.setPosition(btn_init_x + 1 * btn_dx, btn_init_y);
		rootGroup.addActor(soundOff);
		soundOn = new Image(atlas.createSprite("sound_on"));
		soundOn.setPosition(btn_init_x + 1 * btn_dx, btn_init_y);
		rootGroup.addActor(soundOn);
		soundBtn = new Actor();
		soundBtn.setPosition(btn_init_x + 1 * btn_dx, btn_init_y);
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
		notiOff = new Image(atlas.createSprite("notification_off"));
		notiOff.setPosition(btn_init_x + 2 * btn_dx, btn_init_y);
		rootGroup.addActor(notiOff);
		notiOn = new Image(atlas.createSprite("notification_on"));
		notiOn.setPosition(btn_init_x + 2 * btn_dx, btn_init_y);
		rootGroup.addActor(notiOn);
		notiBtn = new Actor();
		notiBtn.setPosition(btn_init_x + 2 * btn_dx, btn_init_y);
		notiBtn.setSize(notiOn.getWidth(), notiOn.getHeight());
		rootGroup.addActor(notiBtn);
		notiBtn.addListener(new SwitchBtnClickListener(notiOn,notiOff,0.75f) {
				@Override
				public void init() {
					super.init();
					setState(GM.instance().getGameData().hasNoti());
				}
				@Override
				public void onState(boolean isOn) {
					super.onState(isOn);
					GM.instance().getGameData().setHasNoti(isOn);
				}
			});
		develop = new Image(atlas.createSprite("develop"));
		develop.setPosition(btn_init_x + 3 * btn_dx, btn_init_y);
		// The develop image carries its own listener (no overlay actor) and opens the develop
		// panel through the controller.
		develop.addListener(new ImageBtnClickListener(develop,0.75f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				uiController.getDevelopPanelInterface().showDevelopPanel();
			}
		});
		rootGroup.addActor(develop);
		
		closeBtn = new Image(atlas.createSprite("close")){
			// hit area enlarged by 20 on each side
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Mirrors Actor.hit's visibility and touchable checks but accepts points up to 20
				// outside the bounds, e.g. width 40 gives x from -20 to under 60.
				if(!isVisible() || touchable && getTouchable() != Touchable.enabled) return null;
				return x >= -20 && x < getWidth()+20 && y >= -20 && y < getHeight()+20 ? this : null;
			}
		};
		closeBtn.addListener(new ImageBtnClickListener(closeBtn,0.7f){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				uiController.getOptionPanelInterface().hideOptionPanel();
			}
		});
		closeBtn.setPosition(570, 302);
		rootGroup.addActor(closeBtn);
		// This is the hidden state that show() animates from.
		mask.setVisible(false);
		mask.setColor(1, 1, 1, 0);
		rootGroup.setScale(0);
		rootGroup.setVisible(false);
	}
	public void show(){
		// show() and hide() append actions without clearing running ones; swingOut overshoots
		// slightly before settling at scale 1.
		mask.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1.0f, 0.3f)));
		rootGroup.addAction(Actions.sequence(Actions.visible(true), Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.swingOut)));
	}
	public void hide(){
		mask.addAction(Actions.sequence(Actions.alpha(0.0f, 0.3f), Actions.visible(false)));
		rootGroup.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn), Actions.visible(false)));
	}
}
