/*
 * Contract for a view that can show and hide an adventure mask.
 */
package com.drametra.archery.ui.interfaces;

public interface AdventureMaskInterface {
	public void showMask();
	public void hideMask();
}
