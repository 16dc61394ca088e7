package com.drametra.archery.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Darkens the button image and its label while pressed, without a touch sound.
 */
public class TextBtnNoSoundClickListener extends ClickListener{

	private Image btn;
	private Label text;
	private float press;
	private Color textColor = new Color();
	public TextBtnNoSoundClickListener(Image btn,Label text,float press){
		this.btn = btn;
		this.text = text;
		this.press = press;
	}
	@Override
	public boolean touchDown(InputEvent event, float x, float y,
			int pointer, int button) {
		// The label keeps its own tint and alpha: its colour is saved on the first press and
		// only RGB is scaled by press.
		if(!isPressed()){
			textColor.set(text.getColor());
		}
		// The image's alpha is forced to 1 while it is pressed and again on release.
		btn.setColor(press,press,press,1);
		text.setColor(textColor.r*press,textColor.g*press,textColor.b*press,textColor.a);
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y,
			int pointer, int button) {
		btn.setColor(1f,1f,1f,1);
		// Restores the colour saved at the first press, so any colour set on the label while it is
		// held is lost.
		text.setColor(textColor);
		super.touchUp(event, x, y, pointer, button);
	}
	
}
