/*
 * Single-method callback handed a PlayerAgent once an attack completes.
 */
package com.drametra.archery.common;

public interface AttackCompleteCallback {
	void onAttackComplete(PlayerAgent ready);
}
