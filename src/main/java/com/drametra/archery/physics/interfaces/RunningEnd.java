package com.drametra.archery.physics.interfaces;

/**
 * Marker only: a body whose userdata implements this ends a running weapon.
 */
public interface RunningEnd {

    //This is just interface because I need to know it is the end of Running
}
