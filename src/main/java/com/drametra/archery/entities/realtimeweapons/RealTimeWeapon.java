/*
 * Base for the thrown weapons: a scene2d group tied to one Box2D body, whose act calls the
 * subclass step each frame only while isRunning is set. cast marks the weapon running and stores
 * the launch values, and reuse detaches the actor and cancels any pending timer; subclasses extend
 * both. The integer type codes identify each kind of weapon in its physics user data.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class RealTimeWeapon extends Group {

	public static final int ARROW = 1;
	public static final int STONE = 2;
	public static final int FIST = 3;
	public static final int APPLE = 4;
	public static final int DART = 5;
	public static final int SHURIKEN = 6;
	public static final int BASKET = 7;
	public static final int SHOULEI = 8;
	public static final int BOOMERANG = 9;
	public static final int PHONE = 10;
	public static final int BOOK = 11;
	public static final int PIE = 12;
	public static final int HUOQIU = 13;
	public static final int MONEY = 14;
	public static final int CAT = 15;
	

	protected RealTimeGameMgr gameMgr;
	protected Body body;
	protected float degree;
	protected float power;
	protected boolean isRunning;

	protected boolean isOut = false;
	protected boolean toRight = true;
	/**
	 * Cleared by cast; subclasses set it in reuse so a second reset is skipped.
	 */
	protected boolean isReused = false;
	/**
	 * Timer a subclass may start; reuse cancels and destroys it so it cannot fire on a recycled
	 * weapon.
	 */
	protected KTimer timer = null;

	public RealTimeWeapon(RealTimeGameMgr gameMgr) {
		super();
		this.gameMgr = gameMgr;
	}

	public  void init(){
		isRunning=false;
	}

	
	public void cast(float x, float y, float degree, float power,
			boolean isLastOne, boolean toRight) {
		
		// Clearing isReused lets the next reuse run again.
		isReused=false;
		isRunning = true;
		this.degree = degree;
		this.power = power;
		this.toRight = toRight;
		body.setActive(true);
	}

	public abstract void showBlood();

	public abstract void step(float delta);

	public void reuse() {
		
		// Detaches from the parent group and resets the actor pose.
		this.remove();
		this.setPosition(0, 0);
		this.setRotation(0);
		isOut = false;
		// 没用的武器。取消一切关联
		if (timer != null) {
			timer.cancel();
			timer.destroy();
			timer = null;
		}

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// step runs only after super.act, so actions on the group are applied first.
		if (isRunning) {
			this.step(delta);
		}
	}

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

	public abstract void destory();

}
