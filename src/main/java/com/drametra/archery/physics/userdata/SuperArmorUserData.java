/*
 * Userdata that links a life-ring body back to its SuperArmor.
 */
package com.drametra.archery.physics.userdata;

import com.drametra.archery.entities.weapons.skillweapon.SuperArmor;

/**
 * 救生圈的
 */
public class SuperArmorUserData extends Box2dUserData {

    public SuperArmor superArmor;
}
