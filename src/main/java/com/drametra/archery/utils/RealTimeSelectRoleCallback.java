/*
 * Receives a role id together with the isUp flag.
 */
package com.drametra.archery.utils;

public interface RealTimeSelectRoleCallback {
	public void onCallback(int roleId,boolean isUp);
}
