/*
 * Contract for an unlock popup with text, unlock type, seconds and coins needed, and separate
 * confirm and cancel callbacks.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.utils.KCallback;

public interface UnlockPopWindowInterface {
	public void show(String info, int unlockType, float needSecond, int needCoin, KCallback confirmCallback, KCallback cancelCallback);
	public void hide();
}
