/*
 * Runs a spinning thrown weapon that explodes on impact. cast clears and relaunches the Box2D
 * body, sets a spin of one turn per second in a direction chosen by the owner's facing, points the
 * game focus at it and loops the Spine "animation". When wud.wjd is set out of water, step freezes
 * the body, plays "animation2" once, plays a sound, damages anyone within 200 pixels and starts a
 * KTimer that calls reuse. The animation listener also calls reuse when "animation2" completes;
 * the isReused guard makes whichever call comes second do nothing. step copies the body's pose to
 * the actor, dividing world units by 0.0125 (80 pixels per unit).
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.AM;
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

import java.util.List;

public class RealTimeShouLei extends RealTimeWeapon {
	
	protected Skeleton skeleton;
    protected AnimationState state;
    private boolean isPlayingSpineAnimation = false;
	/**
	 * Copy of fixture 0's filter, taken at construction and reapplied on every cast after
	 * emptyFilter has turned collisions off.
	 */
	private Filter initFilter = new Filter();
	
	float dragConstant = 0.04f;
	
	boolean first = true;
	boolean second = false;
	
	private RadialBlood radialBlood;
	
	private TextureAtlas atlas;
    
    protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	
	/**
	 * Attached to the body as user data; step reads wjd and inWater, checkAreaAndHurt reads
	 * hitPerson, ownerRef and weaponBody.
	 */
	public RealTimeWeaponUserData wud;
	private RealTimeRole owner;
	private Filter emptyFilter;
	public RealTimeShouLei(TextureAtlas atlas, Body b, RealTimeRole o, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();

		initSkeleton();
		
		setBody(b);

		wud = new RealTimeWeaponUserData();
		wud.ownerRef = o;
		wud.weaponBody = b;
		wud.type = 8;
		wud.canJoin = false;
		b.setUserData(wud);
		
		owner = o;
		
		// Copies the fields one by one so later setFilterData calls cannot change initFilter; the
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
			// Places the blood 65 pixels along the unit velocity: a velocity of (3,4) gives an
			// offset of (39,52).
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

			// Flushes queued sprites first so they are drawn before the skeleton drawn by psb.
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
				batch.end();
				batch.begin();
			}

			// Ends and restarts the batch so super.draw continues with a freshly begun batch.
			batch.end();
			batch.begin();
		}

		super.draw(batch, parentAlpha);
	}
	
	public void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/terminator/atk", true, .4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		
		state = new AnimationState(stateData);
		state.setAnimation(0, "animation", true);

		// the explosion animation recycles the weapon once it has played
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// The looping "animation" fires complete at the end of every loop, so only the
				// name check stops it from calling reuse.
				if (entry.getAnimation().getName().equals("animation2")) {
					RealTimeShouLei.this.reuse();
				}
			}
		});
		
	}
	
	@Override
	public void step(float dt) {
		Body body = getBody();
		
		// Deactivating the body stops the simulation, so the explosion stays where the impact
		// happened.
		if(wud.wjd != null && !wud.inWater) {
			this.body.setActive(false);
			state.setAnimation(0, "animation2", false);
			AM.instance().playUISound(10);
			// Damage is applied once per impact, because wjd is cleared below.
			checkAreaAndHurt();
			timer = new KTimer(2, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					RealTimeShouLei.this.reuse();
				}
			});
			wud.wjd = null;
		}
		else if(wud.wjd != null && wud.inWater){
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

		// World to pixels: a body at (2,1) puts the actor at (160,80).
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(dt);
			state.apply(skeleton);
			// The root bone follows the body angle, so the skeleton turns with the body's spin.
			skeleton.getRootBone().setRotation(getRotation());
			skeleton.updateWorldTransform();
		}
	}
	
	@Override
	public void cast(float startX, float startY, float degree, float power, boolean isLastOne, boolean toRight) {
		super.cast(startX, startY, degree, power, isLastOne, toRight);
		
		for(JointEdge joint: body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		
		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		
		// Reactivates the body, which the explosion branch in step deactivated.
		body.setActive(true);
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
		// Resetting hitPerson lets checkAreaAndHurt deal damage again on this flight.
		wud.hitPerson = false;

		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		
		// Parent pixels to world units: a parent x of 100 with startX 60 gives 160 × 0.0125 = 2.
		body.setTransform((getParent().getX()+startX)*0.0125f, (getParent().getY()+startY)*0.0125f, degree*MathUtils.degreesToRadians);
	
		body.setLinearVelocity(MathUtils.cosDeg(degree)*power, MathUtils.sinDeg(degree)*power);
		
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x/0.0125f, pos.y/0.0125f);
		setRotation(body.getAngle()*MathUtils.radiansToDegrees);
		
		// 2π rad/s is one full turn per second, clockwise (negative) when the owner faces right.
		if(owner.isToRight()){
			body.setAngularVelocity(-2f*MathUtils.PI);
		}
		else{
			body.setAngularVelocity(2f*MathUtils.PI);
		}
		
		gameMgr.getFocus().setFollowActor(this, 0, 0, false, .2f, null);
		gameMgr.getFocus().scaleTo(.4f, false, 1);
		
		// setToSetupPose clears any pose left from "animation2" before the loop restarts.
		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "animation", true);
	}
	
	@Override
	public void reuse() {
		// Both the KTimer and the animation listener call this, so the guard keeps the reset to
		// one run.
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
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			first = true;
		}
	}
	
	/**
	 * Hits every living enemy within 200 pixels when the owner's agent is the hero, and otherwise
	 * only a living player1. The distance test includes the edge: a weapon at (100,0) and a target
	 * at (220,160) are 200 apart and are hit.
	 */
	public void checkAreaAndHurt() {
		if(!wud.hitPerson) {
			Vector2 weaponPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
			if(wud.ownerRef.getRealTimePlayerAgent().isHero()) {
				List<RealTimePlayerAgent> enemys = gameMgr.getAllEnemy();
				for(int i = 0; i < enemys.size(); i++) {
					if(!enemys.get(i).isDead()){
						// A new Vector2 holds the difference so weaponPos stays unchanged for the
						// next enemy in the loop.
						if(new Vector2().add(weaponPos).sub(enemys.get(i).getRealTimeRoleRef().getPosition()).len() <= 200f) {
							gameMgr.demage(wud.ownerRef.getRealTimePlayerAgent(), enemys.get(i), false);
						}
					}
				}
			}
			else {
				RealTimePlayerAgent player1 = gameMgr.getPlayer1();
				if(!player1.isDead()) {
					if(new Vector2().add(weaponPos).sub(player1.getRealTimeRoleRef().getPosition()).len() <= 200f) {
						gameMgr.demage(wud.ownerRef.getRealTimePlayerAgent(), player1, false);
					}
				}
				
			}
		}
	}

	@Override
	public void destory() {
		if(radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}

}
