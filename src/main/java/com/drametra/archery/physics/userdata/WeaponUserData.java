/*
 * State for one turn-based projectile, kept on its Box2D body so collision code can reach the
 * owner, the weld definition and the in-flight flags; reuse() restores these before the projectile
 * is fired again.
 */
package com.drametra.archery.physics.userdata;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.weapons.Weapon;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

/**
 * 武器上的，弓弩，尾部，其他的？
 */
public class WeaponUserData extends Box2dUserData {

    public Weapon weapon;

    public boolean isRunning = true;

    //哪个人拥有这个武器
    public Role ownerRef;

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

    public void reuse() {
        isRunning = true;
        // Clearing wjd means a reused projectile holds no weld until a new definition is stored.
        wjd = null;
        hasTail = true;
        isLastOne = true;
        inWater = false;
        // count becomes 5, not its field default of 0.
        count = 5;
        firstCollision = true;
    }
}
