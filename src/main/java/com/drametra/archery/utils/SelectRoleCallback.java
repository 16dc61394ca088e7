package com.drametra.archery.utils;

/**
 * Reports a role choice; the caller decides whether idx is a slot index or a role id.
 */
public interface SelectRoleCallback {
	/**
	 * idx is 1-based when it is a role id, as with SV's role ids 1..15.
	 */
	public void onCallback(int idx);
}
