/*
 * A vertical scroll bar made of a background image and a knob, which turns touch height into a
 * fraction from 0 at the top to 1 at the bottom. Each touch event goes through y2percent and then
 * setPercent, which moves the knob via updateBehaviour, and the listener, if one is set, receives
 * the new value. The knob is tinted while a touch is held. Calling setPercent from code moves the
 * knob but does not notify the listener.
 */
package com.drametra.archery.ui;

import com.drametra.archery.utils.ScrollbarListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class ScrollBar extends Group {
	private static final float knob_dx = -5;
	private static final float knob_dy = 0;
	/**
	 * Gap kept below the top edge, so the knob travels from height minus this value down to 0.
	 */
	private static final float top_dy = 23;
	
	private Image bg;
	private Image knob;
	private ScrollbarListener listener;
	private float endY;
	private float startY;
	
	private float percent = 0;
	
	public ScrollBar(Image bg, Image knob, float height) {
		this.bg = bg;
		this.knob = knob;
		this.bg.setSize(12, height);
		
		this.endY = 0;
		this.startY = height - top_dy;
		
		addActor(bg);
		setWidth(bg.getWidth());
		setHeight(bg.getHeight());
		
		this.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				setPercent(y2percent(y));
				if(listener != null) {
					listener.onPercent(percent);
				}
				
				pressed();
				return super.touchDown(event, x, y, pointer, button);
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				setPercent(y2percent(y));
				if(listener != null) {
					listener.onPercent(percent);
				}
				
				super.touchDragged(event, x, y, pointer);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setPercent(y2percent(y));
				if(listener != null) {
					listener.onPercent(percent);
				}
				
				release();
				super.touchUp(event, x, y, pointer, button);
			}
		});
		
		addActor(knob);
		// The knob ignores touches, so presses on it reach the group's listener instead.
		knob.setTouchable(Touchable.disabled);
		updateBehaviour();
	}
	
	
	/**
	 * test the bounds
	 */
	@Override
	public Actor hit(float x, final float y, boolean touchable) {
		if (!isVisible() || touchable && getTouchable() != Touchable.enabled)
			return null;
		
		// Widens the touch target by 10 units on the left and right but keeps it within the bar's
		// height.
		return x >= -10.0F && x < this.getWidth() + 10 && y >= 0.0f && y < this.getHeight() ? this : null;
	}
	
	private void pressed() {
		knob.setColor(0.75F, 0.75F, 0.75F, 1.0F);
	}
	
	private void release() {
		knob.setColor(1, 1, 1, 1);
	}
	
	private void updateBehaviour() {
		// Interpolates from startY at 0 to endY at 1; with height 223, startY is 200, so 0.5
		// places the knob at y 100.
		knob.setPosition(knob_dx, percent * (endY - startY) + startY);
	}
	
	/**
	 * @param percent (0~1)
	 */
	public void setPercent(float percent) {
		this.percent = percent;
		updateBehaviour();
	}
	
	public float getPercent() {
		return percent;
	}
	
	
	public void setScrollbarListener(ScrollbarListener listener) {
		this.listener = listener;
	}
	
	
	private float y2percent(float y) {
		// Touches above startY clamp to 0 and touches below 0 clamp to 1; y 110 gives my 100 and a
		// percent of (100-200)/(0-200) = 0.5.
		float my = y - 10.0F;
		
		if(my > startY)
			return 0;
		else if (my < endY)
			return 1.0F;
		else 
			return (my - startY) / (endY - startY);
	}
}
