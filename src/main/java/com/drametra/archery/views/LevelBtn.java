/*
 * A level button on a map, built from actors the caller supplies and stacked in one Group whose
 * origin is their shared center. The constructor places the unlocked image, locked image, number
 * label, got badge and arrow around that origin, and gives each of the two images its own press
 * listener. setState then picks which overlay shows, while showArrow and hideArrow start or stop
 * the arrow's pulse. A completed click on the unlocked image ends in onClick with the index given
 * at construction.
 */
package com.drametra.archery.views;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class LevelBtn extends Group {
	/**
	 * Values that setState accepts; any other value leaves all visibility unchanged.
	 */
	public static final int LOCK = 0, GOT = 1, OPEN = 2;
	private Image on, off, got, arrow;
	private Label text;
	private int idx;
	/**
	 * Press feedback for the unlocked image: while held it darkens that image, the locked image
	 * and the label to 70%, and on release it restores full color. A completed click is forwarded
	 * as onClick(idx).
	 */
	private ClickListener listener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			onClick(idx);
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			on.setColor(0.7f, 0.7f, 0.7f, 1);
			off.setColor(0.7f, 0.7f, 0.7f, 1);
			text.setColor(0.7f, 0.7f, 0.7f, 1);
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			on.setColor(1, 1, 1, 1);
			off.setColor(1, 1, 1, 1);
			text.setColor(1, 1, 1, 1);
			super.touchUp(event, x, y, pointer, button);
		}
		
	};
	
	/**
	 * Same tint for the locked image, also covering the got badge, but with no clicked override,
	 * so a press here only tints. Because off is added after on, scene2d hit-tests it first, so
	 * while visible it takes touches where the two overlap.
	 */
	private ClickListener listener2 = new ClickListener(){
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer,
				int button) {
			on.setColor(0.7f, 0.7f, 0.7f, 1);
			off.setColor(0.7f, 0.7f, 0.7f, 1);
			text.setColor(0.7f, 0.7f, 0.7f, 1);
			got.setColor(0.7f, 0.7f, 0.7f, 1);
			return super.touchDown(event, x, y, pointer, button);
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {
			on.setColor(1, 1, 1, 1);
			off.setColor(1, 1, 1, 1);
			text.setColor(1, 1, 1, 1);
			got.setColor(1, 1, 1, 1);
			super.touchUp(event, x, y, pointer, button);
		}
	};
	
	public LevelBtn(Image on, Image off, Label text, Image got, Image arrow, int idx){
		this.on = on;
		this.off = off;
		this.text = text;
		this.got = got;
		this.arrow = arrow;
		this.idx = idx;
		addActor(on);
		on.setPosition(-on.getWidth() / 2, -on.getHeight() / 2);
		addActor(off);
		off.setPosition(-off.getWidth() / 2, -off.getHeight() / 2);
		addActor(text);
		text.setPosition(-text.getPrefWidth() / 2, -40);
		// Label, badge and arrow ignore touches, so presses fall through to the images below them.
		text.setTouchable(Touchable.disabled);
		addActor(got);
		got.setPosition(-got.getWidth() / 2 - 2, -4);
		got.setTouchable(Touchable.disabled);
		addActor(arrow);
		arrow.setPosition(-arrow.getWidth() / 2, 3);
		arrow.setTouchable(Touchable.disabled);
		// A bottom-center origin makes the pulse in showArrow shrink toward the arrow's base.
		arrow.setOrigin(arrow.getWidth() / 2, 0);
		this.on.addListener(listener);
		this.off.addListener(listener2);
	}
	
	/**
	 * Empty here, so a click's idx reaches game logic only if a subclass overrides this.
	 */
	public void onClick(int level){
		
	}
	
	public void setLevel(int level){
		text.setText("" + level);
		// Re-centers because the preferred width grows with the digit count, e.g. "12" is wider
		// than "7".
		text.setPosition(-text.getPrefWidth() / 2, -40);
	}
	
	public void showArrow(){
		arrow.setVisible(true);
		// Clearing first keeps repeated calls from stacking pulse loops. The arrow then fades in
		// over 0.5 s and loops scale 1 to 0.8 and back, one second each way.
		arrow.clearActions();
		arrow.setColor(1, 1, 1, 0);
		arrow.setScale(1);
		arrow.addAction(Actions.sequence(Actions.alpha(1f, 0.5f), Actions.forever(Actions.sequence(
				Actions.scaleTo(0.8f, 0.8f, 1),
				Actions.scaleTo(1, 1, 1)
				))));
	}
	
	public void hideArrow(){
		arrow.setVisible(false);
		arrow.clearActions();
	}
	
	/**
	 * LOCK shows the lock, GOT shows the badge, and OPEN hides both and pulses the arrow; only
	 * OPEN shows the arrow.
	 */
	public void setState(int stat){
		switch(stat){
		case LOCK:
			off.setVisible(true);
			got.setVisible(false);
			hideArrow();
			break;
		case GOT:
			off.setVisible(false);
			got.setVisible(true);
			hideArrow();
			break;
		case OPEN:
			off.setVisible(false);
			got.setVisible(false);
			showArrow();
			break;				
		}
	}
}
