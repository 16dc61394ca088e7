/*
 * Integer codes for three damage categories, held as constants 0 to 2.
 */
package com.drametra.archery.battle.equipment;

public class Demage {
	public static final int Pierce = 0;
	public static final int Heavy = 1;
	public static final int Magic = 2;
}
