/*
 * Contract for reacting when Rosa is selected in the guide.
 */
package com.drametra.archery.ui.interfaces;

public interface GuideSelectRosaOkInterface {
	public void onSelectRosa();
}
