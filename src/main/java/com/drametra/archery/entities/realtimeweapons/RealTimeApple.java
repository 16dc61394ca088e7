/*
 * Runs a pooled projectile that follows its Box2D body and plays a looping Spine atk animation
 * while in flight. cast removes joints left from earlier flights, resets the user data flags,
 * restores the collision filter saved in the constructor and launches the body at an angle and
 * speed. step then keeps the actor and skeleton on the body each frame. When wud.wjd is set
 * outside water, step schedules reuse after 2; in water the body slows and takes the empty filter.
 * reuse parks and blanks the body, and isReused guards it so repeated calls do nothing while it
 * stays set.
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

public class RealTimeApple extends RealTimeWeapon {
    protected Skeleton skeleton;
    protected AnimationState state;
    private boolean isPlayingSpineAnimation = false;
    /**
     * A separate copy of the body's starting filter, filled in the constructor, so cast can
     * restore it after reuse has applied the empty filter.
     */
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

    public RealTimeApple(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood){
        super(gameMgr);

        this.radialBlood = radialBlood;
        this.atlas=atlas;
        this.owner = owner;
        this.renderer = GM.instance().getSkeletonRenderer();
        this.debugRenderer = GM.instance().getSkeletonRendererDebug();
        this.psb = GM.instance().getPolygonSpriteBatch();
        initSkeleton();
        setBody(body);

        wud = new RealTimeWeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 4;
        wud.canJoin = false;
        body.setUserData(wud);

        // Fields are copied one by one instead of keeping tmp, so the saved values stay fixed even
        // when the fixture's filter changes later.
        Filter tmp = body.getFixtureList().get(0).getFilterData();
        initFilter.categoryBits = tmp.categoryBits;
        initFilter.maskBits = tmp.maskBits;
        initFilter.groupIndex = tmp.groupIndex;
        emptyFilter = GM.instance().getEmptyFilter();
    }

    public void showBlood(){
        if(radialBlood!=null) {
            gameMgr.getMap().getEffectGroup().addActor(radialBlood);
            // The effect goes 65 pixels ahead along the velocity: velocity (3,4) has length 5, cos
            // .6 and sin .8, giving an offset of (39,52).
            Vector2 lv = body.getLinearVelocity();
            float len = lv.len();
            float cos = lv.x/len;
            float sin = lv.y/len;
            // 方向和箭的中轴是相同的
            float dis = 65;
            radialBlood.setPosition(getX() + dis*cos, getY() + dis*sin);
            radialBlood.setRotation(getRotation());
            radialBlood.start(toRight);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isPlayingSpineAnimation) {
            // The skeleton is drawn with the PolygonSpriteBatch using the stage batch's matrices.
            // The stage batch is ended first because only one batch may be drawing at a time, and
            // it is restarted for super.draw.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();
            if(debugRenderer!=null) {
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

    public void initSkeleton(){
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/newton/atk", true, .4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0,0);
        skeleton.setSkin("default");

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "atk", true);
        // Left-facing owners get a vertically flipped skeleton; step mirrors the root rotation to
        // match.
        skeleton.setFlipY(!owner.isToRight());
    }

    public void step(float dt){
        Body body = getBody();
        // wjd is cleared in the same step, so the 2-second reuse timer is created only once.
        if(wud.wjd!=null && !wud.inWater) {
            timer = new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    reuse();
                }
            });

            wud.wjd = null;
        }
        else if(wud.wjd!=null && wud.inWater){
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);
            for(Fixture f : body.getFixtureList())
                f.setFilterData(emptyFilter);
            wud.wjd = null;
        }

        if (first && !wud.hasTail) {
            first = false;
        }
        if (first && !wud.hasTail) {
            first = false;
        }

        // While running, the body is turned to face its velocity: velocity (0,5) gives atan2 of
        // pi/2, pointing straight up.
        if(wud.isRunning) {
            Vector2 lv = this.body.getLinearVelocity();
            float flyAngle = MathUtils.atan2(lv.y, lv.x);
            body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
        }

        Vector2 pos = body.getPosition();
        // World units to pixels is a factor of 80: a body at x 2 puts the actor at 160.
        setPosition(pos.x / 0.0125F, pos.y / 0.0125F);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);

        // The skeleton is updated only while the spine animation plays, which cast turns on.
        if(isPlayingSpineAnimation) {
            skeleton.setPosition(getX(), getY());
            state.update(dt);
            state.apply(skeleton);
            // Root rotation is negated for a left-facing owner, so an actor rotation of 30 becomes
            // -30.
            skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());

            skeleton.updateWorldTransform();
        }
    }

    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight){
        super.cast(x, y, degree, power, isLastOne, toRight);

        // Joints from a previous flight are destroyed so the reused body starts free.
        for(JointEdge joint : body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }

        // The body is first stopped and parked under the empty filter, the same state reuse leaves
        // it in.
        for(Fixture f : body.getFixtureList())
            f.setFilterData(emptyFilter);

        body.setGravityScale(1);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0,0);
        body.setTransform(-10,-10, 0);
        body.setLinearDamping(0);

        // Resets the flight flags read by step and by the user data holder.
        wud.wjd = null;
        wud.isRunning = true;
        wud.hasTail = true;
        wud.weapon = this;
        wud.firstCollision = true;
        first = true;
        // The saved starting filter is restored before launch so the projectile collides again.
        for(Fixture f : body.getFixtureList())
            f.setFilterData(initFilter);
        // Launch point is parent-relative pixels turned into world units: parent x 100 plus x 20
        // gives 1.5.
        body.setTransform((getParent().getX() + x) * .0125f, (getParent().getY() + y) * .0125f, degree*MathUtils.degreesToRadians);
        // Velocity splits power by angle: power 10 at 30 degrees gives (8.66, 5).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
        wud.isLastOne = isLastOne;


        Vector2 pos = body.getPosition();
        setPosition(pos.x / 0.0125F, pos.y / 0.0125F);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);

        isPlayingSpineAnimation = true;
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", true);
    }

    @Override
    public void reuse(){
        // Once isReused is set, later calls from the timer or elsewhere do nothing.
        if(!isReused) {
            isReused = true;
            super.reuse();

            for (JointEdge joint : body.getJointList()) {
                body.getWorld().destroyJoint(joint.joint);
            }

            for (Fixture f : body.getFixtureList())
                f.setFilterData(emptyFilter);

            body.setGravityScale(1);
            body.setAngularVelocity(0);
            body.setLinearVelocity(0, 0);
            body.setTransform(-10, -10, 0);
            // Clears the user data so no stale flight state reaches the next cast.
            wud.reuse();
            first = true;
        }
    }

    @Override
    public void destory(){
        // Removes the shared blood effect from the stage and drops it, so showBlood does nothing
        // afterwards.
        if(radialBlood!=null){
            radialBlood.remove();
            radialBlood = null;
        }
    }
}
