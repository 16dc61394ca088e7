/*
 * Contract for a popup shown with text, an int type and a KCallback.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.utils.KCallback;

public interface PopWindowInterface {
	public void show(String info, int type, KCallback callback);
	public void hide();
}
