/*
 * Integer codes for the armor categories, held as constants 0 to 2.
 */
package com.drametra.archery.battle.equipment;

public class Armor {
	public static final int Unarmored = 0;
	public static final int Cloth = 1;
	public static final int	Metal = 2;
}
