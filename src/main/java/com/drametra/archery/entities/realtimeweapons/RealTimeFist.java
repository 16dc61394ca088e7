/*
 * Drives a thrown fist: a Box2D body that flies from a launch point and a Spine skeleton that is
 * drawn over it. cast resets the body, restores the saved collision filter, launches it, points
 * the camera at it and starts the looping animation. Each step reacts once to wud.wjd becoming
 * non-null, turns the body along its velocity while wud.isRunning, and copies the body pose onto
 * the actor and the skeleton. The constructor must run before cast, because cast relies on
 * initFilter, emptyFilter and wud. reuse parks the body and resets wud, guarded by isReused.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class RealTimeFist extends RealTimeWeapon {
	protected Skeleton skeleton;
	protected AnimationState state;
	/**
	 * Stays false until the first cast; while it is false, draw and step skip all skeleton work.
	 */
	private boolean isPlayingSpineAnimation = false;
	private boolean flip = false;

	/**
	 * The first fixture's filter as it was at construction, copied field by field so it is kept
	 * apart from the live filter; cast puts it back on every fixture.
	 */
	private Filter initFilter = new Filter();
	private String animation1Name = "1";
	private String animation2Name = "3";

	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	private RadialBlood radialBlood;
	private TextureAtlas atlas;
	private RealTimeRole owner;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public RealTimeWeaponUserData wud;
	private Filter emptyFilter;

	public RealTimeFist(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr,
			RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		this.owner = owner;
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
		setBody(body);

		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 3;
		wud.canJoin = false;
		body.setUserData(wud);

		// save a copy of that init filter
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
			// Unit direction of travel; a velocity of (3, 4) gives len 5, cos 0.6 and sin 0.8, so
			// the blood sits at (39, 52) from the actor.
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len;
			float sin = lv.y / len;
			float dis = 65;
			radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
			radialBlood.setRotation(getRotation());
			radialBlood.start(toRight);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isPlayingSpineAnimation) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// Flushing first draws the sprites already queued, so the skeleton from psb lands on
			// top of them.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end(); // SpineRender会切换程序
				batch.begin();
			}

			// Restarting the batch resets its render state after psb or the debug renderer has
			// drawn.
			batch.end();
			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}

	public void initSkeleton() {

		// The skeleton is loaded at 0.4 scale from the atk data.
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/frankenstein/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);

		state.setAnimation(0, animation1Name, true);
		// The flip comes from the owner's facing at construction; step mirrors the root rotation
		// using the owner's facing at that moment.
		skeleton.setFlipY(!owner.isToRight());
	}

	@Override
	public void step(float delta) {

		Body body = getBody();

		// Outside water, a KTimer of 2 is scheduled to call reuse, and animation1 plays once with
		// animation2 queued straight after it.
		if (wud.wjd != null && !wud.inWater) {
			timer = new KTimer(2, new KCallback() {

				@Override
				public void onCallback(boolean isLastOne) {
					reuse();
				}
			});
			wud.wjd = null;

			state.setAnimation(0, animation1Name, false);
			state.addAnimation(0, animation2Name, false, 0);

		} else if (wud.wjd != null && wud.inWater) {
			body.setGravityScale(0.5f); // make sure gravity is fixed
			body.setAngularVelocity(0); // angular vel is also fixed no spinning

			// now make it can't join anything
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}

			state.setAnimation(0, animation1Name, false);
			state.addAnimation(0, animation2Name, false, 0);

			// Clearing wjd makes each branch run only once for each time it is set.
			wud.wjd = null; // mark it
			// so it
			// won't
			// get
			// again
		}

		if (first && !wud.hasTail) {
			first = false;
		}

		if (first && !wud.hasTail) {
			first = false;
		}

		if (wud.isRunning) {
			Vector2 lv = this.body.getLinearVelocity();
			// The body faces its direction of flight; a velocity of (1, 1) gives π/4 radians.
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		Vector2 pos = body.getPosition();
		// Dividing by 0.0125 multiplies by 80, so a body at (2, 1) puts the actor at (160, 80).
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);

		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta); // Update the state tracks, queuing animations
			// as needed.
			state.apply(skeleton); // Poses skeleton using current
			// animations. This sets the bones'
			// local SRT.
			skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());
			skeleton.updateWorldTransform(); // Use the bones' local SRT to
			// compute their world SRT.
		}
	}

	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
		super.cast(x, y, degree, power, isLastOne, toRight);

		// Joints go first, then the empty filter and a parked, still body, so nothing collides
		// while the fields are reset; initFilter is restored just before launch.
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		body.setGravityScale(1);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10, -10, 0);
		body.setLinearDamping(0);

		wud.wjd = null;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;
		wud.firstCollision = true;

		first = true;
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}

		// x and y are offsets from the parent actor, taken into body units: a parent at 100 with x
		// = 60 gives 2.0.
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f,
				MathUtils.degreesToRadians * degree);
		// Degree 90 with power 10 gives a velocity of (0, 10).
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		gameMgr.getFocus().setFollowActor(this, 0.0f, 0.0f, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1f);

		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, animation1Name, true);

	}

	@Override
	public void reuse() {
		// A single reset for each cast, even if the timer and other callers both call reuse.
		if (!isReused) {
			isReused = true;
			super.reuse();
			for (JointEdge joint : body.getJointList()) {
				body.getWorld().destroyJoint(joint.joint);
			}
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			body.setGravityScale(1);
			body.setAngularVelocity(0);
			body.setLinearVelocity(0, 0);
			body.setTransform(-10, -10, 0);
			wud.reuse();
			first = true;
		}
	}

	@Override
	public void destory() {
		// With radialBlood null, showBlood does nothing afterwards.
		if (radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}

}
