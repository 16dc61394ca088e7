/*
 * Runs a thrown projectile that carries a looping Spine animation: the body flies under Box2D
 * physics, and the actor copies the body's position and angle on every step. cast detaches and
 * parks the body, restores its original collision filter, places it relative to the parent,
 * launches it and starts camera follow. step watches wud: a wjd outside water stops heading
 * alignment and passes reuse to a KTimer, while a wjd in water halves gravity and clears the
 * collision filter. draw pauses the stage batch so the skeleton can render through the shared
 * polygon batch, and forceEnd clears isRunning so its owner-notification path runs once per throw.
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

public class Pie extends Weapon{
	
	protected Skeleton skeleton;
	protected AnimationState state;
	private Role target;
	private boolean isPlayingSpineAnimation = false;
	
	private boolean flip = false;
	private boolean ctrlWay = true;
	/**
	 * Copied from the body's first fixture at construction and put back on every fixture in cast,
	 * undoing the emptyFilter swaps made in cast, reuse and the in-water branch of step.
	 */
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	
	boolean first = true;
	boolean second = false;
	private RadialBlood radialBlood;
	
	private TextureAtlas atlas;
	private Role owner;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	
	public WeaponUserData wud;
	private Filter emptyFilter;
	
	/**
	 * owner is assigned before initSkeleton because initSkeleton reads owner.isToRight(); wud is
	 * installed as the body's user data so code holding only the body can reach this weapon's
	 * state.
	 */
	public Pie(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood){
		super(gameMgr);
		
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		this.owner = owner;
		
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		this.initSkeleton();
		
		this.setBody(body);
		wud = new WeaponUserData();
		
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 4;
		wud.canJoin = false;
		body.setUserData(wud);
		
		// The three fields are copied by value, so initFilter never shares the Filter object the
		// fixture hands back.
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
		float cos = lv.x / len;
		float sin = lv.y / len;

		// the distance
		float dis = 65f;
		radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
		radialBlood.setRotation(getRotation());
		radialBlood.start(toRight);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The skeleton goes through a separate PolygonSpriteBatch with the stage batch's matrices,
		// so the stage batch is ended first and begun again afterwards, and super.draw and later
		// actors still find it running.
		if(isPlayingSpineAnimation == true){
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			batch.end();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();
			if(debugRenderer != null){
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
		
		super.draw(batch, parentAlpha);		//如果放前面就先绘制了，在后面就后绘制了
	}
	
	public void initSkeleton(){
		// Sets up the looping "atk" animation once; cast later resets the pose and restarts the
		// same track.
		SkeletonData skeletonData = SV.getSkeletonData(this.atlas, false,
				"data/roles/rainbow/atk", true, (float) 0.4);
		
		skeleton	= new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);

		skeleton.setSkin("default");

		AnimationStateData stateData = new AnimationStateData(skeletonData);

		state = new AnimationState(stateData);
		state.setAnimation(0, "atk", true);
		
		// The Y flip follows the owner's facing only at construction; step makes up for a
		// left-facing owner by negating the root bone rotation.
		skeleton.setFlipY(!owner.isToRight());
	}
	
	@Override
	public void step(float delta) {
		Body body = getBody();
		// A wjd outside water ends direction control and hands reuse to a KTimer callback; in
		// water the body instead sinks at half gravity with collisions cleared. Both branches null
		// wjd, so each branch runs once for each wjd set.
		if(wud.wjd != null && wud.inWater == false){
			ctrlWay = false;
			new KTimer(2, new KCallback(){
				@Override
				public void onCallback(boolean isLastOne) {
						reuse();
				}
			});
			wud.wjd = null;
		}else if(wud.wjd != null && wud.inWater == true){
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			wud.wjd = null;
		}
		
		if(first == true && wud.hasTail == false){
			first = false;
		}
		
		if(first == true && wud.hasTail == false){
			first = false;
		}
		
		// 让刚体朝向飞行方向
		if(wud.isRunning == true && ctrlWay == true){
			Vector2 lv = this.body.getLinearVelocity();
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		Vector2 pos = body.getPosition();
		// Body units convert to actor units at 80 per unit (1 / 0.0125); a body at (2, 3) puts the
		// actor at (160, 240).
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);

		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		if(isPlayingSpineAnimation == true){
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			// Negated for a left-facing owner to match the Y-flipped skeleton set in initSkeleton.
			skeleton.getRootBone().setRotation(owner.isToRight()?getRotation():-getRotation());
			skeleton.updateWorldTransform(); 
		}
	}
	
	@Override
	public void cast(float x, float y, float degree, float power,
			final boolean isLastOne, boolean toRight) {
		// Joints are destroyed and motion zeroed before the launch, so no leftover joint or
		// velocity from the previous flight holds the body back.
		super.cast(x, y, degree, power, isLastOne, toRight);
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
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

		// The filter is restored before the final setTransform so the body collides again from its
		// launch point.
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		body.setTransform((getParent().getX() + x) * 0.0125f,
				(getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
		// degree 30 with power 10 gives velocity (8.66, 5.0); the actor position and rotation are
		// synced right away, so the first draw comes before any step.
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		ctrlWay = true;
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);

		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1);
		

		// Until the first cast, step and draw skip the skeleton entirely.
		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", true);
	}
	
	@Override
	public void reuse() {
		// Parks the body at (-10, -10) with no joints, motion or collisions, the same resting
		// state cast sets up before a launch.
		super.reuse();
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}

		body.setGravityScale(1f);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10, -10, 0);

		wud.reuse();

		first = true;
	}
	
	@Override
	public void forceEnd() {
		// Clearing isRunning makes later calls no-ops, so the camera is released and
		// attackComplete is scheduled at most once per cast.
		if (wud.isRunning == true) {
			wud.isRunning = false;
			gameMgr.getFocus().stopFollow();
			gameMgr.getFocus().stopScale();
			
			new KTimer(1, new KCallback(){
				@Override
				public void onCallback(boolean isLastOne) {
					wud.ownerRef.playerAgent.attackComplete();
				}
			});
		}
	}
	
}
