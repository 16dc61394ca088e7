/*
 * Two-float predicate. Each subclass defines when arg1 and arg2 meet its condition.
 */
package com.drametra.archery.utils;

public abstract class KCompare {

	public abstract boolean isMeetCondition(float arg1,float arg2);
	
}
