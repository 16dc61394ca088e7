/*
 * Builds a switch listener over two images with init() and onState() overridden to count reports.
 * It checks that the state set during construction only toggles the images, and that a click flips
 * them and reports the new state once.
 */
package com.drametra.archery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.Test;

/**
 * The switch: the state set while a panel is built shows but does not report, a click flips and
 * reports.
 */
public class SwitchBtnClickListenerTest {

	@Test
	public void initialStateIsShownWithoutOnStateAndClickReportsTheFlip() {
		final Image on = new Image();
		final Image off = new Image();
		final int[] reports = new int[1];
		final boolean[] last = new boolean[1];
		// The on image is visible before any click while no report is counted, which shows that
		// init() already ran during construction and that setState does not call onState.
		SwitchBtnClickListener listener = new SwitchBtnClickListener(on, off, 0.75f) {
			@Override
			public void init() {
				super.init();
				setState(true);
			}

			@Override
			public void onState(boolean isOn) {
				super.onState(isOn);
				reports[0]++;
				last[0] = isOn;
			}
		};
		assertTrue(on.isVisible());
		assertFalse(off.isVisible());
		assertEquals(0, reports[0]);

		// A null event is enough here. The click shows off, hides on and reports false exactly
		// once.
		listener.clicked(null, 0, 0);
		assertFalse(on.isVisible());
		assertTrue(off.isVisible());
		assertEquals(1, reports[0]);
		assertFalse(last[0]);
	}
}
