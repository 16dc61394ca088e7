/*
 * Drives a thrown projectile that pairs a Box2D body with a Spine skeleton animation. cast clears
 * the body's joints, restores its collision filter, places it relative to the parent actor and
 * launches it, then starts the looping animation and points the camera at it. step copies the body
 * pose onto the actor and skeleton each frame, and draw renders the skeleton through a separate
 * polygon batch. When wud.wjd is set, step switches to the one-shot second animation. Out of water
 * it also schedules reuse; in water it slows the body and gives its fixtures emptyFilter instead.
 * reuse parks the body at (-10, -10) with emptyFilter and resets the shared user data.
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

public class RealTimeMoney extends RealTimeWeapon {

    protected Skeleton skeleton;
    protected AnimationState state;
    /**
     * Set true by cast and never cleared in this class, so step and draw keep animating the
     * skeleton after the first throw.
     */
    private boolean isPlayingSpineAnimation = false;


    private boolean flip = false;
    /**
     * Filter captured in the constructor from the first fixture; cast reapplies it to every
     * fixture after the body has been parked with emptyFilter.
     */
    private Filter initFilter = new Filter();
    float dragConstant = 0.04f;
    /**
     * Raised by cast and reuse, and lowered by step as soon as wud.hasTail is false.
     */
    boolean first = true;
    boolean second = false;
    private RadialBlood radialBlood;

    private TextureAtlas atlas;

    private RealTimeRole owner;

    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected PolygonSpriteBatch psb;

    /**
     * User data attached to the body; step reacts to its wjd and inWater flags, which this class
     * only reads or clears.
     */
    public RealTimeWeaponUserData wud;

    /**
     * Shared filter from GM, applied while the body is parked and after it lands in water.
     */
    private Filter emptyFilter;

    public RealTimeMoney(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
        super(gameMgr);
        this.radialBlood = radialBlood;

        this.atlas = atlas;

        // owner must be assigned before initSkeleton, which reads owner.isToRight() to flip the
        // skeleton.
        this.owner = owner;
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();

        initSkeleton();


        setBody(body);

        // body.setUserData makes wud reachable from the body; type and canJoin are fixed for this
        // weapon class.
        wud = new RealTimeWeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 14;
        wud.canJoin = false;
        body.setUserData(wud);

        // Requires at least one fixture; only the first fixture's filter is captured, yet cast
        // applies it to all of them.
        Filter tmp = body.getFixtureList().get(0).getFilterData();
        this.initFilter.categoryBits = tmp.categoryBits;
        this.initFilter.maskBits = tmp.maskBits;
        this.initFilter.groupIndex = tmp.groupIndex;
        emptyFilter = GM.instance().getEmptyFilter();
    }

    @Override
    public void showBlood() {
        if (radialBlood != null) {
            this.gameMgr.getMap().getEffectGroup().addActor(radialBlood);

            // Places the effect 65 units ahead along the direction of travel: velocity (3, 4) has
            // length 5, giving cos 0.6, sin 0.8 and an offset of (39, 52) from the actor.
            Vector2 lv = body.getLinearVelocity();
            float len = lv.len();
            float cos = lv.x / len;
            float sin = lv.y / len;
            float dis = 65;

            radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
            radialBlood.setRotation(getRotation());
            radialBlood.start(toRight);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        //动画
        if (isPlayingSpineAnimation) {
            // The polygon batch takes the stage batch's matrices so the skeleton lands in the same
            // camera space as the actor.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();

            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                batch.end(); // The skeleton debug renderer draws with its own shape renderer.
                batch.begin();

                debugRenderer.draw(skeleton);

                batch.end();
                batch.begin();
            }

            // The stage batch is ended before the separate polygon batch draws and restarted
            // after it, so the draw order stays correct.
            batch.end();
            batch.begin();
        }

        super.draw(batch, parentAlpha);


    }

    public void initSkeleton() {

        // Skeleton data is loaded at scale 0.40; the looping "animation" track is set here, but
        // nothing updates or draws it until cast enables playback.
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/alwalead/atk", true, 0.40f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "animation", true);


        // Flip is fixed from the owner's facing at construction; step mirrors the root bone
        // rotation for the same facing.
        skeleton.setFlipY(!this.owner.isToRight());

    }

    @Override
    public void step(float delta) {
        Body body = this.getBody();

        // wud.wjd works as a one-shot signal: each branch clears it, so the response runs once per
        // time it is set. Out of water, a KTimer with argument 2 calls reuse while the non-looping
        // "animation2" plays.
        if (wud.wjd != null && !wud.inWater) {
            timer = new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    reuse();
                }
            });
            wud.wjd = null;
            state.setAnimation(0, "animation2", false);
        } else if (wud.wjd != null && wud.inWater) {

            // In water no timer is scheduled; the body falls at half gravity, stops spinning and
            // its fixtures take emptyFilter.
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);

            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            state.setAnimation(0, "animation2", false);
            wud.wjd = null;
        }

        if (first && !wud.hasTail) {
            first = false;
        }

        if (first && !wud.hasTail) {
            first = false;
        }

        // While flying, the body angle follows its velocity: velocity (1, 1) gives atan2 = PI/4,
        // so the actor shows 45 degrees.
        if (wud.isRunning) {
            Vector2 lv = this.body.getLinearVelocity();
            float flyAngle = MathUtils.atan2(lv.y, lv.x);
            body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
        }

        // Actor coordinates are body coordinates divided by 0.0125, i.e. times 80: body position
        // (2, 1.5) becomes (160, 120).
        Vector2 pos = body.getPosition();
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(MathUtils.radiansToDegrees * body.getAngle());


        //动画
        if (isPlayingSpineAnimation) {
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            // Left-facing owners get the negated rotation to match the vertical flip set in
            // initSkeleton.
            skeleton.getRootBone().setRotation(this.owner.isToRight() ? getRotation() : -getRotation());
            skeleton.updateWorldTransform();
        }

    }

    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power, isLastOne, toRight);

        // The body is first stripped of joints and moved to (-10, -10) with emptyFilter, zero
        // velocity, gravity 1 and no damping.
        for (JointEdge joint : body.getJointList()) {
            body.getWorld().destroyJoint(joint.joint);
        }

        for (Fixture f : body.getFixtureList()) {
            f.setFilterData(emptyFilter);
        }

        body.setGravityScale(1);

        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10, -10, 0);
        this.body.setLinearDamping(0);

        wud.wjd = null;
        wud.isRunning = true;
        wud.hasTail = true;
        wud.weapon = this;
        wud.firstCollision = true;
        first = true;

        // initFilter comes back only after that move, then the body is placed at the parent
        // position plus (x, y), scaled into body units.
        for (Fixture f : body.getFixtureList()) {
            f.setFilterData(initFilter);
        }
        body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
        // Launch velocity is power along degree: degree 30 and power 10 give about (8.66, 5).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);


        wud.isLastOne = isLastOne;

        Vector2 pos = body.getPosition();
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(MathUtils.radiansToDegrees * body.getAngle());

        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1f);


        isPlayingSpineAnimation = true;

        // Resetting to the setup pose keeps a new throw from starting at the previous throw's
        // final pose.
        skeleton.setToSetupPose();
        state.setAnimation(0, "animation", true);

    }

    @Override
    public void reuse() {
        // Guarded by the inherited isReused flag, so a later call, such as the timer firing after
        // an earlier reuse, does nothing.
        if (!isReused) {
            isReused = true;
            super.reuse();
            for (JointEdge joint : body.getJointList()) {
                body.getWorld().destroyJoint(joint.joint);
            }

            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }

            body.setGravityScale(1);

            body.setAngularVelocity(0);
            body.setLinearVelocity(0, 0);
            body.setTransform(-10, -10, 0);

            // wud.reuse resets the shared user data, and first is raised again for the next throw.
            wud.reuse();
            first = true;
        }
    }

    @Override
    public void destory() {
        // Detaches the blood effect and drops the reference, after which showBlood does nothing.
        if (radialBlood != null) {
            radialBlood.remove();
            radialBlood = null;
        }
    }


}
