/*
 * Single-method notification. KTimer and KAsyncTask both call it with true.
 */
package com.drametra.archery.utils;

public interface KCallback {

	public void onCallback(boolean isSuccessed);
}
