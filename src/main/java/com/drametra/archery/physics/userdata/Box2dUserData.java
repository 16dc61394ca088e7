package com.drametra.archery.physics.userdata;

/**
 * This is for all box2d objects' userdata
 */
public abstract class Box2dUserData {

}
