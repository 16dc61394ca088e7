/*
 * Controls a thrown weapon that flies as a Box2D body and is drawn by a Spine skeleton over the
 * actor while in flight. The body shares a WeaponUserData record with other code: cast fills it in
 * and launches the body, step reads its wjd, inWater and isRunning flags each frame and mirrors
 * the body's pose onto the actor and skeleton, and reuse resets it. forceEnd ends the camera
 * follow and zoom that cast began and later reports the attack as complete. Body coordinates are
 * actor coordinates times 0.0125.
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

public class Book extends Weapon {
	protected Skeleton skeleton;
	protected AnimationState state;
	private Role target;
	private boolean isPlayingSpineAnimation = false;
	private boolean flip = false;
    /**
     * Lets step align the body with its velocity; it is cleared when wud.wjd is seen out of water
     * and set again by cast.
     */
    private boolean ctrlWay = true;
    /**
     * Snapshot of the first fixture's original filter, which cast puts back after emptyFilter has
     * replaced it.
     */
    private Filter initFilter = new Filter();
    float dragConstant = 4.0f * 0.01f;
    
    /**
     * cast and reuse set this to true, and step clears it once wud.hasTail is false.
     */
    boolean first = true, second = false;
    private RadialBlood radialBlood;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public WeaponUserData wud;
	private Role owner;
	private Filter emptyFilter;


	public Book(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();
        // initSkeleton does not read owner, so owner can be assigned after this call; the
        // skeleton's flip is set in cast instead.
        initSkeleton();
        setBody(body);
        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 11;
        wud.canJoin  = false;
        body.setUserData(wud);
        this.owner = owner;
        // Needs at least one fixture; copying the fields keeps the original category, mask and
        // group for later restores.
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
        float dis = 65.0f;
        radialBlood.setPosition(this.getX() + dis * cos, this.getY() + dis * sin);
        radialBlood.setRotation(this.getRotation());
        radialBlood.start(this.toRight);
    }
    
	@Override
    public void draw (Batch batch, float parentAlpha) {
		if(isPlayingSpineAnimation) {
	    	psb.setProjectionMatrix(batch.getProjectionMatrix());
	    	psb.setTransformMatrix(batch.getTransformMatrix());
			batch.end();
			psb.begin();
	        renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();
			
	        if(debugRenderer != null) {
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
   
    /**
     * Loads the skeleton from the atlas at scale 0.4 and starts "animation" looping; no flip is
     * set here.
     */
    public void initSkeleton() {
		SkeletonData skeletonData= SV.getSkeletonData(atlas, false, "data/roles/rosa/atk", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        
        state = new AnimationState(stateData);
        state.setAnimation(0, "animation", true);
	}

	public void step(float delta) {
		Body body = getBody();
		// Once wud.wjd appears out of water, steering stops, KTimer gets a callback to reuse this
		// weapon with 2.0, and "animation" is set again without looping; clearing wjd keeps this
		// from repeating on later frames.
		if(wud.wjd != null && !wud.inWater) {
			ctrlWay = false;
			new KTimer(2.0f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					Book.this.reuse();
				}
			});
			wud.wjd = null;
			state.setAnimation(0, "animation", false);
		} else if(wud.wjd != null && wud.inWater) {
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0.0f);
			for(Fixture f :body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			state.setAnimation(0, "animation", false);
			wud.wjd = null;
		}
	
		if(first && !wud.hasTail) {
			first = false;
		}
		
		if(first && !wud.hasTail) {
	        first = false;
		}
		
		if(wud.isRunning && ctrlWay) {
			Vector2 lv = this.body.getLinearVelocity();
			// The heading comes from the velocity: (4, 4) gives atan2 = π/4, so the body tilts 45
			// degrees upward.
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			body.setTransform(body.getPosition().x, body.getPosition().y,	flyAngle);
		}
		
		Vector2 pos = body.getPosition();
        // Dividing by 0.0125 turns body units into actor units, so y 1.0 becomes 80.
        setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        
		if(isPlayingSpineAnimation) {
			skeleton.setPosition(getX(),getY());
			state.update(delta);
			state.apply(skeleton);
			// The root bone's rotation is negated when the owner faces left, to match the Y flip
			// set in cast: rotation 30 becomes -30.
			skeleton.getRootBone().setRotation(owner.isToRight()?getRotation():-getRotation());
			skeleton.updateWorldTransform();
		}
	}

	/**
	 * First clears joints, filters and motion, parks the body at (-10, -10) and resets the wud
	 * flags; then it restores initFilter, places the body at the parent's position plus (x, y) in
	 * body units and gives it a velocity of power along degree.
	 */
	public void cast(float x,float y, float degree, float power, boolean isLastOne, boolean toRight) {
		super.cast(x,y,degree,power,isLastOne,toRight);
        for(JointEdge joint: body.getJointList()) {
            body.getWorld().destroyJoint(joint.joint);
        }
		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		body.setGravityScale(1.0f);
		body.setAngularVelocity(0.0f);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10f, -10f, 0.0f);
		body.setLinearDamping(0f);
		wud.wjd = null;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;
		wud.firstCollision = true;
        
        first = true;
        

		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		ctrlWay = true;
		// With the parent at y 40 and y = 0, the body goes to 40 * 0.0125 = 0.5; degree 0 with
		// power 8 gives velocity (8, 0).
		body.setTransform((getParent().getX()+x) * 0.0125f, 
				(getParent().getY()+y) * 0.0125f, 
				degree * MathUtils.degreesToRadians);
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, 
				MathUtils.sinDeg(degree) * power);
        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        gameMgr.getFocus().setFollowActor(this,0,0,false,0.2f,null);
        gameMgr.getFocus().scaleTo(0.4f,false,1.0f);
        
		isPlayingSpineAnimation = true;
        // The flip follows the owner's facing at each launch, so an owner who turns between casts
        // gets a matching skeleton.
        skeleton.setFlipY(!owner.isToRight());
        skeleton.setToSetupPose();
		state.setAnimation(0, "animation", true);
	}
    
	@Override
	public void reuse() {
		super.reuse();
        for(JointEdge joint: body.getJointList()) {
            body.getWorld().destroyJoint(joint.joint);
        }
		for(Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		body.setGravityScale(1.0f);
		body.setAngularVelocity(0.0f);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10f, -10f, 0.0f);
		wud.reuse();
		first = true;
	}

    public void forceEnd() {
        // Only a running weapon is ended, and the flag is cleared first, so repeated calls hand
        // the owner's attackComplete to KTimer, with 1.0, only once.
        if(wud.isRunning) {
            wud.isRunning = false;
            gameMgr.getFocus().stopFollow();
            gameMgr.getFocus().stopScale();
            new KTimer(1f, new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
					Book.this.wud.ownerRef.playerAgent.attackComplete();
				}
			});
            
        }
    }
}
