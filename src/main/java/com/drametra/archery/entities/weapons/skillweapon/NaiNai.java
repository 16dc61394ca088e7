/*
 * Flies this weapon actor along a curved path from just above the caster to the target, with a
 * looping Spine animation and an ElectricShock child effect moving along with it. start() sets the
 * direction and adds a per-frame Action. That Action moves the actor horizontally at 1000 units
 * per second, sets its height and rotation from KMath curve functions, and calls runEnd() once the
 * target's x is reached. runEnd() applies damage and the shock reactions, then calls
 * stopAnimation(). That schedules effect cleanup and the target's fall after 1 s and end() after 3
 * s; end() reports attackComplete after another 1 s.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.ElectricShock;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KMath;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class NaiNai extends SkillWeapon {

    protected Skeleton skeleton;
    protected AnimationState state;
    private boolean isPlayingSpineAnimation = false;
    private ElectricShock electricShock = new ElectricShock();
    private TextureAtlas atlas = AM.instance().getTexAtls("data/roles/redhood/redhood_gu.atlas");
    protected SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    protected SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
    protected PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();

    public NaiNai(GameMgr gameMgr) {
        super(gameMgr);
        // initSkeleton() runs after the field initializers, so atlas is already loaded.
        this.initSkeleton();
    }

    private void initSkeleton() {
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/redhood/ult", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    @Override
    public void cast(Role from, Role to, boolean toRight) {
        super.cast(from, to, toRight);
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

    @Override
    public void start() {
        super.start();
        // The camera focus follows this actor for the whole flight.
        gameMgr.getFocus().setFollowActor(this, 0, 50, false, 0.1f, null);
        // Horizontal speed in units per second. It is negated for leftward flight so a single
        // moveBy call serves both directions.
        float speed = 1000;
        // Both branches start 40 units above the caster; only the skeleton flip and the sign of
        // speed differ.
        if (to.getX() > from.getX()) {//向右飞起
            skeleton.setFlipX(false);
            this.setPosition(from.getX(), from.getY() + 40);
        } else {
            skeleton.setFlipX(true);
            this.setPosition(from.getX(), from.getY() + 40);
            speed = -speed;
        }
        this.addActor(electricShock);
        electricShock.setPosition(0, 0);
        // The copy is needed because speed is reassigned above, so it is not effectively final and
        // cannot be captured by the anonymous Action.
        float tmpSpeed = speed;
        this.addAction(new Action() {
            float moveSpeed = tmpSpeed;
            float k = 0.0004f;
            // The anonymous Action's field initializers run once when it is created. X1 and Y1
            // therefore come from the start point (caster, +40) and end point (target, +70) as
            // they are at that moment, with k fixed at 0.0004.
            float X1 = KMath.calcX1(from.getX(), from.getY() + 40, to.getX(), to.getY() + 70, k);
            float Y1 = KMath.calcY1(from.getX(), from.getY() + 40, k, X1);

            @Override
            public boolean act(float delta) {
                // The sign of moveSpeed picks the arrival test: rightward flight ends once x
                // reaches the target's x, leftward once it falls to it. For example, a delta of
                // 0.016 s moves the actor 16 units that frame.
                if (moveSpeed > 0) {//向右飞
                    if (getX() < to.getX()) {
                        moveBy(moveSpeed * delta, 0);
                        setY(KMath.calcY(k, X1, Y1, getX()));
                        // Rotation in degrees is the arctangent of the curve's slope at the
                        // current x. A slope of 1 gives atan(1) = π/4, which is 45°.
                        setRotation((float) ((Math.atan(KMath.calcSlope(k, X1, getX())) / Math.PI) * 180.0));
                    } else {//完全飞过,移除action 狗带
                        removeAction(this);
                        runEnd();
                    }
                } else {
                    if (getX() > to.getX()) {
                        //向左飞,还没飞到目的地
                        moveBy(moveSpeed * delta, 0);
                        setY(KMath.calcY(k, X1, Y1, getX()));
                        // The angle is negated for leftward flight, where the skeleton is flipped.
                        setRotation(-(float) ((Math.atan(KMath.calcSlope(k, X1, getX())) / Math.PI) * 180.0));
                    } else {
                        //完全飞过,移除action 狗带
                        removeAction(this);
                        runEnd();
                    }
                }
                // Returning false keeps the action running every frame; only removeAction() on
                // arrival stops it.
                return false;
            }
        });
        playAnimation();
    }

    public void runEnd() {
        AM.instance().playSkillSound(7, 2);
        // Damage is applied before the death check below, so isDead already reflects this hit and
        // chooses between the BeHit and Normal states for the shock reaction.
        to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
        electricShock.start(to.getX() > from.getX());
        if (to.playerAgent.getBattleAgent().isDead) {
            to.electricShock(Role.RoleState.BeHit);
        } else {
            to.electricShock(Role.RoleState.Normal);
        }
        to.showEffectText(4);
        electricShock.start(toRight);
        stopAnimation();
    }

    @Override
    public void end() {
        super.end();
        new KTimer(1.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                electricShock.reuse();
                from.playerAgent.attackComplete();
            }
        });
    }

    public void playAnimation() {
        if (!isPlayingSpineAnimation) {
            isPlayingSpineAnimation = true;
            // The animation loops on track 0 until stopAnimation() clears the flag.
            state.setAnimation(0, "animation", true);
        }
    }

    @Override
    public void step(float delta) {
        super.step(delta);
        if (isPlayingSpineAnimation) {
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            // Root rotation is set after apply() so the animation pose cannot overwrite it, and
            // before updateWorldTransform() so the tilt from the flight Action is included.
            skeleton.findBone("root").setRotation(getRotation());
            skeleton.updateWorldTransform();
        }
    }

    public void stopAnimation() {
        isPlayingSpineAnimation = false;
        // Counted from runEnd(): after 1 s the effect ends, is reused and the target falls. end()
        // runs at 3 s, and its own 1 s timer reuses the effect again and completes the attack at 4
        // s.
        new KTimer(1.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                electricShock.end();
                electricShock.reuse();
                to.fellToTheGround();
            }
        });
        new KTimer(3.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                end();
            }
        });
    }
}
