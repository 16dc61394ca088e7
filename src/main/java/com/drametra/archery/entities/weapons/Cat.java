/*
 * Drives a thrown weapon that is drawn as a looping Spine skeleton and moved by a Box2D body. cast
 * resets and launches the body, restarts the animation and turns on skeleton drawing. step keeps
 * the body's angle along its velocity, copies the pose onto the actor and skeleton, and consumes
 * the pending joint definition in wud.wjd without building a joint. Out of water, a hit freezes
 * the angle control and schedules reuse after a delay. draw renders the skeleton with a
 * PolygonSpriteBatch before the base drawing, and onClick allows one dive per cast.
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

public class Cat extends Weapon {
	private Role target;
	/**
	 * Turned on by cast. While it is false, step skips skeleton updates and draw skips skeleton
	 * rendering.
	 */
	private boolean isPlayingSpineAnimation = false;
	private boolean flip = false;
	/**
	 * While true, step sets the body angle from its velocity. A hit out of water clears it so step
	 * stops overriding the angle, and cast sets it again.
	 */
	private boolean ctrlWay = true;
    private Filter initFilter = new Filter();
	float dragConstant = 0.04f;// 阻尼系数
	boolean first = true;
	boolean second = false;
	boolean canClick = true;
    private RadialBlood radialBlood;
    private TextureAtlas atlas;
    protected Skeleton skeleton;
    protected AnimationState state;
    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected PolygonSpriteBatch psb;
    public WeaponUserData wud;
    private Role owner;
    private Filter emptyFilter;
	public Cat(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
        this.radialBlood = radialBlood;
        this.atlas = atlas;
        this.owner = owner;
        // The renderer, debug renderer and batch are fetched from GM rather than created here.
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();
        // initSkeleton reads atlas and owner, so both must be assigned before this call.
        initSkeleton();

        setBody(body);

        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 15;
        // canJoin is false here, which matches step building no joint for this weapon.
        wud.canJoin = false;


        body.setUserData(wud);
		// The three fields are copied into initFilter, its own object; cast restores it after
		// emptyFilter was applied.
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
        emptyFilter = GM.instance().getEmptyFilter();
	}

    public void showBlood(){
        // The effect goes 65 pixels ahead of the actor along the unit velocity; velocity (0, -2)
        // places it 65 pixels straight below.
        gameMgr.getMap().getEffectGroup().addActor(radialBlood);
        Vector2 lv = body.getLinearVelocity();
        float len = lv.len();
        float cos = lv.x/len;
        float sin = lv.y/len;
        float dis = 65;
        radialBlood.setPosition(getX()+dis*cos, getY()+dis*sin);
        radialBlood.setRotation(getRotation());
        radialBlood.start(toRight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Pending sprites are flushed first so they land under the skeleton. psb then draws the
        // skeleton with the batch's projection and transform so it lines up with the stage.
        if(isPlayingSpineAnimation){
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();

            // And finally we can call our debug renderer to draw some debug information
            if (debugRenderer != null) {
                // The debug shapes use the same matrices, and the end/begin pairs around the debug
                // draw flush the batch before and after it.
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());

                batch.end();
                batch.begin();

                debugRenderer.draw(skeleton);

                batch.end();
                batch.begin();
            }

            // Ending and restarting the batch hands it to super.draw in a fresh state.
            batch.end();
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    public void initSkeleton(){
        // Loads the skeleton data through SV from the atlas and path, then uses the default skin
        // and loops the animation named animation on track 0.
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/missbeard/atk", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "animation", true);
        // The skeleton is mirrored vertically when the owner faces left at construction; step
        // negates the root rotation for a left-facing owner.
        skeleton.setFlipY(!owner.isToRight());
    }

	@Override
	public void step(float delta) {
		Body body = getBody();
        // Out of water a pending joint is not built. Angle control stops, reuse is scheduled with
        // a KTimer of 2, and the animation is set to play once. isRunning is not cleared here, so
        // forceEnd still acts.
        if(wud.wjd!=null&& !wud.inWater){
            ctrlWay = false;
            new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    // Cat.this selects the weapon's reuse rather than a member of the anonymous
                    // callback.
                    Cat.this.reuse();
                }
            });
            wud.wjd = null;
            state.setAnimation(0, "animation", false);
        }else if(wud.wjd!=null&&wud.inWater){
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);
            for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
            state.setAnimation(0, "animation", false);
            wud.wjd = null;
        }
		if (first) {
			if (!wud.hasTail) {
				first = false;
			}
		}
        if (first) {
            if (!wud.hasTail) {
                first = false;
            }
        }
		// keep the body pointing along its flight direction
        if(wud.isRunning&&ctrlWay) {
            Vector2 lv = this.body.getLinearVelocity();
            // atan2 gives the heading in radians; velocity (1, 1) gives about 0.785, which
            // setRotation below shows as 45 degrees.
            float flyAngle = MathUtils.atan2(lv.y,lv.x);
            body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
        }


		Vector2 pos = body.getPosition();
        // Dividing by 0.0125 turns world units into pixels, so a body at (2, 1) moves the actor to
        // (160, 80).
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        if(isPlayingSpineAnimation) {
            // The skeleton follows the actor, and its root bone rotation is negated for a
            // left-facing owner to match the vertical flip from initSkeleton.
            skeleton.setPosition(getX(), getY());
            // update advances the animation by delta and apply poses the bones.
            // updateWorldTransform must come after the root rotation so draw sees the new pose.
            state.update(delta);
            state.apply(skeleton);
            skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());
            skeleton.updateWorldTransform();
        }
	}

    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power, isLastOne, toRight);
        // Leftover joints are removed and the body is reset and parked at (-10, -10) with
        // collisions off. The flight flags are then reset before initFilter is restored.
        for(JointEdge joint : body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
        for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
        body.setGravityScale(1);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10,-10,0);
        body.setLinearDamping(0);
        wud.wjd =null;
        wud.isRunning = true;
        wud.hasTail= true;
        wud.weapon = this;
        wud.firstCollision = true;
        first = true;
        for(Fixture f:body.getFixtureList()) f.setFilterData(initFilter);

        // Re-enables heading control in case a previous hit turned it off.
        ctrlWay = true;
        body.setTransform((getParent().getX() + x)* 0.0125f, (getParent().getY() + y)* 0.0125f, degree * MathUtils.degreesToRadians);
        // Velocity is power along the launch angle; degree 90 and power 10 give (0, 10).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);

        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        // The camera follows and zooms onto the weapon; forceEnd stops both.
        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1);
        // Restarts the looping animation, replacing the play-once set by step on a hit, and
        // enables skeleton drawing.
        state.setAnimation(0, "animation", true);
        isPlayingSpineAnimation = true;
        canClick = true;
    }

    @Override
	public void reuse(){
        super.reuse();
        // Same reset as the start of cast; wud.reuse clears the user data's own state.
        for(JointEdge joint : body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
        for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
        body.setGravityScale(1);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10,-10,0);
        wud.reuse();
		first = true;
	}

    @Override
    public void forceEnd() {
        // The isRunning check makes this act once per flight. It stops the camera and calls
        // attackComplete on the owner's playerAgent through a KTimer of 1.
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
        // canClick is cleared on the first click, so one dive happens per cast; super.onClick runs
        // on every click.
        if(canClick){
            canClick = false;
            // The dive keeps the current speed, so velocity (3, 4) becomes (0, -5).
            if(wud.isRunning){
                // dive straight down, keeping the current speed
                body.setLinearVelocity(0, -body.getLinearVelocity().dst(0,0));
            }
        }
        super.onClick();
    }
}
