/*
 * Plays a looping Spine skeleton animation as a scene2d actor. act() advances the animation and
 * poses the bones. draw() renders the skeleton with the polygon batch and skeleton renderers
 * shared through GM, between flushes of the stage batch.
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

public class FeiChuan extends Group {
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
    private Skeleton skeleton;
    private AnimationState state;

    public FeiChuan() {
        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/chaos_rift_ui/feichaun.atlas"), false, "data/images/chaos_rift_ui/feichaun", true, 1.0f);
        skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        
        // Track 0 loops the animation named "animation" from construction onward, whether or not
        // the actor is on stage.
        state.setAnimation(0, "animation", true);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The skeleton is drawn with the batch's transform, so copying the actor position here is
        // what moves the animation.
        skeleton.setPosition(getX(), getY());
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        // The order matters: the state advances by delta, then writes its pose into the bones, and
        // only then are world transforms recomputed for drawing.
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skeleton != null) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // Flushing first puts sprites queued so far beneath the skeleton, which the polygon
            // batch draws with the same projection and transform.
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

            // Restarts the stage batch, so actors drawn after this one go into a fresh batch once
            // the other renderers are done.
            batch.end();
            batch.begin();
        }
    }
}
