package com.drametra.archery.managers;

import com.drametra.archery.utils.KTimer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Singleton registry that steps every KTimer once per frame, in the order they were registered.
 */
public class TM {
	private static TM s_instance;
	/**
	 * A LinkedHashSet keeps registration order and ignores a timer added twice.
	 */
	private Set<KTimer> timers = new LinkedHashSet<KTimer>();

	public static TM instance() {
		if (s_instance == null) {
			s_instance = new TM();
		}
		return s_instance;
	}

	public void addTimer(KTimer timer) {
		timers.add(timer);
	}

	public void cancelTimer(KTimer timer) {
		// Cancelling a timer that is not registered does nothing.
		timers.remove(timer);
	}

	/**
	 * Steps a copy, because callbacks add and cancel timers (or clear them all on a scene change)
	 * while it runs: a timer added now waits for the next step, and one removed by an earlier
	 * callback is skipped. Completed timers are dropped.
	 */
	public void step(float delta) {
		for (KTimer timer : new ArrayList<KTimer>(timers)) {
			if (!timers.contains(timer)) {
				continue;
			}
			timer.step(delta);
			if (timer.isCompleted()) {
				// Dropped after its final step, so a completed timer is not stepped again unless
				// added again.
				timers.remove(timer);
			}
		}
	}

	public void clearAllTimer() {
		timers.clear();
	}
}
