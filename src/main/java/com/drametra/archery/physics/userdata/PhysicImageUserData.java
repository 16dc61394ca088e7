/*
 * Userdata on a physics image body that links back to its PhysicImage and records its kind and
 * whether it may still trigger.
 */
package com.drametra.archery.physics.userdata;

import com.drametra.archery.common.PhysicImage;
import com.drametra.archery.physics.interfaces.CanTrigger;

/**
 * 物理图片的UserData
 */
public class PhysicImageUserData extends Box2dUserData implements CanTrigger {

    public enum PhysicImageType{
        None,
        FirePlug, //暗雷
        Water, //水
    }

    public PhysicImage physicImageRef;

    public boolean canTriger = true;

    public PhysicImageType type;
}
