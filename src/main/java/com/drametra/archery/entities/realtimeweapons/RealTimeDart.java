/*
 * A thrown weapon shown as a looping Spine skeleton (the "atk" animation) that follows a Box2D
 * body and sticks where it hits. cast clears forces and spin, restores the saved filter, launches
 * the body, and points the game focus at this dart. step turns the body to face its velocity while
 * running. Once the user data holds a joint definition, step creates the joint on land, or falls
 * back to half gravity in water, and drops collisions either way. reuse parks and resets the body
 * once per cycle.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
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

public class RealTimeDart extends RealTimeWeapon {	
	
	protected Skeleton skeleton;
	protected AnimationState state;
	
	private boolean isPlayingSpineAnimation = false;
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	private RadialBlood radialBlood;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public RealTimeWeaponUserData wud;
	private RealTimeRole owner;
	private Filter emptyFilter;
	
	public RealTimeDart(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
		setBody(body);
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		// Type 5 with canJoin true; wud.weapon is set once here rather than on each cast.
		wud.type = 5;
		wud.canJoin = true;		
		wud.weapon = this;
		
		body.setUserData(wud);
		this.owner = owner;
		
		// Needs at least one fixture; initFilter is this class's own object holding the copied
		// values.
		Filter tmp = (body.getFixtureList().get(0)).getFilterData();
		this.initFilter.categoryBits = tmp.categoryBits;
		this.initFilter.maskBits = tmp.maskBits;
		this.initFilter.groupIndex = tmp.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();
	}
	
	@Override
	public void showBlood() {
		if(radialBlood != null) {
			// The effect is placed 65 pixels ahead along the velocity: velocity (3, 4) puts it at
			// (+39, +52).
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
		if (isPlayingSpineAnimation) {
			// Matrices are copied before ending the batch, so psb draws in the same space as the
			// stage batch.
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			batch.end();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();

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
		super.draw(batch, parentAlpha);
	}
	
	public void initSkeleton() {	
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/hippolyta/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, "atk", true);
		
	}
	
	@Override	
	public void step(float delta) {
		Body body = getBody();
		
		// Sticking: the stored joint is created once, spin stops, collisions are removed, and
		// isRunning turns off so the heading lock below stops.
		if(wud.wjd != null && !wud.inWater) {
			body.getWorld().createJoint(wud.wjd);
			
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
			wud.isRunning = false;
			wud.wjd = null;
		}
		else if(wud.wjd != null && wud.inWater) {
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
			wud.wjd = null;
		}
		if(first && !wud.hasTail)
			first = false;
		
		// keep the body aligned with its flight direction
		if(wud.isRunning) {
			// Only flyAngle feeds the transform; the body's angle follows the velocity heading
			// every step.
			Vector2 lv = this.body.getLinearVelocity();
			float len = lv.len();
			float bodyAngle = body.getAngle();
			Vector2 orient = new Vector2((float)Math.cos(bodyAngle), (float)-Math.sin(bodyAngle));
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		Vector2 pos = body.getPosition();
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);	
        
        if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			// The root bone takes the actor rotation directly, with no mirroring for facing.
			skeleton.getRootBone().setRotation(this.getRotation());
			skeleton.updateWorldTransform();
		}
	}
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {	
		super.cast(x, y, degree, power, isLastOne, toRight);
		
		// World.clearForces clears accumulated forces on every body in the world, not just this
		// one.
		body.getWorld().clearForces();
		body.setAngularVelocity(0);
		
		// Unlike reuse, cast destroys no joints and leaves gravity scale as it is; it only resets
		// spin, filter, flags and position.
		wud.firstCollision = true;
		
		for(Fixture f : body.getFixtureList())
			f.setFilterData(initFilter);
		
		wud.isRunning = true;
		wud.hasTail = true;
		
		// Parent position plus the pixel offset, times 0.0125: a parent at (100, 50) with x=20,
		// y=10 gives (1.5, 0.75).
		body.setTransform((this.getParent().getX() + x)*0.0125f, 
	    		  (this.getParent().getY() + y)*0.0125f
	    		  , degree*MathUtils.degreesToRadians);
	    body.setLinearVelocity(MathUtils.cosDeg(degree)*power, MathUtils.sinDeg(degree)*power);
	    
		wud.isLastOne = isLastOne;
	    	    
	    Vector2 pos = body.getPosition();
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);
        
        // The game manager's focus follows this dart and scales to 0.4.
        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1.0f);
        isPlayingSpineAnimation = true;
	}

	@Override
	public void reuse() {	
		// Guarded by isReused, so repeated calls do nothing until the flag is cleared.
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
			// Parks the body at (-10, -10), which is (-800, -800) pixels.
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			
			first = true;
		}
	}

	@Override
	public void destory() {
		// Detaches and forgets the blood effect, so showBlood does nothing afterwards.
		if(radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
		
	}
}
