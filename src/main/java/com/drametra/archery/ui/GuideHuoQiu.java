/*
 * Spine skeleton actor that loops "animation" and can drop in from above. falldown moves it from
 * 1000 units above a target down to the target, then switches to the one-shot "animation2", calls
 * the callback and plays a sound. When "animation2" ends, the completion listener removes the
 * actor from its parent. Each act step syncs the skeleton to the actor's position and advances the
 * animation. draw pauses the stage batch so the skeleton can be rendered with a shared
 * PolygonSpriteBatch.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class GuideHuoQiu extends Group {

    /**
     * The batch and both renderers are shared instances taken from GM when the field initializers
     * run.
     */
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();

    private Skeleton skeleton;
    private AnimationState state;

    public GuideHuoQiu() {
        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/anims/huoqiu.atlas"), false, "data/anims/huoqiu", true, 0.6f);
        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "animation", true);
        state.setTimeScale(1.0f);

        // complete also fires at the end of each loop of "animation", so the name check limits
        // removal to the end of "animation2".
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete (AnimationState.TrackEntry entry) {
                if (entry.getAnimation().getName().equals("animation2")) {
                    GuideHuoQiu.this.remove();
                }
            }
        });
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the skeleton in step when the position is set directly; act repeats this every
        // frame to follow moves made by actions.
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        skeleton.setPosition(getX(), getY());
        // The order matters: advance time, pose the skeleton from the animation, then compute the
        // world transforms that draw relies on.
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (skeleton == null) {
            return;
        }
        // The current batch is ended before the polygon batch begins, and its matrices are copied
        // so the skeleton draws in the same space as the rest of the group.
        batch.end();
        psb.setProjectionMatrix(batch.getProjectionMatrix());
        psb.setTransformMatrix(batch.getTransformMatrix());
        psb.begin();
        renderer.draw(psb, skeleton);
        psb.end();
        batch.begin();
        // When a debug renderer is present, its shape renderer gets the same matrices and draws
        // the skeleton's debug view over it.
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

    public void falldown(float x, float y, float time, KCallback cb) {
        clearActions();
        // Starts 1000 units above the target; clearActions cancels any earlier fall.
        setPosition(x, 1000 + y);
        addAction(Actions.sequence(Actions.moveTo(x, y, time), Actions.run(new Runnable() {
            @Override
            public void run() {
                state.setAnimation(0, "animation2", false);
                // cb is called without a null check, so callers need to pass one.
                cb.onCallback(true);
                AM.instance().playUISound(10);
            }
        })));
    }

}
