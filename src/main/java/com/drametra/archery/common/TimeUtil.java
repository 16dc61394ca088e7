/*
 * Tells whether two millisecond timestamps fall on the same calendar day in the default time zone.
 */
package com.drametra.archery.common;

import java.util.TimeZone;

class TimeUtil {

	final static public long MILLIS_IN_DAY = 86400000L;
	final static public int SECONDS_IN_DAY = 86400;
	
	/**
	 * Rejects pairs a full day or more apart, then compares day numbers after shifting each
	 * timestamp by its zone offset.
	 */
	public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        long interval = ms1 - ms2;
        return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY && toDay(ms1) == toDay(ms2);
    }
    private static long toDay(long millis) {
    	long rs =  ((millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY);
    	System.out.println(rs);
        return rs;
    }
    
}
