package com.drametra.archery.utils;

/**
 * Reports the scroll bar position as a fraction from 0 to 1.
 */
public interface ScrollbarListener {
	/**
	 * The 0..1 range is not enforced here, so callers must keep to it.
	 */
	public void onPercent(float percent);
}
