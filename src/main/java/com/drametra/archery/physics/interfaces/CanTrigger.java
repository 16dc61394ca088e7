package com.drametra.archery.physics.interfaces;

/**
 * 能够触发trigger
 */
public interface CanTrigger {

}
