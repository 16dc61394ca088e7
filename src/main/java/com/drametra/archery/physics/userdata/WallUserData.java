package com.drametra.archery.physics.userdata;

import com.drametra.archery.physics.interfaces.CanJoin;
import com.drametra.archery.physics.interfaces.RunningEnd;

/**
 * 墙壁，需要固定的
 */
public class WallUserData extends Box2dUserData implements RunningEnd,CanJoin {
}
