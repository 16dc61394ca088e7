/*
 * Press feedback shared by a button image, an icon and a label. All three are tinted by the press
 * factor while touched and restored to full color on release, while click detection stays with
 * ClickListener.
 */
package com.drametra.archery.views;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class UnlockRoleBtnClickListener extends ClickListener
{
	private Image btn, img;
	private Label text;
	/**
	 * Multiplier for red, green and blue while pressed; for example, 0.7 shows the actors at 70%
	 * brightness, and alpha stays 1.
	 */
	private float press;

	public UnlockRoleBtnClickListener(Image btn, Image img, Label text, float press)
	{
		this.btn = btn;
		this.img = img;
		this.text = text;
		this.press = press;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button)
	{
		btn.setColor(press, press, press, 1f);
		img.setColor(press, press, press, 1f);
		text.setColor(press, press, press, 1f);
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button)
	{
		btn.setColor(1, 1, 1, 1);
		img.setColor(1, 1, 1, 1);
		text.setColor(1, 1, 1, 1);
		super.touchUp(event, x, y, pointer, button);
	}
}
