package com.drametra.archery.physics.userdata;

import com.drametra.archery.physics.interfaces.CanJoin;
import com.drametra.archery.physics.interfaces.RunningEnd;

/**
 * 水面
 */
public class WaterUserData extends Box2dUserData implements RunningEnd,CanJoin  {
}
