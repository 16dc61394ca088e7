/*
 * Kinds of battle map; only one, CityMap, is defined.
 */
package com.drametra.archery.common;

public enum MapType {
	CityMap,
}
