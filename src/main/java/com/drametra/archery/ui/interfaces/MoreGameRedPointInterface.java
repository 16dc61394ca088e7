/*
 * Contract for a more-game red point that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface MoreGameRedPointInterface {
	public void showMoreGameRedPoint();
	public void hideMoreGameRedPoint();
}
