/*
 * A thrown weapon whose look is a looping Spine skeleton drawn through a separate
 * PolygonSpriteBatch, with the actor following a Box2D body. cast resets the body, restores its
 * saved filter, launches it, and turns skeleton playback on. While wud.isRunning is set, step
 * turns the body to face its velocity. When a joint definition appears in the user data, no joint
 * is made: on land a two-second KTimer calls reuse, and in water the body drifts at half gravity.
 * reuse and destory work as the once-per-cycle reset and the blood-effect cleanup.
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

public class RealTimeCat extends RealTimeWeapon {
	
	protected Skeleton skeleton;
	protected AnimationState state;
	
	/**
	 * Set by cast; until then draw and step skip the skeleton entirely.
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
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public RealTimeWeaponUserData wud;
	private Filter emptyFilter;
	
	public RealTimeCat(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		this.owner = owner;
		// Renderer, debug renderer and polygon batch come from GM; draw switches from the stage
		// batch to psb and back.
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		// initSkeleton reads atlas and owner, so both must be assigned before this call.
		initSkeleton();
		setBody(body);
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		// Type 15 with canJoin false marks this weapon as one that does not stick through a joint.
		wud.type = 15;
		wud.canJoin = false;		
		
		body.setUserData(wud);
		// Needs at least one fixture; the values go into this class's own Filter object.
		Filter tmp = (body.getFixtureList().get(0)).getFilterData();
		this.initFilter.categoryBits = tmp.categoryBits;
		this.initFilter.maskBits = tmp.maskBits;
		this.initFilter.groupIndex = tmp.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();
	}
	
	@Override
	public void showBlood() {
		if(radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len;
			float sin = lv.y / len;
			float dis = 65.0f;
			radialBlood.setPosition(this.getX() + dis*cos, this.getY() + dis * sin);
			radialBlood.setRotation(this.getRotation());
			radialBlood.start(this.toRight);
		}
	}
	
	@Override 
	public void draw(Batch batch, float parentAlpha) {		
		// The stage batch is ended before psb begins and restarted afterwards, so only one batch
		// draws at a time. psb takes the same projection and transform, so the skeleton lines up
		// with the actor.
		if (isPlayingSpineAnimation) {
			batch.end();
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();

			// The debug shapes use the batch's matrices; each end/begin pair flushes what the
			// batch had pending before and after the debug draw.
			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(
						batch.getProjectionMatrix()); // setup the ShapeRenderer
														// to use the same
														// coordinate system as the
														// SkeletonRendererDebug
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
		// Children such as any other actors are drawn by the group after the skeleton.
		super.draw(batch, parentAlpha);
	}
	
	public void initSkeleton() {	
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/missbeard/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		// Track 0 loops "animation" from the start; cast sets it again when thrown.
		state.setAnimation(0, "animation", true);
		
		// The flip is fixed from the owner's facing at construction; step negates the root
		// rotation for left-facing owners to match.
		skeleton.setFlipY(!this.owner.isToRight());
		
	}
	
	@Override	
	public void step(float delta) {
		Body body = getBody();
		// A hit on land only schedules recycling: after two seconds the timer calls reuse. The
		// animation is switched to non-looping so it plays out once.
		if(wud.wjd != null && !wud.inWater) {
			// recycle the weapon two seconds after it hits
			timer = new KTimer(2, new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
					RealTimeCat.this.reuse();
				}
			});
			wud.wjd = null;
			state.setAnimation(0, "animation", false);
		}
		else if(wud.wjd != null && wud.inWater) {
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
			state.setAnimation(0, "animation", false);
			wud.wjd = null;
		}
		if(first && !wud.hasTail)
			first = false;
		if(first && !wud.hasTail)
			first = false;
		
		// keep the body aligned with its flight direction
		if(wud.isRunning) {
			Vector2 lv = this.body.getLinearVelocity();
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		// Physics units to pixels: divide by 0.0125, that is multiply by 80.
		Vector2 pos = body.getPosition();
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);	
        
        if (isPlayingSpineAnimation) {
			// The skeleton sits at the actor position, and its root bone takes the actor rotation,
			// negated when the owner faces left.
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.getRootBone().setRotation(owner.isToRight() ? this.getRotation() : -this.getRotation());
			skeleton.updateWorldTransform();
		}
	}
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {	
		// The same park-then-launch order as reuse: joints destroyed, empty filter set, body
		// stopped at (-10,-10), then the saved filter and launch state applied.
		super.cast(x, y, degree, power, isLastOne, toRight);
		for(JointEdge joint : body.getJointList()) 
			body.getWorld().destroyJoint(joint.joint);
		
		for(Fixture f : body.getFixtureList())
			f.setFilterData(emptyFilter);
		
		body.setGravityScale(1.0f);
		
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
		for(Fixture f : body.getFixtureList())
			f.setFilterData(initFilter);
		
		// A parent at (100, 50) with x=20, y=10 lands at (1.5, 0.75) in physics units.
		this.body.setTransform((this.getParent().getX() + x)*0.0125f, 
	    		  (this.getParent().getY() + y)*0.0125f
	    		  , degree*MathUtils.degreesToRadians);
	    this.body.setLinearVelocity(MathUtils.cosDeg(degree)*power, MathUtils.sinDeg(degree)*power);
	    
		wud.isLastOne = isLastOne;
	    	    
	    Vector2 pos = body.getPosition();
        this.setPosition(pos.x/0.0125f, pos.y/0.0125f);
        this.setRotation(body.getAngle()*MathUtils.radiansToDegrees);
        // Restarts the looping animation and turns on skeleton updates in step and drawing in
        // draw.
        state.setAnimation(0, "animation", true);
        isPlayingSpineAnimation = true;
	}

	@Override
	public void reuse() {	
		// Repeated calls have no effect while isReused stays true.
		if(!this.isReused) {
			this.isReused = true;
		
			super.reuse();
		
			for(JointEdge joint : body.getJointList()) 
				body.getWorld().destroyJoint(joint.joint);
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
		
			body.setGravityScale(1.0f);
		
			body.setAngularVelocity(0);
			body.setLinearVelocity(0, 0);
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			
			first = true;
		}
	}

	@Override
	public void destory() {
		// Removes the blood effect and drops it, so showBlood does nothing afterwards.
		if(radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
		
	}
}
