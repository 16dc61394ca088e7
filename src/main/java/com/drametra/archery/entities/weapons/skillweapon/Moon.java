/*
 * Plays a one-shot Spine skill animation on the target role and applies its hit. start() places
 * the weapon at the target, attaches a StoneBlood child effect, starts the animation, and 0.2 s
 * later deals damage through the target's duelReferee. step() and draw() update and render the
 * skeleton only while isPlayingSpineAnimation is set. The completion listener for animation "2"
 * clears that flag through stopAnimation(), which calls end() 0.5 s later; end() then reports
 * attackComplete to the caster's agent 1 s after that.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.StoneBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class Moon extends SkillWeapon {

    protected Skeleton skeleton;
    protected AnimationState state;
    private boolean isPlayingSpineAnimation = false;
    private StoneBlood stoneBlood = new StoneBlood();
    /**
     * Field initializers run after super() but before the constructor body, so the atlas is
     * already loaded when initSkeleton() reads it.
     */
    private TextureAtlas atlas = AM.instance().getTexAtls("data/roles/newton/newton_gu.atlas");
    protected SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    protected SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
    protected PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();

    public Moon(GameMgr gameMgr) {
        super(gameMgr);
        // Must run before addListener below, because it creates the AnimationState that the
        // listener is attached to.
        initSkeleton();
        // stop once the one-shot animation "2" has finished
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Only the non-looping "2" animation ends the skill; complete events from any
                // other animation name are ignored.
                if (entry.getAnimation().getName().equals("2")) {
                    stopAnimation();
                }
            }
        });
    }

    public void initSkeleton() {
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/newton/ult", true, 0.3f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    @Override
    public void cast(Role from, Role to, boolean toRight) {
        super.cast(from, to, toRight);
    }

    public void playAnimation() {
        // The guard keeps a second call from restarting the animation while it is still running.
        if (!isPlayingSpineAnimation) {
            isPlayingSpineAnimation = true;
            // Resets the bones to the setup pose so a replay does not start from the pose left by
            // the last frame.
            skeleton.setToSetupPose();
            // Track 0 with loop false, so the animation plays once and then fires the complete
            // event handled in the constructor.
            state.setAnimation(0, "2", false);
        }
    }

    @Override
    public void step(float delta) {
        super.step(delta);
        if (isPlayingSpineAnimation) {
            // The order matters: follow the actor's position, advance animation time, pose the
            // bones, then compute the world transforms that draw() uses.
            skeleton.setPosition(getX(), getY());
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
            // Flushes sprites already queued in batch so they are drawn before the skeleton on the
            // separate PolygonSpriteBatch, which keeps the layering order. psb copies batch's
            // matrices so both draw in the same space.
            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                // Ending and restarting batch around the debug draw flushes it both before and
                // after the debug shapes.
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
        // The weapon sits at the target's position, and the StoneBlood child sits 10 units above
        // that point in this actor's local coordinates.
        this.setPosition(to.getX(), to.getY());
        this.addActor(stoneBlood);
        stoneBlood.setPosition(0, 10);
        this.playAnimation();
        AM.instance().playSkillSound(4, 2);
        // Damage, the hit reaction and the blood effect come 0.2 s after the animation starts.
        // stoneBlood.start gets true when the target is to the right of the caster.
        new KTimer(0.2f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
                to.beHit(false, 1);
                stoneBlood.start(to.getX() > from.getX());
            }
        });
    }

    @Override
    public void end() {
        super.end();
        // Together with the 0.5 s delay in stopAnimation(), this reports the attack complete 1.5 s
        // after the animation finishes.
        new KTimer(1.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                from.playerAgent.attackComplete();
            }
        });
    }

    public void stopAnimation() {
        // Clearing the flag stops step() and draw() from touching the skeleton straight away,
        // before end() runs.
        isPlayingSpineAnimation = false;
        new KTimer(0.5f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                end();
            }
        });
    }
}
