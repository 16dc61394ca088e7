/*
 * Single-method callback with no arguments, signalling that attacking is now possible.
 */
package com.drametra.archery.common;

public interface CanAttackCallback {
	void canAttack();
}
