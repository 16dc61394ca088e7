/*
 * A thrown weapon actor that follows a Box2D body and plays a Spine skeleton animation while it
 * flies. cast parks the body, then launches it from parent-relative pixel coordinates with a
 * velocity built from an angle and power. step runs each frame and copies the body's metre
 * position and radian angle into the actor's pixels and degrees. Once the shared WeaponUserData
 * reports a joint in wud.wjd, step plays "animation2" and, in air, schedules reuse; in water it
 * makes the body sink. forceEnd releases the camera and later reports the attack as complete to
 * the owner.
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

public class Money extends Weapon {
    private boolean isPlayingSpineAnimation = false;
    private boolean flip = false;
    /**
     * While true and wud.isRunning, step turns the body to face its velocity; an air impact clears
     * it and cast sets it again.
     */
    private boolean ctrlWay = true;
    /**
     * Holds the first fixture's collision filter, copied value by value at construction; cast puts
     * it back on every fixture after parking the body with emptyFilter.
     */
    private Filter initFilter = new Filter();

    float dragConstant = 0.04f;
    boolean first = true;
    boolean second = false;

    protected Skeleton skeleton;
    protected AnimationState state;
    private Role target;
    private RadialBlood radialBlood;
    private TextureAtlas atlas;
    private Role owner;
    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected PolygonSpriteBatch psb;
    public WeaponUserData wud;
    /**
     * Shared filter from GM that cast and reuse put on every fixture while the body is parked, and
     * that step puts on in water.
     */
    private Filter emptyFilter;

    public Money(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
        super(gameMgr);
        this.radialBlood = radialBlood;
        this.atlas = atlas;
        this.owner = owner;
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();
        initSkeleton();
        setBody(body);

        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 14;
        wud.canJoin = false;
        body.setUserData(wud);

        // Only the first fixture's filter is saved, yet cast applies it to all fixtures.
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
        // The unit direction of travel places the blood 65 px ahead: velocity (3, 4) has length 5,
        // giving cos 0.6 and sin 0.8, so the effect sits 39 px right and 52 px up from the actor.
        float cos = lv.x / len;
        float sin = lv.y / len;
        float dis = 65;
        radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
        radialBlood.setRotation(getRotation());
        radialBlood.start(toRight);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isPlayingSpineAnimation) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // Flushing sends sprites already queued in batch to the GPU first, so anything drawn
            // earlier stays beneath the skeleton that psb draws next.
            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                batch.end();
                batch.begin();
                debugRenderer.draw(skeleton);
                batch.end();
                batch.begin();
            }
            // Ending and beginning batch again resets its state after psb has drawn; super.draw
            // then draws the actor's own image after the skeleton.
            batch.end();
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    public void initSkeleton() {
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/alwalead/atk", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // Track 0 loops "animation"; cast sets it again from the setup pose on each throw.
        state.setAnimation(0, "animation", true);
        // Vertical flip is chosen once, from the owner's facing at construction; step negates the
        // root bone rotation on the same condition.
        skeleton.setFlipY(!owner.isToRight());
    }

    @Override
    public void step(float delta) {
        Body body = getBody();

        // Impact in air: stop aligning to velocity, play "animation2" once and reuse the weapon
        // when the KTimer fires. Clearing wud.wjd keeps this branch to one run per impact.
        if (wud.wjd != null && !wud.inWater) {
            ctrlWay = false;
            new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    reuse();
                }
            });
            wud.wjd = null;
            state.setAnimation(0, "animation2", false);
        } else if (wud.wjd != null && wud.inWater) {
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0f);
            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            state.setAnimation(0, "animation2", false);
            wud.wjd = null;
        }

        // first is set by cast and reuse, and cleared here once wud.hasTail is false.
        if (first && wud.hasTail == false) {
            first = false;
        }

        if (first && wud.hasTail == false) {
            first = false;
        }

        // atan2 of the velocity gives the heading in radians: velocity (1, 1) gives π/4, which
        // step shows as 45°.
        if (wud.isRunning && ctrlWay) {
            Vector2 lv = this.body.getLinearVelocity();
            float flyAngle = MathUtils.atan2(lv.y, lv.x);
            body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);//让武器始终朝着飞行方向
        }

        Vector2 pos = body.getPosition();
        // 0.0125 converts world metres to pixels, 80 pixels per metre: a position of 2.5 m gives
        // 200 px. radiansToDegrees converts radians to degrees.
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        if (isPlayingSpineAnimation) {
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            // The angle is mirrored when the owner faces left, to match the vertical flip chosen
            // in initSkeleton.
            skeleton.getRootBone().setRotation(owner.isToRight() ? getRotation() : -getRotation());
            skeleton.updateWorldTransform();
        }
    }

    /**
     * Joints are destroyed and the body is parked at (-10, -10) m with emptyFilter. After that the
     * saved filter is restored and the body is moved to the launch point.
     */
    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power, isLastOne, toRight);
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

        body.setLinearDamping(0.0f);
        wud.wjd = null;
        wud.isRunning = true;
        wud.hasTail = true;
        wud.weapon = this;
        wud.firstCollision = true;
        first = true;
        for (Fixture f : body.getFixtureList()) {
            f.setFilterData(initFilter);
        }
        ctrlWay = true;
        // x and y are pixels relative to the parent; the result is in metres. degreesToRadians converts
        // degrees to radians.
        body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, degree * MathUtils.degreesToRadians);
        // degree 30 and power 10 give a velocity of (8.66, 5.0) m/s.
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);

        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        // The camera follows this actor and zooms to 0.4 while it flies.
        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1f);
        isPlayingSpineAnimation = true;
        skeleton.setToSetupPose();
        state.setAnimation(0, "animation", true);
    }


    /**
     * Parks the body as cast does, but leaves emptyFilter in place; only the next cast restores
     * initFilter. wud.reuse resets the shared user data.
     */
    @Override
    public void reuse() {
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

        wud.reuse();
        first = true;
    }

    @Override
    public void forceEnd() {
        // The isRunning guard lets this act only once per flight; attackComplete reaches the
        // owner's agent after a KTimer of 1.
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
}
