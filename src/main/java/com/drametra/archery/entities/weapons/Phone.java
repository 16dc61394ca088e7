/*
 * A thrown weapon actor that spins in flight and bursts on impact, hurting every other living role
 * within 200 px. cast parks the body, then launches it with a velocity and a full turn per second
 * of spin. step copies the body's pose into the actor each frame. Once wud.wjd is non-null, step
 * deactivates the body, plays "atk2" and a sound, and runs checkAreaAndHurt; when the "atk2"
 * animation completes, the weapon is reused. onHitPerson sets hitPerson, which turns off the area
 * damage for that throw.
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

public class Phone extends Weapon {
    private boolean isPlayingSpineAnimation = false;
    private boolean flip = false;
    private Filter initFilter = new Filter();

    float dragConstant = 0.04f;
    boolean first = true;
    boolean second = false;
    /**
     * Set by onHitPerson and cleared by cast; while true, checkAreaAndHurt does nothing, so a
     * direct hit adds no area damage.
     */
    private boolean hitPerson = false;

    protected Skeleton skeleton;
    protected AnimationState state;
    private Role target;
    private RadialBlood radialBlood;
    private TextureAtlas atlas;
    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected PolygonSpriteBatch psb;
    public WeaponUserData wud;
    private Role owner;
    private Filter emptyFilter;

    public Phone(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
        super(gameMgr);
        this.radialBlood = radialBlood;
        this.atlas = atlas;
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();
        initSkeleton();
        setBody(body);

        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 10;
        wud.canJoin = false;
        body.setUserData(wud);
        // initSkeleton runs before this line, but it does not read owner here.
        this.owner = owner;


        // 初始化空过滤器，保存初始过滤器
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
            batch.end();
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    public void initSkeleton() {
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/andrew/atk", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "atk", true);
        // Reuses the weapon when the non-looping "atk2" finishes; the "atk" loop never matches the
        // name check.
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
        Body body = getBody();

        if (wud.wjd != null && !wud.inWater) {
            // An inactive Box2D body neither moves nor collides, so the weapon stops where it hit
            // while "atk2" plays.
            this.body.setActive(false);
            state.setAnimation(0, "atk2", false);
            AM.instance().playUISound(10);
            // Damage is applied in the same frame as the impact, before wud.wjd is cleared.
            checkAreaAndHurt();
            new KTimer(2, new KCallback() {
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
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0f);
            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            wud.wjd = null;
        }

        if (first && wud.hasTail == false) {
            first = false;
        }

        if (first && wud.hasTail == false) {
            first = false;
        }

        Vector2 pos = body.getPosition();
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        if (isPlayingSpineAnimation) {
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            // The root bone takes the actor's rotation directly, so the skeleton turns with the
            // body's spin.
            skeleton.getRootBone().setRotation(getRotation());
            skeleton.updateWorldTransform();
        }
    }

    public void checkAreaAndHurt() {
        if (!hitPerson) {
            // The body position in metres becomes pixels: 2.5 m becomes 200 px.
            Vector2 weaponPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
            // Only indices 0 to 2 are read; null entries and dead roles are skipped.
            Role[] targets = GM.instance().getPhysicController().getTheOtherThree(wud.ownerRef);
            for (int i = 0; i < 3; i++) {
                if(targets[i] != null && !targets[i].playerAgent.getBattleAgent().isDead){
                    Vector2 targetPos = targets[i].getPosition();
                    // The 200 px radius is 2.5 m in world units.
                    if (weaponPos.dst(targetPos) < 200) {
                        // The damage is only computed when ownerRef is set, but beHit is called on
                        // every target in range either way.
                        if (wud.ownerRef != null) {
                            wud.ownerRef.duelReferee.demage(wud.ownerRef.playerAgent, targets[i].playerAgent, false, false);
                        }
                        targets[i].beHit(false, 1);
                    }
                }
            }
        }
    }

    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power, isLastOne, toRight);
        // Each throw starts with area damage turned on again.
        hitPerson = false;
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
        body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, degree * MathUtils.degreesToRadians);
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);

        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        // Box2D treats a positive angular velocity as counter-clockwise, so a weapon thrown to the
        // right spins clockwise at 2π rad/s, one turn per second.
        if(owner.isToRight()) {
            body.setAngularVelocity(-(float) Math.PI * 2);
        }else{
            body.setAngularVelocity((float) Math.PI * 2);
        }

        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1f);
        isPlayingSpineAnimation = true;
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", true);
    }


    /**
     * Parks the body with emptyFilter and resets the shared user data; initFilter is only restored
     * by cast.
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
        // Only a running flight is ended. The camera is released, and after a KTimer of 1 the
        // owner's agent is told that the attack is complete.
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

    /**
     * Marks a direct hit so that a later burst in this flight skips checkAreaAndHurt.
     */
    @Override
    public void onHitPerson(){
        super.onHitPerson();
        hitPerson = true;
    }
}
