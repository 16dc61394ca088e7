/*
 * Loops the "animation3" clip of a Spine skeleton for as long as it is switched on, drawing it
 * over the group's children. play() resets the pose, restarts the looping clip and raises the
 * playing flag; act() advances the animation only while the flag is set, and draw() renders the
 * skeleton through a polygon sprite batch between an end and a begin of the stage batch. No
 * listener is attached and no sound plays, so the effect runs until stop() is called.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class DailyTaskLight extends Group {
    private boolean isPlaying = false;

    /**
     * Batch and renderers are obtained from GM rather than created by this actor.
     */
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();

    private Skeleton skeleton;
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
    private AnimationState state;

    public DailyTaskLight() {
        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas"),false, "data/images/common_ui/guang", true, 1);
        skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // The clip loops here and in play(), so it never ends on its own.
        state.setAnimation(0, "animation3", true);
        state.setTimeScale(1f);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Only this override moves the skeleton; setX, setY or moveBy change the actor alone.
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While stopped the pose is not updated and draw() skips the skeleton, so the glow
        // vanishes.
        if (isPlaying) {
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (isPlaying && skeleton != null) {
            // Copying the stage batch's matrices keeps the skeleton in the actor's coordinate
            // space.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            // spine渲染
            batch.end();
            // The stage batch was ended just above so only one batch draws at a time; the begin
            // after it resumes the stage batch for later siblings.
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();

            if (debugRenderer != null) {
                // debug图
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
    }

    public void play() {
        isPlaying = true;
        skeleton.setToSetupPose();
        // Resetting to the setup pose first makes each play() start the loop from its first frame.
        state.setAnimation(0, "animation3", true);
    }

    public void stop() {
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
