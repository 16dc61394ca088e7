package com.drametra.archery.utils;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Darkens the button image and its label while pressed and plays UI sound 0 on touch.
 */
public class TextBtnClickListener extends TextBtnNoSoundClickListener{

	public TextBtnClickListener(Image btn,Label text,float press){
		super(btn, text, press);
	}
	@Override
	public boolean touchDown(InputEvent event, float x, float y,
			int pointer, int button) {
		// The sound plays on every touch down, even when the finger then leaves the button and no
		// click follows.
		AM.instance().playUISound(0);
		return super.touchDown(event, x, y, pointer, button);
	}
	
}
