/*
 * Gives visual and audio feedback for a chaos-rift start button. On press, it dims the button
 * image, two labels and an extra image together. On release, it restores all four. Both handlers
 * pass through to ClickListener so its click detection still runs.
 */
package com.drametra.archery.utils;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ChaosRiftStartBtnClickListener extends ClickListener{
	private Image btn;
	private Label l1;
	private Label l2;
	private Image img;
	
	public ChaosRiftStartBtnClickListener(Image btn, Label l1, Label l2, Image img)
	{
		this.btn = btn;
		this.l1 = l1;
		this.l2 = l2;
		this.img = img;
	}
	
	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		// 0.75 on each of red, green and blue darkens the actor while keeping it fully opaque.
		btn.setColor(0.75f, 0.75f, 0.75f, 1);
		l1.setColor(0.75f, 0.75f, 0.75f, 1);
		l2.setColor(0.75f, 0.75f, 0.75f, 1);
		img.setColor(0.75f, 0.75f, 0.75f, 1);
		AM.instance().playUISound(0);
		// Returning the parent's result keeps ClickListener's pressed tracking, which decides
		// whether later touchUp and click events arrive.
		return super.touchDown(event, x, y, pointer, button);
	}
	
	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		// White restores each actor's untinted colour, whether or not the release lands over the
		// button.
		btn.setColor(1, 1, 1, 1);
		l1.setColor(1, 1, 1, 1);
		l2.setColor(1, 1, 1, 1);
		img.setColor(1, 1, 1, 1);
		super.touchUp(event, x, y, pointer, button);
	}
}
