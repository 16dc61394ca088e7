/*
 * Checks the `TM` timer registry, which a `KTimer` joins when constructed and which fires timers
 * through `step`. Because `TM` is a singleton, the registry is cleared before each test. The tests
 * change the registry from inside callbacks: by adding a timer, cancelling one or clearing all of
 * them. Each test counts firings in `fired`.
 */
package com.drametra.archery.managers;

import static org.junit.Assert.assertEquals;

import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;

import org.junit.Before;
import org.junit.Test;

/**
 * The timer registry: timers fire through step, and changes made by callbacks during a step.
 */
public class TMTest {
	/**
	 * Firing counts per callback index, replaced before each test.
	 */
	private int[] fired;

	private KCallback count(final int idx) {
		return new KCallback() {
			@Override
			public void onCallback(boolean isSuccessed) {
				fired[idx]++;
			}
		};
	}

	@Before
	public void clear() {
		TM.instance().clearAllTimer();
		// Three counters cover the most callbacks any test uses.
		fired = new int[3];
	}

	@Test
	public void oneShotTimerFiresOnceAfterItsInterval() {
		new KTimer(1f, count(0));
		TM.instance().step(0.5f);
		assertEquals(0, fired[0]);
		// The elapsed time reaches 0.5 + 0.6 = 1.1, past the 1-second interval, so the timer fires
		// once.
		TM.instance().step(0.6f);
		assertEquals(1, fired[0]);
		// A one-shot timer does not fire again on later steps.
		TM.instance().step(1f);
		assertEquals(1, fired[0]);
	}

	@Test
	public void timerAddedDuringStepWaitsForTheNextStep() {
		new KTimer(0.1f, new KCallback() {
			@Override
			public void onCallback(boolean isSuccessed) {
				new KTimer(0.05f, count(0));
			}
		});
		TM.instance().step(0.1f);
		// The timer created in the callback is not stepped in the step that created it.
		assertEquals(0, fired[0]);
		TM.instance().step(0.1f);
		assertEquals(1, fired[0]);
	}

	@Test
	public void timersCancelledOrClearedDuringStepDoNotFire() {
		final KTimer[] later = new KTimer[1];
		new KTimer(0.1f, new KCallback() {
			@Override
			public void onCallback(boolean isSuccessed) {
				// The cancelled timer is due in this same step, but it does not fire.
				later[0].cancel();
			}
		});
		// Registered after the first timer, so it is due in the step where the first callback
		// runs.
		later[0] = new KTimer(0.1f, count(0));
		TM.instance().step(0.1f);
		TM.instance().step(0.1f);
		assertEquals(0, fired[0]);

		// A scene change inside a callback disposes the scene, which clears every timer.
		new KTimer(0.1f, new KCallback() {
			@Override
			public void onCallback(boolean isSuccessed) {
				TM.instance().clearAllTimer();
			}
		});
		new KTimer(0.1f, count(1));
		TM.instance().step(0.1f);
		// The clear runs before the second timer, which is due in the same step, can fire.
		assertEquals(0, fired[1]);
	}
}
