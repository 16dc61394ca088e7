/*
 * Drives a thrown shuriken: a scene2d group holding one image that follows a Box2D body, sharing
 * state with the contact code through the user data in wud. cast restores the body's saved
 * collision filter, places and launches the body from the owner's position, and sets it spinning.
 * step then copies the body pose onto the actor each frame, and turns a pending joint definition
 * into a joint that pins the shuriken, or in water into a slow sink. reuse parks the body under
 * the floor and resets state, and destory releases the blood effect.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.GreenBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RealTimeShuriken extends RealTimeWeapon {

	private Image wuqiImg;
	public RealTimeWeaponUserData wud;
	/**
	 * True while the image's texture region is mirrored; since each flip call toggles the region,
	 * cast flips it only when this flag differs from the owner's facing.
	 */
	private boolean flip = false;
	/**
	 * Snapshot of the first fixture's original filter, restored on every cast after the fixtures
	 * were switched to emptyFilter.
	 */
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;

	private RealTimeRole owner;
	private GreenBlood greenBlood;
	
	private Filter emptyFilter;

	public RealTimeShuriken(Image img, Body body, RealTimeRole owner,
			RealTimeGameMgr gameMgr, GreenBlood greenBlood) {
		super(gameMgr);
		this.greenBlood = greenBlood;
		wuqiImg = img;
		wuqiImg.setPosition(-img.getWidth() / 2, -img.getHeight() / 2);
		addActor(wuqiImg);

		setBody(body);
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = RealTimeWeapon.SHURIKEN;
		wud.canJoin = true;
		body.setUserData(wud);

		this.owner = owner;

		// backup the filter data
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		// Copied field by field so the snapshot keeps its values when the fixture's filter is
		// later replaced.
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();
	}
	
	@Override
	public void showBlood() {

		if (greenBlood != null) {
			gameMgr.getMap().getEffectGroup()
					.addActor(greenBlood);

			// The blood is pushed dis pixels ahead along the direction of travel: velocity (3, 4)
			// has length 5, giving cos 0.6 and sin 0.8, so it lands 39 px right of and 52 px above
			// the weapon.
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len;
			float sin = lv.y / len;
			float dis = 65f;
			greenBlood.setPosition(this.getX() + dis * cos, this.getY()
					+ dis * sin);
			greenBlood.setRotation(this.getRotation());

			boolean fl = toRight ? true : false;
			greenBlood.start(fl);
		}
	}

	@Override
	public void step(float delta) {
		// wjd is filled in outside this class on a hit; creating the joint here and then clearing
		// wjd pins the shuriken exactly once, and the empty filter stops further contacts.
		if (wud.wjd != null && wud.inWater == false) {
			body.getWorld().createJoint(wud.wjd);
			body.setAngularVelocity(0);

			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			wud.isRunning = false;
			wud.wjd = null;

		} else if (wud.wjd != null && wud.inWater == true) {
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);

			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			wud.wjd = null;
		}

		// first goes back to false once the user data reports no tail; cast and reuse set it true
		// again.
		if (first && !wud.hasTail) {
			first = false;
		}

		// physics units to pixels
		Vector2 pos = body.getPosition();
		// Dividing by 0.0125 turns metres into pixels, 80 per metre, so a body at (2.5, 1) puts
		// the actor at (200, 80).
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

		// Motion is zeroed before parking so no leftover velocity or spin carries into the new
		// launch.
		body.setGravityScale(1f);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0.0f, 0.0f);
		// 将它重新设定在地板底下、
		body.setTransform(-10.0f, -10.0f, 0.0f);
		body.setLinearDamping(0.0f);

		wud.wjd = null;
		wud.firstCollision = true;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;
		first = true;
		// Collisions come back only now, after the body was parked, using the filter saved in the
		// constructor.
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}

		// mirror the image to match the owner's facing
		if (owner.isToRight()) {
			if (flip) {
				flip = false;
				TextureRegionDrawable bg = (TextureRegionDrawable) wuqiImg
						.getDrawable();
				bg.getRegion().flip(true, false);
			}
		} else {
			if (!flip) {
				flip = true;
				TextureRegionDrawable bg = (TextureRegionDrawable) wuqiImg
						.getDrawable();
				bg.getRegion().flip(true, false);
			}
		}

		// The launch point is the parent's position plus the offset, in metres: parent x 100 and x
		// 60 give 160 × 0.0125 = 2.0.
		body.setTransform((getParent().getX() + x) * 0.0125f,
				(getParent().getY() + y) * 0.0125f,
				MathUtils.degreesToRadians * degree);
		// The speed splits along the aim angle; 30 degrees at power 10 gives (8.66, 5).
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power,
				MathUtils.sinDeg(degree) * power);
		
		wud.isLastOne=isLastOne;


		// Syncs the actor at once so it matches the new body pose before the next step.
		Vector2 pos = body.getPosition();
		float _x = pos.x / 0.0125f;
		float _y = pos.y / 0.0125f;
		setPosition(_x, _y);
		float rotation = body.getAngle() * MathUtils.radiansToDegrees;
		setRotation(rotation);
		
		// 2π rad/s is one turn per second, negative (clockwise) when the owner faces right.
		if(owner.isToRight()){
			body.setAngularVelocity(-2*MathUtils.PI);
		}else{
			body.setAngularVelocity(2*MathUtils.PI);
		}

		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1f);

	}

	@Override
	public void reuse() {
		
		// Repeated calls before the next cast do nothing; cast clears isReused.
		if (isReused) {
			return;
		}

		isReused = true;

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
		// After this, showBlood does nothing, since greenBlood is null.
		if (greenBlood != null) {
			greenBlood.remove();
			greenBlood = null;
		}

	}

}
