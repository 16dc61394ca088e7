package com.drametra.archery.physics.userdata;

/**
 * 最根源的数据，里面不包含一切东西
 */
public class RootUserData extends Box2dUserData {

    //是否在水中
    public boolean inWater = false;

}
