/*
 * An item for sale, typed as role or chest, with numOrId and level.
 */
package com.drametra.archery.common;

public class SaleGoods {
	public static final int TYPE_ROLE = 0;
	public static final int TYPE_CHEST = 1;
	
	public int type = TYPE_ROLE;
	public int numOrId;
	public int level;
}
