/*
 * Drives a spinning thrown projectile that deals area damage where it lands; it is moved by a
 * Box2D body and drawn by a Spine skeleton. cast reactivates and positions the body, restores its
 * saved collision filter, launches it with a fixed spin and loops "animation". step mirrors the
 * body into the actor, and once wud.wjd is set it deactivates the body, switches to "animation2"
 * and calls checkAreaAndHurt. reuse runs when "animation2" completes, through the listener added
 * in initSkeleton, and also from a KTimer on the landing path outside water. hitPerson, set by
 * onHitPerson and cleared by cast, turns the area damage off after a direct hit.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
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

public class HuoQiu extends Weapon {

	protected Skeleton skeleton;
	protected AnimationState state;
	private Role target;
	private boolean isPlayingSpineAnimation = false;
	private boolean flip = false;
	/**
	 * Holds the fixture's starting category, mask and group, so cast can restore collisions after
	 * reuse or the water branch has set emptyFilter.
	 */
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	/**
	 * Set by onHitPerson during a flight; while true, checkAreaAndHurt does nothing, so a direct
	 * hit is not followed by splash damage.
	 */
	private boolean hitPerson = false;
	private RadialBlood radialBlood;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public WeaponUserData wud;
	private Role owner;
	private Filter emptyFilter;
	
	public HuoQiu(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
		setBody(body);
		wud = new WeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 13;
		wud.canJoin = false;
		body.setUserData(wud);
		this.owner = owner;
		// Only the first fixture's filter is saved, and cast applies it to every fixture.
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
		// Unit direction of travel: a velocity of (3, 4) gives cos 0.6 and sin 0.8, placing the
		// blood 65 pixels ahead at an offset of (39, 52).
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
			// The sprite batch is flushed, not ended, before the polygon batch draws the skeleton
			// with the same matrices; it is ended and restarted afterwards.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			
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
	
	public void initSkeleton () {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false,
				"data/roles/merlin/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, "animation", true);
		// Recycles the projectile when the one-shot "animation2" clip finishes; the looping
		// "animation" clip never triggers this.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete (AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("animation2")) {
					HuoQiu.this.reuse();
				}
			}
		});
	}
	
	@Override
	public void step(float delta) {
		Body body = getBody();
		// wud.wjd being set marks the hit to handle; clearing it below keeps the explosion, sound
		// and damage to one run per set.
		if (wud.wjd != null && !wud.inWater) {
			// Deactivating removes the body from the simulation, so it stops moving and colliding
			// while "animation2" plays; cast reactivates it.
			this.body.setActive(false);
			state.setAnimation(0, "animation2", false);
			AM.instance().playUISound(10);
			checkAreaAndHurt();

			// Outside water, reuse is scheduled by timer as well as by the animation listener, so
			// it can run twice.
			new KTimer(2, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					reuse();
				}
			});
			wud.wjd = null;
		} else if (wud.wjd != null && wud.inWater) {
			// In water, the same explosion and damage run, and the filters are emptied. Recycling
			// here relies only on the "animation2" listener.
			this.body.setActive(false);
			state.setAnimation(0, "animation2", false);
			AM.instance().playUISound(10);
			checkAreaAndHurt();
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
		if (first && !wud.hasTail) {
			first = false;
		}
		Vector2 pos = body.getPosition();
		// Metres to pixels at 80 per metre, so a body at (2, 1) places the actor at (160, 80).
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.getRootBone().setRotation(getRotation());
			skeleton.updateWorldTransform();
		}
	}

	public void checkAreaAndHurt() {
		if (!hitPerson) {
			// Weapon position in pixels, which is the same scale that the distance check below
			// uses for the targets' positions.
			Vector2 weaponPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
			Role[] targets = GM.instance().getPhysicController().getTheOtherThree(wud.ownerRef);
			// Expects getTheOtherThree to return at least three entries; null slots and dead roles
			// are skipped.
			for (int i = 0; i<3; i++) {
				if (targets[i] != null && !targets[i].playerAgent.getBattleAgent().isDead) {
					Vector2 targetPos = targets[i].getPosition();
					// A target strictly within 200 pixels is hit: a weapon at (400, 160) reaches a
					// target at (500, 160), which is 100 away, but not one at (600, 160), which is
					// exactly 200 away.
					if (weaponPos.dst(targetPos) < 200) {
						// Damage is credited through the referee only when an owner is set, but
						// beHit runs for every target in range.
						if (wud.ownerRef != null) {
							wud.ownerRef.duelReferee.demage(wud.ownerRef.playerAgent,
									targets[i].playerAgent, false, false);
						}
						targets[i].beHit(false, 1);
					}
				}
			}
		}
	}
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
		// Cleared before super.cast so that area damage is enabled again for the new flight.
		hitPerson = false;
		super.cast(x, y, degree, power, isLastOne, toRight);
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		// Undoes the setActive(false) from step's landing branches.
		body.setActive(true);
		body.setGravityScale(1);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		// Parks the body at (-10, -10) metres with all motion zeroed, while its filters are empty,
		// before the launch transform.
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
		// Launch point is the parent's pixel position plus (x, y), converted to metres; velocity
		// is power along degree, so degree 0 with power 10 gives (10, 0).
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, degree * MathUtils.degreesToRadians);
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		// Spins one full turn per second, clockwise (negative) when the owner faces right and
		// counter-clockwise otherwise.
		if (owner.isToRight()) {
			body.setAngularVelocity(-MathUtils.PI2);
		} else {
			body.setAngularVelocity(MathUtils.PI2);
		}
		// The camera follows the projectile and zooms to 0.4 for the flight.
		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1);
		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "animation", true);
	}

	@Override
	public void reuse() {
		// Clears joints, filters and motion, parks the body, and resets the shared user data
		// through wud.reuse.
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
	public void onHitPerson() {
		// Marks a direct hit, so the landing branches in step skip the area damage.
		super.onHitPerson();
		hitPerson = true;
	}
}
