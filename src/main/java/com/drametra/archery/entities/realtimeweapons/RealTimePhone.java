/*
 * Drives a thrown, spinning projectile that pairs a Box2D body with a Spine skeleton and deals
 * area damage when wud.wjd is signalled. cast relaunches the body from its parking spot with its
 * original collision filter and a full turn per second of spin, then starts the looping "atk"
 * animation and points the camera at it. step syncs the actor and skeleton to the body each frame.
 * On the wjd signal it deactivates the body, plays "atk2" once with a sound and calls
 * checkAreaAndHurt. reuse is reached when "atk2" completes and, out of water, also from a KTimer;
 * the isReused guard lets only the first call act, parking the body and resetting the user data.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.AM;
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

import java.util.List;

public class RealTimePhone extends RealTimeWeapon {

    protected Skeleton skeleton;
    protected AnimationState state;
    /**
     * Set true by cast and never cleared in this class, so skeleton updates and drawing continue
     * after the first throw.
     */
    private boolean isPlayingSpineAnimation = false;
    /**
     * Filter taken from the first fixture in the constructor and reapplied to all fixtures by
     * cast.
     */
    private Filter initFilter = new Filter();
    float dragConstant = 0.04f;
    /**
     * Raised by cast and reuse, and lowered by step once wud.hasTail is false.
     */
    boolean first = true;
    boolean second = false;
    private RadialBlood radialBlood;

    private TextureAtlas atlas;

    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected PolygonSpriteBatch psb;

    /**
     * User data attached to the body; step acts on its wjd and inWater flags, and checkAreaAndHurt
     * reads hitPerson, weaponBody and ownerRef.
     */
    public RealTimeWeaponUserData wud;
    private RealTimeRole owner;
    /**
     * Shared filter from GM, applied while the body is parked and after it lands in water.
     */
    private Filter emptyFilter;

    public RealTimePhone(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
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
        wud.type = 10;
        wud.canJoin = false;
        body.setUserData(wud);

        // Assigned after initSkeleton, which does not read it; cast uses it to choose the spin
        // direction.
        this.owner = owner;

        // Requires at least one fixture on the body.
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

            // Puts the effect 65 units ahead along the velocity direction: velocity (0, -2) gives
            // cos 0 and sin -1, an offset of (0, -65).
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
            // The polygon batch takes the stage batch's matrices so the skeleton is drawn in the
            // same camera space as the actor.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            // flush sends sprites already queued on the stage batch before the polygon batch
            // draws, so they end up beneath the skeleton.
            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();

            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                batch.end(); // The skeleton debug renderer draws with its own shape renderer.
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

        // Skeleton data is loaded at scale 0.40; the looping "atk" track is set here but only
        // advances once cast enables playback.
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/andrew/atk", true, 0.40f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");


        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "atk", true);

        // Finishing the one-shot "atk2" triggers reuse; in water this is the only path to reuse,
        // because step schedules the timer only out of water.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("atk2")) {
                    reuse();
                }
            }
        });

    }

    @Override
    public void step(float delta) {
        Body body = this.getBody();

        // wud.wjd is a one-shot signal: both branches clear it, so the explosion runs once per
        // time it is set.
        if (wud.wjd != null && !wud.inWater) {
            // An inactive Box2D body is left out of the simulation, so it stops moving and
            // colliding while "atk2" plays.
            this.body.setActive(false);
            state.setAnimation(0, "atk2", false);

            // Sound 10 and the area check fire in both branches; out of water a KTimer with
            // argument 2 also schedules reuse.
            AM.instance().playUISound(10);
            checkAreaAndHurt();
            timer = new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    reuse();
                }
            });

            wud.wjd = null;
        } else if (wud.wjd != null && wud.inWater) {
            this.body.setActive(false);
            state.setAnimation(0, "atk2", false);
            AM.instance().playUISound(10);

            checkAreaAndHurt();

            // In water the body is also set to half gravity, stops spinning and its fixtures take
            // emptyFilter.
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);

            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            wud.wjd = null;
        }

        if (first && !wud.hasTail) {
            first = false;
        }

        if (first && !wud.hasTail) {
            first = false;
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
            // The root bone takes the actor rotation directly, so the skeleton turns with the
            // spinning body.
            skeleton.getRootBone().setRotation(getRotation());
            skeleton.updateWorldTransform();
        }

    }

    /**
     * Does nothing once wud.hitPerson is true. Otherwise each target within 200 units is damaged:
     * a hero owner can hit every living enemy in range, and any other owner can hit only player1.
     */
    public void checkAreaAndHurt() {
        //是否伤害area 以及 被伤害的人
        if (!wud.hitPerson) {
            // Body position times 80 gives stage units: (10, 5) becomes (800, 400), so a target at
            // (900, 400) is 100 away and gets hit.
            Vector2 weaponPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
            if (wud.ownerRef.getRealTimePlayerAgent().isHero()) {
                List<RealTimePlayerAgent> enemys = gameMgr.getAllEnemy();
                for (int i = 0; i < enemys.size(); i++) {
                    if (!enemys.get(i).isDead()) {
                        // Each distance is measured on a fresh vector, so weaponPos is unchanged
                        // for the next enemy.
                        if (new Vector2().add(weaponPos).sub(enemys.get(i).getRealTimeRoleRef().getPosition()).len() <= 200) {
                            gameMgr.demage(wud.ownerRef.getRealTimePlayerAgent(), enemys.get(i), false);
                        }
                    }
                }

            } else {
                RealTimePlayerAgent player1 = gameMgr.getPlayer1();
                if (!player1.isDead()) {
                    if (new Vector2().add(weaponPos).sub(player1.getRealTimeRoleRef().getPosition()).len() <= 200) {
                        gameMgr.demage(wud.ownerRef.getRealTimePlayerAgent(), player1, false);
                    }
                }
            }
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
        // Clearing hitPerson lets checkAreaAndHurt apply damage again on this throw.
        wud.hitPerson = false;
        first = true;

        // initFilter comes back only after the move, then the body is placed at the parent
        // position plus (x, y), scaled into body units.
        for (Fixture f : body.getFixtureList()) {
            f.setFilterData(initFilter);
        }

        body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
        // Launch velocity is power along degree: degree 90 and power 5 give about (0, 5).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);


        wud.isLastOne = isLastOne;

        Vector2 pos = body.getPosition();
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(MathUtils.radiansToDegrees * body.getAngle());

        //旋转
        if (owner.isToRight()) {
            // PI2 rad/s is one full turn per second: clockwise when the owner faces right,
            // counter-clockwise when facing left.
            body.setAngularVelocity(-MathUtils.PI2);
        } else {
            body.setAngularVelocity(MathUtils.PI2);
        }


        // The camera follows this actor and zooms toward 0.4 for the flight.
        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1f);


        isPlayingSpineAnimation = true;

        // Resetting to the setup pose clears whatever pose "atk2" left from the previous throw.
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", true);
    }

    @Override
    public void reuse() {
        // Guarded by the inherited isReused flag, so when both the animation listener and the
        // timer call reuse, only the first call acts.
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
