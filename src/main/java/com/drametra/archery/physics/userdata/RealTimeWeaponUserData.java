/*
 * Mutable state for one real-time projectile, kept on its Box2D body so collision code can read
 * the owner, a pending weld definition and in-flight flags. reuse() puts a pooled projectile back
 * into its firing state.
 */
package com.drametra.archery.physics.userdata;

import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.entities.realtimeweapons.RealTimeWeapon;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

/**
 * 用于存放实时的子弹数据
 */
public class RealTimeWeaponUserData extends Box2dUserData {

    public RealTimeWeapon weapon;

    public boolean isRunning = true;

    //哪个人拥有这个武器
    public RealTimeRole ownerRef;

    //3 【弹弓】【龙卷风】【子母】
    //这个要join，需要记住两个东西
    public WeldJointDef wjd;

    //若子弹，就应该记住子弹的body
    public Body weaponBody;

    //是否有尾巴
    public boolean hasTail = true;

    public boolean isLastOne = true;

    //是否可以join
    public boolean canJoin;

    public boolean firstCollision;

    //子弹的种类
    public int type = 0;

    public boolean inWater = false;

    public int count = 0;

    public boolean hitPerson = false;

    public void reuse() {
        isRunning = true;
        wjd = null;
        hasTail = true;
        isLastOne = true;
        inWater = false;
        // count restarts at 5 and firstCollision at true, unlike the field defaults of 0 and
        // false, so a new object and a reused one start differently until reuse() runs.
        count = 5;
        firstCollision = true;
        hitPerson = false;
    }
}
