/*
 * Gives an Image the same press tint as ImageBtnClickListener but plays no sound. Touch down
 * darkens the image by the press factor, and touch up resets it to white. Both handlers pass the
 * event on to ClickListener.
 */
package com.drametra.archery.utils;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ImageBtnNoSoundClickListener extends ClickListener{

	private Image btn;
	private float press;
	public ImageBtnNoSoundClickListener(Image btn,float press){
		this.btn = btn;
		this.press = press;
	}
	@Override
	public boolean touchDown(InputEvent event, float x, float y,
			int pointer, int button) {
		// For example, press 0.5 halves each colour channel while keeping the image opaque.
		btn.setColor(press,press,press,1);
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y,
			int pointer, int button) {
		btn.setColor(1f,1f,1f,1);
		super.touchUp(event, x, y, pointer, button);
	}
	
}
