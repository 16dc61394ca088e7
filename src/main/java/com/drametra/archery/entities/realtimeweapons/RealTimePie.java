/*
 * Runs a thrown weapon whose Box2D body drives its actor. cast clears the body's joints and
 * filters, launches it from the parent's coordinates and restarts the looping Spine "atk"
 * animation. Each step copies the body's pose onto the actor, dividing world units by 0.0125 (80
 * pixels per unit), then advances the skeleton that draw renders through a shared polygon batch.
 * When wud.wjd is set, step consumes it: out of water it schedules reuse, and in water it slows
 * the body and switches its collisions off. reuse parks the body and resets wud, and does its work
 * only while isReused is false.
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

public class RealTimePie extends RealTimeWeapon {
	
	private boolean isPlayingSpineAnimation = false;
	protected Skeleton skeleton;
    protected AnimationState state;
	private boolean flip = false;
	
	/**
	 * Copy of fixture 0's filter, taken at construction and reapplied on every cast after
	 * emptyFilter has switched collisions off.
	 */
	private Filter initFilter = new Filter();
	
	float dragConstant = 0.04f;
	
	/**
	 * Set true by cast and reuse; step clears it once wud.hasTail is false.
	 */
	boolean first = true;
	boolean second = false;
	
	private RadialBlood radialBlood;
	
	private TextureAtlas atlas;
	
	private RealTimeRole owner;
	
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	
	/**
	 * Attached to the body as user data; step reads wjd, inWater, hasTail and isRunning from it,
	 * and clears wjd after handling it.
	 */
	public RealTimeWeaponUserData wud;
	
	public RealTimePie(TextureAtlas atlas, Body b, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		this.owner = owner;

		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();

		// initSkeleton reads owner.isToRight(), so owner must already be assigned.
		initSkeleton();
		
		setBody(b);
		
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = b;
		wud.type = 12;
		wud.canJoin = false;
		b.setUserData(wud);
		
		// Copies the fields one by one, so later setFilterData calls cannot change initFilter; the
		// body needs at least one fixture.
		Filter f = b.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = f.categoryBits;
		initFilter.maskBits = f.maskBits;
		initFilter.groupIndex = f.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();
	}
	
	@Override
	public void showBlood() {
		if(radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			// Places the blood 65 pixels ahead along the flight direction: a velocity of (3,4) has
			// length 5, so the offset is (39,52).
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x/len;
			float sin = lv.y/len;
			float dis = 65;
			radialBlood.setPosition(getX()+dis*cos, getY()+dis*sin);
			radialBlood.setRotation(getRotation());
			radialBlood.start(toRight);
		}
		
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isPlayingSpineAnimation) {

			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());

			// Flushes sprites already queued in the batch so they are drawn before the skeleton,
			// which keeps the draw order.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());

				// The batch is ended and restarted on each side of the debug shapes so the two
				// renderers do not overlap.
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}

			// Restarts the batch after the skeleton pass so super.draw continues with a freshly
			// begun batch.
			batch.end();
			batch.begin();
		}

		super.draw(batch, parentAlpha);
	}
	
	public void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/rainbow/atk", true, .4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, "atk", true);		
		
		// The vertical flip is set only here, from the owner's facing at construction time.
		skeleton.setFlipY(!owner.isToRight());
	}
	
	@Override
	public void step(float dt) {
		Body body = getBody();
			
		// Out of water, a KTimer built with 2 calls reuse; clearing wjd means each wjd value
		// creates only one timer.
		if(wud.wjd != null && !wud.inWater) {
				timer = new KTimer(2, new KCallback() {
					
					@Override
					public void onCallback(boolean isLastOne) {
						RealTimePie.this.reuse();
					}
				});
				wud.wjd = null;
			
		}
		else if(wud.wjd != null && wud.inWater) {
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			wud.wjd = null;
		}
		
		if(first) {
			if(!wud.hasTail) {
				first = false;
			}
		}

		if(first) {
			if(!wud.hasTail) {
				first = false;
			}
		}

		
		
		// Points the body along its velocity: a velocity of (1,1) gives atan2 = π/4, so the actor
		// shows 45 degrees.
		if (wud.isRunning) {
			Vector2 lv = this.body.getLinearVelocity();
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}

		Vector2 pos = body.getPosition();
		// World to pixels: a body at (2,1) puts the actor at (160,80).
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(dt);
			state.apply(skeleton);
			// The rotation is negated when facing left to match the Y flip set in initSkeleton.
			skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());
			skeleton.updateWorldTransform();
		}
	}
	
	@Override
	public void cast(float startX, float startY, float degree, float power, boolean isLastOne, boolean toRight) {
		super.cast(startX, startY, degree, power, isLastOne, toRight);
		
		// Removes joints left over from an earlier flight before the body is moved.
		for(JointEdge joint: body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		
		// Collisions stay off while the body is parked at (-10,-10) and reset; initFilter is
		// restored only after that, just before the launch.
		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		
		body.setGravityScale(1f);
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
		
		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		
		// Parent pixels to world units: a parent x of 100 with startX 60 gives 160 × 0.0125 = 2.
		body.setTransform((getParent().getX()+startX)*0.0125f, (getParent().getY()+startY)*0.0125f, degree*MathUtils.degreesToRadians);
	
		// Launch velocity from the angle: 30° at power 10 gives about (8.66, 5).
		body.setLinearVelocity(MathUtils.cosDeg(degree)*power, MathUtils.sinDeg(degree)*power);
		
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x/0.0125f, pos.y/0.0125f);
		setRotation(body.getAngle()*MathUtils.radiansToDegrees);
		
		// From here step and draw update the skeleton; setToSetupPose clears the pose left from
		// the previous cast.
		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", true);
	}
	
	@Override
	public void reuse() {
		// Repeated calls do nothing while isReused stays true.
		if(!isReused) {
			isReused = true;
			super.reuse();
					
			for(JointEdge joint: body.getJointList()) {
				body.getWorld().destroyJoint(joint.joint);
			}
			
			for(Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			
			body.setGravityScale(1f);
			body.setAngularVelocity(0);
			body.setLinearVelocity(0, 0);
			// Parks the idle body at (-10,-10), with zero velocity and no collisions.
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			
			first = true;
		}
	}
	
	private Filter emptyFilter;

	@Override
	public void destory() {
		if(radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}

}
