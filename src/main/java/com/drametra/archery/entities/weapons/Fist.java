/*
 * Drives a thrown projectile that is moved by a Box2D body and drawn by a Spine skeleton. cast
 * clears the body's joints and collision filters, restores the fixture's saved filter, places the
 * body at the launch point, gives it a velocity, and starts the skeleton animation and camera
 * follow. step copies the body's position and angle to the actor at 80 pixels per metre and
 * advances the skeleton. Once wud.wjd is found set, step plays the closing animation pair and, out
 * of water, schedules reuse, which parks the body at (-10, -10) metres. wud holds the state that
 * step, cast, reuse and forceEnd all read and write.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.WeaponUserData;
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

public class Fist extends Weapon{

	protected Skeleton skeleton;
	protected AnimationState state;
	private Role target;
	private boolean isPlayingSpineAnimation = false;
	private boolean flip = false;
	private boolean ctrlWay = true;
	/**
	 * Keeps the fixture's starting category, mask and group so cast can restore collisions after
	 * reuse or the water branch has replaced them with emptyFilter.
	 */
	private Filter initFilter = new Filter();
	/**
	 * Both names stay "1" until setChanged picks a pair, so the looping clip and the queued
	 * follow-up are the same clip by default.
	 */
	private String animation1Name = "1";
	private String animation2Name = "1";
	private boolean isChanged = false;
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	boolean canClick = true;
	private RadialBlood radialBlood;
	private TextureAtlas atlas;
	private Role owner;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public WeaponUserData wud;
	private Filter emptyFilter;
	
	public Fist (TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		this.owner = owner;
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		// owner must be assigned before this call, because initSkeleton reads owner.isToRight() to
		// set the skeleton's vertical flip.
		initSkeleton();
		setBody(body);
		wud = new WeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 15;
		wud.canJoin = false;
		body.setUserData(wud);
		// Only the first fixture's filter is saved, and cast later applies it to every fixture.
		Filter tmp = body.getFixtureList().get(0).getFilterData(); 
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		emptyFilter = GM.instance().getEmptyFilter();
	}

	@Override
	public void showBlood() {
		gameMgr.getMap().getEffectGroup().addActor(radialBlood);
		Vector2 lv = body.getLinearVelocity();
		float len = lv.len();
		// Unit direction of travel: a velocity of (3, 4) has length 5, giving cos 0.6 and sin 0.8,
		// so the blood is placed 65 pixels ahead at an offset of (39, 52).
		float cos = lv.x/len;
		float sin = lv.y/len;
		float dis = 65;
		radialBlood.setPosition(this.getX() + dis*cos, this.getY() + dis*sin);
		radialBlood.setRotation(this.getRotation());
		radialBlood.start(toRight);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isPlayingSpineAnimation) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// The sprite batch is ended before the polygon batch begins, so the two batches never
			// draw at the same time; both use the same projection and transform matrices.
			batch.end();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();
			
			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(
								batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(
								batch.getTransformMatrix());
				// restart the sprite batch around the debug shapes
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}
			batch.end();
			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * false selects the clip pair "1" then "3", and true selects "2" then "4"; step plays the pair
	 * when the hit is handled.
	 */
	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
		if (!isChanged) {
			animation1Name = "1";
			animation2Name = "3";
		}else {
			animation1Name = "2";
			animation2Name = "4";
		}
	}
	
	public void initSkeleton () {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false,
						"data/roles/frankenstein/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, animation1Name, true);
		skeleton.setFlipY(!owner.isToRight());
	}
	
	@Override
	public void step(float delta) {
		Body body = getBody();
		// wud.wjd being set marks the moment the hit is handled; clearing it below makes each
		// branch run only once per set.
		if (wud.wjd != null && !wud.inWater) {
			ctrlWay = false;
			// Outside water, the projectile is recycled through reuse after the KTimer delay, and
			// ctrlWay is turned off so the body is no longer turned to face its flight direction.
			new KTimer(2, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					reuse();
				}
			});
			wud.wjd = null;
			// Plays the first clip once, then queues the second on the same track with no delay.
			state.setAnimation(0, animation1Name, false);
			state.addAnimation(0, animation2Name, false, 0);
		} else if (wud.wjd != null && wud.inWater) {
			// In water, the body sinks at half gravity and stops spinning, and its filters are
			// emptied so it collides with nothing. No reuse timer is started on this path.
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			state.setAnimation(0, animation1Name, false);
			state.addAnimation(0, animation2Name, false, 0);
			wud.wjd = null;
		}

		if (first && !wud.hasTail) {
			first = false;
		}		
		if (first && !wud.hasTail) {
			first = false;
		}
		// While in flight, the body is turned to its velocity angle, so a velocity of (1, 1) sets
		// the angle to π/4.
		if (wud.isRunning && ctrlWay) {
			Vector2 lv = this.body.getLinearVelocity();
	        float flyAngle = MathUtils.atan2(lv.y, lv.x);
	        body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		Vector2 pos = body.getPosition();
		// Converts metres to pixels at 1/0.0125 = 80 per metre, so a body at (2, 1) puts the actor
		// at (160, 80).
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			// The skeleton is flipped on Y when the owner faces left, so the root rotation is
			// negated in that case to match the actor's angle.
			skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());
			skeleton.updateWorldTransform();
		}
	}
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
		super.cast(x, y, degree, power, isLastOne, toRight);
		// Detaches the body from anything it is jointed to, then empties its filters while it is
		// moved, so the move triggers no contacts.
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		
		body.setGravityScale(1);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		// Parks the body at (-10, -10) metres with all motion zeroed before the real launch
		// transform is applied.
		body.setTransform(-10, -10, 0);
		body.setLinearDamping(0);
		wud.wjd = null;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;
		wud.firstCollision = true;
		
		first = true;
		
		// Restores the saved collision filter, so the body collides again only from the launch
		// point onward.
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		ctrlWay = true;
		// Launch point is the parent's pixel position plus (x, y), converted to metres; velocity
		// is power along degree, so degree 90 with power 10 gives (0, 10).
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, degree * MathUtils.degreesToRadians);
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		
		// The camera follows this actor and zooms to 0.4 for the length of the flight.
		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1);
		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, animation1Name, true);
		// Re-arms the single boost that onClick allows per cast.
		canClick = true;
	}
	
	@Override
	public void reuse() {
		super.reuse();
		// Clears joints, filters and motion the same way cast does, parks the body, and resets the
		// shared user data through wud.reuse.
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
	
	@Override
	public void forceEnd(){
		// Runs only while in flight. It clears isRunning, releases the camera, and reports
		// attackComplete to the owner's agent after the KTimer delay.
		if (wud.isRunning) {
				wud.isRunning = false;
				gameMgr.getFocus().stopFollow();
				gameMgr.getFocus().stopScale();
				new KTimer(1, new KCallback() {
					@Override
					public void onCallback(boolean isLastOne) {
						wud.ownerRef.playerAgent.attackComplete();
					}
				});
		}
	}
	
	@Override
	public void onClick() {
		// Only the first click after a cast counts. While running, it adds an impulse of 0.4 times
		// the current velocity along the direction of travel, applied at the body's position.
		if (canClick) {
			canClick = false;
			if (wud.isRunning) {
				body.applyLinearImpulse(body.getLinearVelocity().x * 0.4f,
								body.getLinearVelocity().y * 0.4f,
								body.getPosition().x, body.getPosition().y, true);
			}
		}
		super.onClick();
	}
}
