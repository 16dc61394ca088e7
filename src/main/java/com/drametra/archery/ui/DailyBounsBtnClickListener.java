/*
 * While pressed, the image and its label are dimmed to the given grey level, and on release they
 * go back to white. Each event is passed on to ClickListener so that click detection still works.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class DailyBounsBtnClickListener extends ClickListener{
	private Image btn;
	private Label lb1;
	private float press;
	public DailyBounsBtnClickListener(Image btn, Label lb1, float press) {
		super();
		this.btn = btn;
		this.lb1 = lb1;
		this.press = press;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		btn.setColor(press, press, press, 1f);
		lb1.setColor(press, press, press, 1);
		// Returning the super result keeps the touch, so touchUp is still delivered.
		return super.touchDown(event, x, y, pointer, button);
	}
	
	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
			btn.setColor(1f, 1f, 1f, 1f);
			lb1.setColor(1, 1, 1, 1);
		super.touchUp(event, x, y, pointer, button);
	}
}
