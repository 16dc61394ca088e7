/*
 * Runs a thrown, spinning explosive with two Spine animations: "animation" loops in flight, and
 * "animation2" plays once on detonation. cast resets and launches the body, spinning it one turn
 * per second against the owner's facing, and enables one click. Detonation happens in one of two
 * ways. A wjd outside water, seen in step, triggers it, and so does a click in onClick while the
 * weapon is running. Either way the body is deactivated, "animation2" starts and checkAreaAndHurt
 * damages nearby opponents unless a direct hit was already recorded through onHitPerson. The
 * animation-complete listener and a KTimer callback both lead back to reuse, which parks the body
 * off to the side.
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

public class ShouLei extends Weapon{
	
	protected Skeleton skeleton;
	protected AnimationState state;
	private Role target;
	private boolean isPlayingSpineAnimation = false;
	
	private boolean flip = false;
	/**
	 * Filled from the body's first fixture at construction and restored on every fixture in cast
	 * after the emptyFilter swaps.
	 */
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	
	boolean first = true;
	boolean second = false;
	
	/**
	 * Reset to true only in cast; set to false by either detonation path, so a click after a
	 * contact detonation does nothing.
	 */
	boolean canClick = true;
	
	/**
	 * Cleared in cast and set in onHitPerson; while true, checkAreaAndHurt does no area damage.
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
	
	/**
	 * wud.type is 8 here; owner is stored after initSkeleton, which this class's initSkeleton
	 * allows because it never reads owner.
	 */
	public ShouLei(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood){
		super(gameMgr);
		
		this.radialBlood = radialBlood;
		this.atlas = atlas;

		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		this.initSkeleton();
		
		this.setBody(body);
		wud = new WeaponUserData();
		
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 8;
		wud.canJoin = false;
		body.setUserData(wud);
		
		this.owner = owner;
		
		// Copied field by field so initFilter holds its own values, apart from the fixture's
		// Filter object.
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
		// batch.flush sends the stage batch's pending sprites before the skeleton draws, so
		// earlier sprites stay underneath it; the stage batch is then restarted before super.draw.
		if(isPlayingSpineAnimation == true){
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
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
		SkeletonData skeletonData = SV.getSkeletonData(this.atlas, false,
				"data/roles/terminator/atk", true, (float) 0.4);
		
		skeleton	= new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);

		skeleton.setSkin("default");

		AnimationStateData stateData = new AnimationStateData(skeletonData);

		state = new AnimationState(stateData);
		state.setAnimation(0, "animation", true);
		// Once the one-shot "animation2" finishes, the weapon resets itself; the looping
		// "animation" never triggers this.
		state.addListener(new AnimationState.AnimationStateAdapter()
		{
			@Override
			public void complete (AnimationState.TrackEntry entry) {
				if(entry.getAnimation().getName().equals("animation2")){
					ShouLei.this.reuse();
				}				
			}
		});
	}
	
	@Override
	public void step(float delta) {
		Body body = getBody();
		// Contact detonation outside water: deactivating the body freezes it where it struck,
		// sound 10 plays and the area check runs here, once, because wjd is nulled afterwards.
		if(wud.wjd != null && wud.inWater == false){
			this.body.setActive(false);
			canClick = false;
			state.setAnimation(0, "animation2", false);
			AM.instance().playUISound(10);
			checkAreaAndHurt();
			new KTimer(2, new KCallback(){
				@Override
				public void onCallback(boolean isLastOne) {
					reuse();
				}
			});
			wud.wjd = null;
		}else if(wud.wjd != null && wud.inWater == true){
			// In water there is no explosion; the body sinks at half gravity with its collision
			// filter emptied.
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
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);

		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		// Unlike the flipped-skeleton weapon, the root bone takes the actor rotation unchanged,
		// whichever way the owner faces.
		if(isPlayingSpineAnimation == true){
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.getRootBone().setRotation(getRotation());
			skeleton.updateWorldTransform(); 
		}
	}
	
	@Override
	public void cast(float x, float y, float degree, float power,
			final boolean isLastOne, boolean toRight) {
		// hitPerson is cleared first so the area check of this throw ignores any direct hit from
		// the previous one.
		super.cast(x, y, degree, power, isLastOne, toRight);
		hitPerson = false;
		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}

		// setActive(true) undoes the deactivation made by either detonation path in the previous
		// throw.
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

		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		body.setTransform((getParent().getX() + x) * 0.0125f,
				(getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * (degree));
		// degree 60 with power 8 gives velocity (4.0, 6.93) in body units per second.
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		// 按朝向旋转
		if (owner.isToRight()) {
			// An angular velocity of 2π rad/s is one full turn per second: clockwise for a
			// right-facing owner, counter-clockwise otherwise.
			body.setAngularVelocity(-MathUtils.PI * 2);
		} else {
			body.setAngularVelocity(MathUtils.PI * 2);
		}

		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1);
		

		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		// Restarts the flight loop after a possible "animation2", and re-arms onClick.
		state.setAnimation(0, "animation", true);
		canClick = true;
	}
	
	@Override
	public void reuse() {
		// Reached from the "animation2" listener and from the KTimer callback in step, so it can
		// run more than once per throw.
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
	
	public void checkAreaAndHurt(){
		// Opponents within 200 actor units of the weapon take damage; e.g. weapon at (400, 300)
		// and target at (520, 300) are 120 apart, so the target is hit, while one at (620, 300) is
		// 220 away and is not.
		if (hitPerson == false) {
			Vector2 weaponPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
			// Only indices 0 to 2 are read, so the array from getTheOtherThree must hold at least
			// three entries; null and dead entries are skipped.
			Role[] targets = GM.instance().getPhysicController().getTheOtherThree(wud.ownerRef);

			for (int i = 0; i < 3; i++) {
				if (targets[i]!=null && targets[i].playerAgent.getBattleAgent().isDead==false) {
					Vector2 targetPos = targets[i].getPosition();
					if (weaponPos.dst(targetPos) < 200) {
						// The referee damage call needs an owner, but beHit runs for every target
						// in range either way.
						if(wud.ownerRef != null){
							wud.ownerRef.duelReferee.demage(wud.ownerRef.playerAgent, targets[i].playerAgent, false, false);
						}
						targets[i].beHit(false, 1);
					}
				}
			}
		}
	}
	
	@Override
	public void forceEnd() {
		// Guarded by isRunning, so a second call (for example from onClick after a step
		// detonation) does nothing.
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
	
	@Override
	public void onClick() {
		// One detonation per throw; cast sets canClick back to true.
		if(canClick){
			canClick = false;
			// When the weapon isn't in flight, the click only uses up canClick and passes on to
			// super.onClick.
			if(wud.isRunning){
				body.setActive(false);
				body.setLinearVelocity(0, 0);
				state.setAnimation(0, "animation2", false);
				checkAreaAndHurt();
				forceEnd();
			}
		}
		super.onClick();
	}
	
	@Override
	public void onHitPerson(){
		// Called on a direct hit; the flag blocks the later area check from damaging anyone a
		// second time in the same throw.
		super.onHitPerson();
		hitPerson = true;
	}
}
