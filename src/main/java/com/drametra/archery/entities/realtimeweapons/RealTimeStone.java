/*
 * Drives a thrown stone with the same launch and reset steps as the shuriken: cast restores the
 * saved filter, places the body at the owner-relative point, sends it along the aim angle and
 * spins it. step then copies the Box2D pose onto the image each frame. canJoin is false, and a hit
 * outside water schedules reuse through a KTimer held in the base class. Because of the isReused
 * guard, the reset in reuse runs at most once per cast.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RealTimeStone extends RealTimeWeapon {

	private Image stoneImg;
	public RealTimeWeaponUserData wud;

	/**
	 * Snapshot of the first fixture's filter from construction, put back on each cast.
	 */
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;

	private RealTimeRole owner;
	private RadialBlood radialBlood;
	private Filter emptyFilter;

	public RealTimeStone(Image img, Body body, RealTimeRole owner,
			RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		stoneImg = img;
		this.radialBlood = radialBlood;
		stoneImg.setPosition(-img.getWidth() / 2, -img.getHeight() / 2);
		addActor(stoneImg);

		setBody(body);
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = RealTimeWeapon.STONE;
		// Unlike the shuriken, canJoin is false here.
		wud.canJoin = false;
		body.setUserData(wud);

		this.owner = owner;

		// backup the filter data
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();

	}

	@Override
	public void showBlood() {
		if (radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			// The offset is 40 pixels along the travel direction; velocity (0, -5) gives cos 0 and
			// sin -1, so the blood appears 40 px below the stone.
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len;
			float sin = lv.y / len;
			float dis = 40f;
			radialBlood.setPosition(this.getX() + dis * cos, this.getY()
					+ dis * sin);
			radialBlood.setRotation(this.getRotation());
			boolean fl = toRight ? true : false;
			radialBlood.start(fl);
		}
	}

	@Override
	public void step(float delta) {
		Body body = this.getBody();
		// A joint definition still arrives, but the stone makes no joint and schedules its own
		// reuse instead; the timer sits in the base field so a reuse from elsewhere cancels it.
		if (wud.wjd != null && wud.inWater == false) {
			// a stone does not stick; recycle it after a delay
			timer = new KTimer(2f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					RealTimeStone.this.reuse();
				}
			});
			// Clearing wjd keeps later frames from creating more timers.
			wud.wjd = null;

		} else if (wud.wjd != null && wud.inWater == true) {
			// In water the stone sinks at half gravity, stops spinning and is switched to
			// emptyFilter.
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);

			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			wud.wjd = null;
		}

		if (first && !wud.hasTail) {
			first = false;
		}

		// physics units to pixels
		Vector2 pos = body.getPosition();
		// At 0.0125 metres per pixel, body position (1, 0.5) draws at (80, 40).
		float x = pos.x / 0.0125f;
		float y = pos.y / 0.0125f;
		setPosition(x, y);
		float rotation = body.getAngle() * MathUtils.radiansToDegrees;
		setRotation(rotation);
	}

	@Override
	public void cast(float x, float y, float degree, float power,
			boolean isLastOne, boolean toRight) {
		super.cast(x, y, degree, power, isLastOne, toRight);
		// 首先要断开所有的关节、
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		// 先过滤掉所有的碰撞
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}

		body.setGravityScale(1f);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0.0f, 0.0f);
		// 将它重新设定在地板底下、
		body.setTransform(-10.0f, -10.0f, 0.0f);
		body.setLinearDamping(0.0f);

		wud.wjd = null;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;
		wud.firstCollision = true;
		first = true;
		// Collisions are restored only after the body has been parked and its motion reset.
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}

		// Parent position plus offset, in metres; parent y 40 plus y 0 gives 0.5.
		body.setTransform((getParent().getX() + x) * 0.0125f,
				(getParent().getY() + y) * 0.0125f,
				MathUtils.degreesToRadians * degree);
		// Velocity is the cos and sin of the aim angle times power; 90 degrees at power 8 gives
		// (0, 8).
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power,
				MathUtils.sinDeg(degree) * power);

		wud.isLastOne=isLastOne;

		// Syncs the actor now so it matches the launch pose before the next step.
		Vector2 pos = body.getPosition();
		float _x = pos.x / 0.0125f;
		float _y = pos.y / 0.0125f;
		setPosition(_x, _y);
		float rotation = body.getAngle() * MathUtils.radiansToDegrees;
		setRotation(rotation);

		// One turn per second, clockwise when the owner faces right.
		if (owner.isToRight()) {
			body.setAngularVelocity(-2 * MathUtils.PI);
		} else {
			body.setAngularVelocity(2 * MathUtils.PI);
		}

		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1f);

	}

	@Override
	public void reuse() {
		
		// Repeated calls before the next cast do nothing; cast clears the flag.
		if (isReused) {
			return;
		}
		isReused = true;

		// Runs first, so the actor is removed and any pending timer is cancelled before the body
		// is reset.
		super.reuse();
		// 首先要断开所有的关节、
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		// 先过滤掉所有的碰撞
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}

		body.setGravityScale(1f);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0.0f, 0.0f);
		// 将它重新设定在地板底下、
		body.setTransform(-10.0f, -10.0f, 0.0f);

		wud.reuse();
		first = true;

	}

	@Override
	public void destory() {

		// Once this is null, later showBlood calls skip the effect.
		if (radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}

}
