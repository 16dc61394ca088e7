/*
 * Draws a looping skeleton animation over the group's children, but only while it is playing. play
 * resets the skeleton to its setup pose and restarts the animation. stop freezes it: while
 * stopped, act leaves the pose alone and draw skips the skeleton. The skeleton follows the group
 * through setPosition and is drawn with the parent's transform via the shared PolygonSpriteBatch.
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

public class UltIcon extends Group {
    /**
     * Gates both the animation updates in act and the skeleton drawing in draw.
     */
    private boolean isPlaying = false;
    private PolygonSpriteBatch psb;

    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;
    private Skeleton skeleton;
    private AnimationState state;
    public UltIcon(){
        psb = GM.instance().getPolygonSpriteBatch();

        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas"),
                false,
                "data/images/game_ui/ult_icon", true, 1.0f);
        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "animation", true);
        state.setTimeScale(1f);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Only this two-argument setter keeps the skeleton aligned with the group.
        skeleton.setPosition(getX(),getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(isPlaying) {
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Children draw first, so the animation appears on top of them.
        super.draw(batch, parentAlpha);
        if(isPlaying && skeleton != null) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // Flushing sends the children's queued sprites before the skeleton is drawn, so they
            // stay beneath it on screen.
            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();

            if(debugRenderer != null) {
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
        // Clears the pose left by the previous run, so the restart begins from the setup pose
        // rather than the frame where stop froze it.
        skeleton.setToSetupPose();
        state.setAnimation(0, "animation", true);
    }

    public void stop() {
        isPlaying = false;
    }

    public boolean isPlaying(){
        return isPlaying;
    }


}
