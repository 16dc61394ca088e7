/*
 * Contract for a role platform with show, hide and update of roles.
 */
package com.drametra.archery.ui.interfaces;

public interface RolePlatformInterface {
	void showRoles();
	void hideRoles();
	void updateRoles();
}
