/*
 * Gives a level button a pressed look. On touch down it tints the background, text and "got"
 * images to 70% grey and plays UI sound 0; on touch up it restores full white. The text and "got"
 * images are made untouchable in the constructor, so they never catch touches themselves.
 */
package com.drametra.archery.views;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class AdventureLevelBtnClickListener extends ClickListener {

	protected int idx;
	private Image bg;
	private Image text;
	private Image got;

	public AdventureLevelBtnClickListener(Image bg, Image text, Image got, int idx) {
		super();
		this.bg = bg;
		this.text = text;
		this.text.setTouchable(Touchable.disabled);
		this.got = got;
		this.got.setTouchable(Touchable.disabled);
		this.idx = idx;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		bg.setColor(0.7f, 0.7f, 0.7f, 1);
		text.setColor(0.7f, 0.7f, 0.7f, 1f);
		got.setColor(0.7f, 0.7f, 0.7f, 1f);
		AM.instance().playUISound(0);
		// Returning the ClickListener result keeps its press and drag tracking, so touchUp and any
		// click handling still fire for this touch.
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		bg.setColor(1f, 1f, 1f, 1f);
		text.setColor(1f, 1f, 1f, 1f);
		got.setColor(1f, 1f, 1f, 1f);
		super.touchUp(event, x, y, pointer, button);
	}
}
