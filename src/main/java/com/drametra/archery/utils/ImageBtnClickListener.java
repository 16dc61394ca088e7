/*
 * Adds press feedback to an Image used as a button. Touch down tints the image by the press factor
 * and plays UI sound 0 through AM. Touch up restores a white tint. Both handlers then call
 * ClickListener, so its click detection and return value still apply.
 */
package com.drametra.archery.utils;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ImageBtnClickListener extends ClickListener{

	private Image btn;
	private float press;
	public ImageBtnClickListener(Image btn,float press){
		this.btn = btn;
		this.press = press;
	}
	@Override
	public boolean touchDown(InputEvent event, float x, float y,
			int pointer, int button) {
		// press scales RGB while alpha stays 1. For example, 0.7 draws the image at 70%
		// brightness.
		btn.setColor(press,press,press,1);
		AM.instance().playUISound(0);
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y,
			int pointer, int button) {
		// A white tint shows the texture's own colours again.
		btn.setColor(1f,1f,1f,1);
		super.touchUp(event, x, y, pointer, button);
	}
	
}
