/*
 * Shows an animated pointer made of two images, hand1 and hand2, both centered on the group origin
 * so setPosition places their centers. show picks one of four looping animations by opType, and
 * each case clears earlier actions first so loops never stack. hide stops the loop. Touch is
 * disabled on the group, so it never blocks taps.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class Hand extends Group {
	private Image hand1;
	private Image hand2;

	public Hand(Image hand1, Image hand2) {
		super();
		this.hand1 = hand1;
		this.hand2 = hand2;

		this.hand1.setPosition(-hand1.getWidth() / 2, -hand1.getHeight() / 2);
		addActor(hand1);

		this.hand2.setPosition(-hand2.getWidth() / 2, -hand2.getHeight() / 2);
		addActor(hand2);
		setTouchable(Touchable.disabled);
	}

	/**
	 * Any other opType changes nothing and leaves the hand as it was.
	 */
	public void show(final float x, final float y, int opType) {
		switch (opType) {
		case 1:
			this.setVisible(true);
			setPosition(x, y);
			this.clearActions();
			hand1.setVisible(false);
			hand2.setVisible(false);
			// Returns false so it never finishes; every 0.7 seconds it swaps which image is
			// visible, and both stay hidden until the first swap.
			this.addAction(new Action() {

				float delay = 0.7f;
				float time = 0f;
				boolean showHand1 = true;

				@Override
				public boolean act(float delta) {
					time += delta;
					if (time >= delay) {
						time = 0;
						if (showHand1) {
							showHand1 = false;
							hand1.setVisible(false);
							hand2.setVisible(true);
						} else {
							showHand1 = true;
							hand1.setVisible(true);
							hand2.setVisible(false);
						}

					}
					return false;
				}
			});
			break;
		case 2:
			this.setVisible(true);
			// Starts 100 left of the target, slides 200 right over one second, pauses 0.3 seconds,
			// then snaps back; type 3 mirrors this from the right.
			setPosition(x - 100, y);
			this.clearActions();
			hand1.setVisible(true);
			hand2.setVisible(false);
			this.addAction(Actions.forever(Actions.sequence(
					Actions.moveBy(200, 0, 1f, Interpolation.sineIn), Actions.delay(0.3f),
					new Action() {

						@Override
						public boolean act(float delta) {
							setPosition(x - 100, y);
							return true;
						}
					})));
			break;
		case 3:
			this.setVisible(true);
			setPosition(x + 100, y);

			this.clearActions();
			hand1.setVisible(true);
			hand2.setVisible(false);
			this.addAction(Actions.forever(Actions.sequence(
					Actions.moveBy(-200, 0, 1f, Interpolation.sineIn), Actions.delay(0.3f),
					new Action() {

						@Override
						public boolean act(float delta) {
							setPosition(x + 100, y);
							return true;
						}
					})));
			break;
		case 4:
			this.setVisible(true);
			setPosition(x + 100, y);
			this.clearActions();
			// Sequence: hand2 for 0.3 seconds, then hand1 while sliding 200 left and 60 down over
			// one second, then hand2 again for 0.3 seconds, then both hidden as it jumps back to
			// the start.
			this.addAction(Actions.forever(Actions.sequence(new Action() {

				@Override
				public boolean act(float delta) {
					hand1.setVisible(false);
					hand2.setVisible(true);
					return true;
				}
			}, Actions.delay(0.3f), new Action() {

				@Override
				public boolean act(float delta) {
					hand1.setVisible(true);
					hand2.setVisible(false);
					return true;
				}

			}, Actions.moveBy(-200, -60, 1f, Interpolation.sineIn), new Action() {

				@Override
				public boolean act(float delta) {
					hand1.setVisible(false);
					hand2.setVisible(true);
					return true;
				}
			}, Actions.delay(0.3f), new Action() {

				@Override
				public boolean act(float delta) {
					hand1.setVisible(false);
					hand2.setVisible(false);
					setPosition(x + 100, y);
					return true;
				}
			})));
			break;
		}
	}

	/**
	 * Clearing actions stops the looping animation started by show.
	 */
	public void hide() {
		this.setVisible(false);
		clearActions();
	}
}
