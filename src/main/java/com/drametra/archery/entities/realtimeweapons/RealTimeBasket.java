/*
 * Runs a pooled thrown weapon whose body cannot stick to targets and whose look is a looping Spine
 * skeleton. The constructor loads the skeleton and builds the body's user-data record. cast resets
 * the body, launches it and starts the animation. step reacts to a hit by switching animation and,
 * outside water, scheduling reuse two seconds later. Each step also aligns the body with its
 * velocity and copies its transform to both the actor and the skeleton. draw swaps to a polygon
 * batch to render the skeleton before the normal actor drawing.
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

public class RealTimeBasket extends RealTimeWeapon {

protected Skeleton skeleton;
protected AnimationState state;
	
	/**
	 * Stays false until the first cast, so step skips the skeleton update and draw skips the
	 * skeleton until then.
	 */
	private boolean isPlayingSpineAnimation = false;

	private boolean flip = false;
	
	private Filter initFilter = new Filter();
	
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	
	private RadialBlood radialBlood;
	
	private TextureAtlas atlas;
	
	private RealTimeRole owner;
	
	public RealTimeWeaponUserData wud;
	
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	private Filter emptyFilter;
	protected PolygonSpriteBatch psb;
	
	public RealTimeBasket (TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		
		this.radialBlood = radialBlood;
		
		this.atlas = atlas;
		
		this.owner = owner;
		
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer =GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		
		initSkeleton();
		
		setBody(body);
		
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 7;
		// Because canJoin is false, a hit never becomes a joint here; step only uses wjd as a
		// signal that a hit happened.
		wud.canJoin = false;// 无法attach在target上
		body.setUserData(wud);
		
		// 保存初始filter，发射时恢复
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();
	}

	@Override
	public void showBlood () {
		if (radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			// dis 是指血液出现的位置距离中心点的距离
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len, sin = lv.y / len;
			float dis = 65;
			// The blood is placed 65 px ahead along the flight direction: velocity (0, -2) gives
			// cos 0 and sin -1, so an offset of (0, -65).
			radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
			radialBlood.setRotation(getRotation());
			radialBlood.start(toRight);
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		if(isPlayingSpineAnimation){
			// The stage batch is ended so the polygon batch can draw the skeleton with the same
			// projection and transform, then restarted so super.draw and later actors keep using
			// it.
			batch.end();
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				
				batch.end();
				
				batch.begin();
					debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}
			
			batch.end();
			batch.begin();
		}
		
		// Children added to this group still draw after the skeleton, on top of it.
		super.draw(batch, parentAlpha);
	}
	
	public void initSkeleton () {
		// The atlas and owner fields must be set before this runs, which the constructor does.
		SkeletonData skeletonData = SV.getSkeletonData(atlas,false, "data/roles/redhood/atk", true, 0.4f);
		
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		// Track 0 loops "animation"; cast restarts it from the setup pose on every launch.
		state.setAnimation(0, "animation", true);
		// Flip is decided once here, from the owner's facing at construction; step negates the
		// root rotation to match it.
		skeleton.setFlipY(!owner.isToRight());
		
	}
	
	@Override
	public void step(float delta) {
		Body body = getBody();
		if(wud.wjd != null && !wud.inWater){
			// 命中后2秒回收
			timer = new KTimer(2f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					reuse();
				}
			});
			wud.wjd = null;
			// Clearing wjd first makes this branch, the timer and the non-looping "animation2"
			// start happen once per hit.
			state.setAnimation(0, "animation2", false);
		}else if(wud.wjd != null && wud.inWater){
			// 重力加速度为0.5倍
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			// In water no reuse timer is scheduled; gravity is halved and collisions stop, and
			// isRunning keeps the angle following the velocity.
			state.setAnimation(0, "animation2", false);
			wud.wjd = null;
		}
		
		if (first && !wud.hasTail) {
			first = false;
		}
		
		if (first && !wud.hasTail) {
			first = false;
		}
		
		if (wud.isRunning) {
			Vector2 lv = this.body.getLinearVelocity();
			
			// 朝向飞行方向
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			// Velocity (-4, 0) gives atan2 = π, so the basket points left.
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		
		Vector2 pos = body.getPosition();
		// Body units times 80 give actor pixels: body x 1.5 puts the actor at x 120.
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		if (isPlayingSpineAnimation) {
			// The skeleton follows the actor's position each step, and the animation advances by
			// delta only while playing.
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			// A facing-left owner has the skeleton flipped in Y, so the angle is negated: a 30°
			// flight turns the root bone -30°.
			skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());// 角度反转
			skeleton.updateWorldTransform();
 		}
	}

	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {

        super.cast(x, y, degree, power, isLastOne, toRight);
        
        // cast first repeats the reset that reuse performs, so a basket still attached, sunk or
        // mid-flight starts from a clean, parked body.
        for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		body.setGravityScale(1.0f);
		body.setAngularVelocity(0); 
		body.setLinearVelocity(0, 0);
		body.setTransform(-10, -10, 0);
		// Linear damping is zeroed so the launch speed is not reduced by any damping set on the
		// body before.
		body.setLinearDamping(0);
		
		wud.wjd = null;
		wud.isRunning = true;
		wud.hasTail = true;
		// Re-pointing the record at this weapon and restoring the flags lets a recycled basket be
		// launched again.
		wud.weapon = this;
		
		wud.firstCollision = true;
		this.first = true;
		// 发射出去的时候，更新filter
		for (Fixture f : body.getFixtureList()) {
			// The saved filter replaces the empty one set above, so collisions resume only after
			// the reset steps are done.
			f.setFilterData(initFilter);
		}
		
		// Parent x 40 plus x 200 gives 240 * 0.0125 = 3 body units.
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
		
		// Power is split along the launch angle: 60° at power 8 gives (4, 6.93).
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		// From here on, step updates the skeleton and draw renders it.
		isPlayingSpineAnimation = true;
		
		// Setup pose clears bone state left by the earlier "animation2" run before the loop
		// restarts.
		skeleton.setToSetupPose();
		state.setAnimation(0, "animation", true);
	}

	@Override
	public void reuse() {
		// The guard makes only the first call after a launch do the teardown, even if the timer
		// and another caller both call reuse.
		if (!isReused) {
			isReused = true;
			
			super.reuse();
			
			for (JointEdge joint : body.getJointList()) {
				body.getWorld().destroyJoint(joint.joint);
			}
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			body.setGravityScale(1.0f);
			body.setAngularVelocity(0); 
			body.setLinearVelocity(0, 0);
			// The body is parked at (-10, -10), still and without collisions, until the next cast.
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			// first is reset for the next life; cast also resets it.
			first = true;
		}
	}
	
	@Override
	public void destory() {
		// After this, showBlood does nothing because radialBlood is null.
		if (radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}
}
