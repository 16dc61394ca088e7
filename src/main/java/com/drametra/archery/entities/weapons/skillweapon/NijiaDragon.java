/*
 * Sends a looping Spine projectile from a point 650 units ahead of the caster toward the target,
 * then on past it. start() places the actor, adds the Mo effect to the paint group at the target,
 * and runs a MoveToAction that stops 90 units short of the target. When that move ends, the effect
 * starts, the camera is released and the actor is pushed 1000 units further. Damage lands 0.12 s
 * after arrival and stopAnimation() runs after 1 s, calling end() at once; end() reports
 * attackComplete to the caster's agent 2 s later.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.Mo;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class NijiaDragon extends SkillWeapon {

    protected Skeleton skeleton;
    protected AnimationState state;

    /**
     * speed is in units per second and turns distances into action durations below.
     */
    private float speed = 1200, demage = 50;
    private boolean isPlayingSpineAnimation = false;
    private Mo effect1 = new Mo();
    private TextureAtlas atlas = AM.instance().getTexAtls("data/roles/nijia/nijia_gu.atlas");
    protected SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    protected SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
    protected PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();

    public NijiaDragon(GameMgr gameMgr) {
        super(gameMgr);
        this.initSkeleton();
    }

    private void initSkeleton() {
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/nijia/ult", true, 0.5f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    @Override
    public void cast(Role from, Role to, boolean toRight) {
        super.cast(from, to, toRight);
    }

    public void playAnimation() {
        if (!isPlayingSpineAnimation) {
            isPlayingSpineAnimation = true;
            skeleton.setToSetupPose();
            state.setAnimation(0, "ult2", true);
        }
    }

    @Override
    public void step(float delta) {
        super.step(delta);
        if (isPlayingSpineAnimation) {
            // The skeleton is drawn 50 units above the actor's position.
            skeleton.setPosition(getX(), getY() + 50);
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }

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
        // The camera follows and scales while the actor flies; both are stopped when the
        // MoveToAction ends.
        gameMgr.getFocus().setFollowActor(this, 0, 150, false, 0.5f, null);
        gameMgr.getFocus().scaleTo(1, false, 2);

        // The skeleton is flipped when the target is left of the caster or at the same x.
        skeleton.setFlipX(!(to.getX() > from.getX()));

        if (to.getX() > from.getX()) {//向右飞起
            // The actor starts 650 units toward the target and 75 units above the caster; the
            // MoveToAction then brings y down to the target's y.
            this.setPosition(from.getX() + 650, from.getY() + 75);
        } else {
            this.setPosition(from.getX() - 650, from.getY() + 75);
        }
        playAnimation();

        MoveToAction mta = new MoveToAction() {
            boolean isPlaying = false;

            @Override
            protected void update(float percent) {
                super.update(percent);
                if (!isPlaying) {
                    if (Math.abs(to.getX() - actor.getX()) < 300) {
                        isPlaying = true;
                    }
                }
            }

            @Override
            protected void end() {
                super.end();

                // Runs once the move finishes, with the actor 90 units short of the target.
                effect1.start(to.getX() > from.getX());
                gameMgr.getFocus().stopFollow();
                gameMgr.getFocus().stopScale();
                setRotation(0);
                MoveByAction mba = new MoveByAction();
                // The actor continues 1000 units past the target in the flight direction over 1000
                // / 1200 ≈ 0.83 s.
                mba.setAmountX((to.getX() > from.getX() ? 1 : -1) * 1000);
                mba.setDuration(1000 / speed);
                addAction(mba);
                // Damage, the hit reaction and the effect text come 0.12 s after arrival.
                // stopAnimation() follows at 1 s, so attackComplete is reported 3 s after arrival.
                new KTimer(0.12f, new KCallback() {
                    @Override
                    public void onCallback(boolean isLastOne) {
                        to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
                        to.beHit(true, 0);
                        to.showEffectText(3);
                    }
                });
                new KTimer(1.0f, new KCallback() {
                    @Override
                    public void onCallback(boolean isLastOne) {
                        stopAnimation();
                    }
                });
            }
        };
        // pre_dis is the stop distance before the target. The duration is measured from the
        // caster's x, not from the 650-unit start point. For example, from.x 0 and to.x 1000 give
        // (1000 − 90 − 0) / 1200 ≈ 0.76 s to cover the remaining 260 units.
        float pre_dis = 90;
        if (from.getX() < to.getX()) {//向右飞起
            mta.setPosition(to.getX() - pre_dis, to.getY());
            mta.setDuration((to.getX() - pre_dis - from.getX()) / speed);
            // Mo is added to the shared paint group rather than to this actor, so it stays at the
            // target, 60 units above it, while the actor moves on.
            gameMgr.getPaintGroup().addActor(effect1);
            effect1.setFlip(false);
            effect1.setPosition(to.getX(), to.getY() + 60);
        } else {
            mta.setPosition(to.getX() + pre_dis, to.getY());
            mta.setDuration((from.getX() - (to.getX() + pre_dis)) / speed);
            gameMgr.getPaintGroup().addActor(effect1);
            effect1.setFlip(true);
            effect1.setPosition(to.getX(), to.getY() + 60);
        }
        this.addAction(mta);
    }

    @Override
    public void end() {
        super.end();
        new KTimer(2.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                from.playerAgent.attackComplete();
            }
        });
    }

    public void stopAnimation() {
        isPlayingSpineAnimation = false;
        // end() runs right away here, so its 2 s timer is the only wait before attackComplete.
        end();
    }
}
