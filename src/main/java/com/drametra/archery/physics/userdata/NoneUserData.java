package com.drametra.archery.physics.userdata;

/**
 * 中立阵营没有数据
 */
public class NoneUserData extends Box2dUserData {
}
