/*
 * Contract for a role select bar that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface RoleSelectBarInterface {
	public void showRoleSelectBar();
	public void hideRoleSelectBar();
}
