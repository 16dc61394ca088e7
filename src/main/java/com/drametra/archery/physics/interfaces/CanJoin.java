package com.drametra.archery.physics.interfaces;

/**
 * 能够用于joint的
 */
public interface CanJoin {

}
