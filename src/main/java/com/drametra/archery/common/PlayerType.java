/*
 * Who controls a player: local input, AI, or the network.
 */
package com.drametra.archery.common;

public enum PlayerType {
	NativePlayer,
	AiPlayer,
	NetPlayer,
}
