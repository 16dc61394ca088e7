/*
 * Base for thrown weapons: a scene2d Group that owns a Box2D body and the shared launch and reset
 * logic. Each frame act first checks the actor against a fixed pixel rectangle, calling forceEnd
 * once per throw when outside, then calls the subclass step only while isRunning is true. cast
 * sets isRunning and activates the body, and reuse takes the actor off the stage and clears isOut
 * and isRunning for the next throw.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.entities.GameMgr;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class Weapon extends Group {

    /**
     * Type codes that subclasses write into WeaponUserData.type, such as STONE and SHURIKEN.
     */
    public static final int ARROW = 1;
    public static final int STONE = 2;
    public static final int FIST = 3;
    public static final int APPLE = 4;
    public static final int DART = 5;
    public static final int SHURIKEN = 6;
    public static final int BASKET = 7;
    public static final int SHOULEI = 8;//手雷
    public static final int BOOMERANG = 9;//回旋镖
    public static final int PHONE = 10;//手机
    public static final int BOOK = 11;//书
    public static final int PIE = 12;//馅饼
    public static final int HUOQIU = 13;//火球
    public static final int MONEY = 14;//钱
    public static final int CAT = 15;//猫

    protected float degree;
    protected float power;
    /**
     * Latch that limits forceEnd to one call per throw; reuse clears it.
     */
    protected boolean isOut = false;
    protected  boolean toRight = true;

    protected Body body;
    /**
     * Drives whether act calls step, and is set by cast and cleared by init; it is a separate flag
     * from WeaponUserData.isRunning.
     */
    protected boolean isRunning;
    protected GameMgr gameMgr;

    public Weapon(GameMgr gameMgr) {
        this.gameMgr = gameMgr;
    }

    /**
     * 重设isRunning
     */
    public void init() {
        isRunning = false;
    }

    public void cast(float x, float y, float degree, float power,boolean isLastOne,boolean toRight) {
        this.isRunning = true;
        this.degree = degree;
        this.power = power;
        this.toRight = toRight;
        body.setActive(true);
    }

    /**
     * 移除并重置武器状态
     */
    public void reuse() {
        remove();
        setPosition(0, 0);
        setRotation(0);
        isOut = false;
        init();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The boundary check runs every frame, even when the weapon is not running.
        if (isOutBoundary()) {
            onOutBoundary();
        }

        if (isRunning) {
            step(delta);
        }
    }

    public abstract void step(float delta);

    public abstract void showBlood();

    public abstract void forceEnd();

    public boolean isRunning() {
        return isRunning;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public void onOutBoundary() {
        // isOut stays true until reuse, so a weapon that stays outside calls forceEnd only once.
        if (!isOut) {
            isOut = true;
            forceEnd();
        }
    }

    public boolean isOutBoundary() {
        // Bounds are in pixels with the edges counted as inside: x from -3000 to 3000, y from
        // -1560 to 2660, so y = 2700 is out.
        if (getX() < -3000 || getX() > 3000 || getY() < -1560 || getY() > 2660) {
            return true;
        }
        return false;
    }

    /**
     * 当子弹与人发生碰撞时的接口
     */
    public void onHitPerson() {

    }

    /**
     * onClick is called when the weapon is clicked
     */
    public void onClick() {

    }

}
