/*
 * Runs a thrown projectile weapon whose Box2D body drives the actor's position and rotation, with
 * a looping Spine skeleton drawn over the actor. cast parks the body, restores its collision
 * filter, launches it from the parent's position and has the camera follow it. step then turns the
 * body along its velocity while ctrlWay holds and copies the body's pose to the actor and
 * skeleton. A pending joint in wud.wjd ends flight: on land reuse runs after two seconds, in water
 * the body sinks at half gravity. onClick boosts each throw once, and forceEnd reports the attack
 * complete to the owner's agent.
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

public class Apple extends Weapon{
	private Role target;
	private boolean isPlayingSpineAnimation = false;
	/**
	 * ctrlWay is true from cast until a joint is reported on land; while true, step sets the body
	 * angle to its direction of travel.
	 */
	private boolean flip = false, ctrlWay = true;
	/**
	 * Holds the first fixture's filter as it was at construction; cast puts it back so the weapon
	 * collides again after emptyFilter was applied.
	 */
	private Filter initFilter = new Filter();

	float dragConstant = 0.04f;
	
	boolean first = true, second = false, canClick = true;
	
	private RadialBlood radialBlood;
    private TextureAtlas atlas;
    private Role owner;
	protected Skeleton skeleton;
	protected AnimationState state;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	
	public WeaponUserData wud;
	private Filter emptyFilter;
	
	public Apple(TextureAtlas atlas, Body body, Role owner, GameMgr gm, RadialBlood radb) {
		super(gm);
		
		
		this.radialBlood = radb;
		this.atlas = atlas;
		this.owner = owner;
		this.renderer = GM.instance().getSkeletonRenderer();
		this.debugRenderer = GM.instance().getSkeletonRendererDebug();
		this.psb = GM.instance().getPolygonSpriteBatch();
		// Must follow the owner assignment above, since initSkeleton reads owner.isToRight() for
		// the skeleton's flip.
		this.initSkeleton();
		
		this.setBody(body);
		wud = new WeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 4;
		wud.canJoin = false;
		body.setUserData(wud);
		
		// Copied field by field so the stored values stay as they were at construction and are not
		// tied to the filter object the fixture returns.
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		emptyFilter = GM.instance().getEmptyFilter();
	}
	
	@Override
	public void showBlood() {
		
		// Places the blood effect 65 px ahead along the direction of travel: velocity (3, 4) has
		// length 5, giving cos 0.6 and sin 0.8 and an offset of (39, 52) px from the actor.
		this.gameMgr.getMap().getEffectGroup().addActor(this.radialBlood);
		Vector2 lv = this.body.getLinearVelocity();
		float len = lv.len();
		float cos = lv.x/len;
		float sin = lv.y/len;
		float dis = 65f;
		
		this.radialBlood.setPosition((this.getX() + dis*cos), (this.getY() + dis*sin));
		this.radialBlood.setRotation(this.getRotation());
		this.radialBlood.start(toRight);
		
	}
	
	@Override
    public void draw(Batch batch, float parentAlpha) 
    {
    	if(isPlayingSpineAnimation)
    	{
    		// The sprite batch is flushed before the skeleton is drawn with its own batch and the
    		// same matrices, so sprites queued earlier appear beneath it; the batch is restarted
    		// after so later drawing finds it open.
    		psb.setProjectionMatrix(batch.getProjectionMatrix());
    		psb.setTransformMatrix(batch.getTransformMatrix());
    		batch.flush();
    		psb.begin();
    		renderer.draw(psb, skeleton);
    		psb.end();
    		
    		if(debugRenderer != null)
    		{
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
    	super.draw(batch, parentAlpha);
    }

	public void initSkeleton()
	{
		// Loads the skeleton at scale 0.4 and loops the "atk" animation on track 0; cast restarts
		// it from the setup pose.
		SkeletonData skeletonData = SV.getSkeletonData(this.atlas, false, "data/roles/newton/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData); 
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default"); // Set initial skin.
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, "atk", true); // Set initial animation. 
		
		skeleton.setFlipY(!this.owner.isToRight());
	}
	
	
	@Override
	public void step(float duration) {
		Body body = this.getBody();
		
		// Clearing wud.wjd in each branch makes these run once per reported contact. On land the
		// body keeps flying without being turned and the weapon is reused two seconds later.
		if(wud.wjd != null && !wud.inWater)
		{
			ctrlWay = false;
			new KTimer(2f, new KCallback(){
				@Override
				public void onCallback(boolean isLastOne) {
					Apple.this.reuse();
				}
				
			});
			wud.wjd = null;
		}
		else if(wud.wjd != null && wud.inWater)
		{
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList()) {
			    f.setFilterData(emptyFilter);
			}
			wud.wjd = null;
		}

		
		if(first && !wud.hasTail)
		{
			first = false;
		}
		
		if(first && !wud.hasTail)
		{
			first = false;
		}

		if(wud.isRunning && ctrlWay)
		{
			Vector2 lv = this.body.getLinearVelocity();

			// atan2 gives the heading in radians, so velocity (1, 1) sets the body angle to π/4,
			// which the actor shows as 45°.
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
			
		}
		
		Vector2 pos = body.getPosition();
		// 0.0125 is metres per pixel, so 1 m equals 80 px; radiansToDegrees converts radians to degrees.
		this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

		// The skeleton follows the actor's pose; the root bone rotation is negated when the owner
		// faces left, matching the vertical flip set in initSkeleton.
		if(isPlayingSpineAnimation)
		{
			skeleton.setPosition(getX(), getY());
			state.update(duration);
			state.apply(skeleton);
			skeleton.getRootBone().setRotation(this.owner.isToRight() ? this.getRotation() : -this.getRotation());
			skeleton.updateWorldTransform();
		}
		
	}
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight)
	{
		super.cast(x, y, degree, power, isLastOne,toRight);

		// Joints are destroyed and motion zeroed, and the body is parked at (-10, -10) metres
		// before the starting filter comes back, so no earlier state carries into the new throw.
		for(JointEdge joint : body.getJointList())
		{
			body.getWorld().destroyJoint(joint.joint);
		}	
		
		for(Fixture f : body.getFixtureList()) {
		    f.setFilterData(emptyFilter);
		}
		body.setGravityScale(1);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10, -10, 0);
		body.setLinearDamping(0);
		
		this.wud.wjd = null;
		wud.isRunning = true;
    	wud.hasTail = true;
    	wud.weapon = this;
    	wud.firstCollision = true;
    	
    	first = true;
    		for(Fixture f : body.getFixtureList()) {
		    f.setFilterData(initFilter);
		}
    	
		ctrlWay = true;

		
		// Spawn point is the parent's position plus the offset, in pixels, converted to metres;
		// the degrees are converted to radians with degreesToRadians.
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
		// Velocity splits power by the launch angle: degree 30 and power 10 give about (8.66,
		// 5.0).
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		// The actor is synced at once so the camera starts following from the spawn point and not
		// from the old position.
		Vector2 pos = body.getPosition();
		this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		gameMgr.getFocus().setFollowActor(this,0,0,false,0.2f,null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1f);
		
		// Turns on skeleton drawing and updating in draw and step, and restarts the animation.
		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", true);
		canClick = true;
	}
	
	
	@Override	
	public void reuse()
	{
		super.reuse();
		
		// Parks the body as cast does but leaves the emptied filters in place, then resets the
		// shared user data through wud.reuse.
		for(JointEdge joint : body.getJointList())
		{
			body.getWorld().destroyJoint(joint.joint);
		}	

		for(Fixture f : body.getFixtureList()) {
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
	public void forceEnd()
	{
        // Guarded by isRunning, so the camera release and the delayed attackComplete happen once
        // per throw.
        if(wud.isRunning)
        {
						
			wud.isRunning = false;
						
        	gameMgr.getFocus().stopFollow();
        	gameMgr.getFocus().stopScale();
        	
			new KTimer(1f, new KCallback(){
				@Override
				public void onCallback(boolean isLastOne) {
					Apple.this.wud.ownerRef.playerAgent.attackComplete();
				}
			});
        }

	}
	
	@Override
	public void onClick()
	{
		if(canClick)
		{
			// Only the first click of each throw boosts it; cast sets canClick back to true. The
			// boost adds 40% of the current velocity as an impulse at the centre.
			canClick = false;
			if(wud.isRunning)
			{
				body.applyLinearImpulse(body.getLinearVelocity().x*0.4f, body.getLinearVelocity().y * 0.4f, body.getPosition().x, body.getPosition().y, true);
			}
		}
		
		// super.onClick runs on every click, boosted or not.
		super.onClick();
	}

}
