package com.drametra.archery;

/**
 * Phase of a duel as DuelRefereeSix runs it.
 */
public enum DuelState {
	/**
	 * Reordering these constants changes their ordinal() values and compareTo order.
	 */
	None,
	Ready,
	Start,
	End,
}
