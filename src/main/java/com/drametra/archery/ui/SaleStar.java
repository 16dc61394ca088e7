/*
 * Plays one Spine skeleton animation in a loop inside a scene2d Group, loaded from the temai atlas
 * and skeleton data. act advances the animation state, applies it to the skeleton and updates its
 * world transform. draw then pauses the stage batch and renders the skeleton through the shared
 * polygon batch and renderer.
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

public class SaleStar extends Group {

    private Skeleton skeleton;
    private AnimationState state;

    /**
     * Batch and renderers are shared instances from GM, not created or disposed here.
     */
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();

    public SaleStar() {

        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/menu_ui/temai.atlas"), false, "data/images/menu_ui/temai", true, 1);

        skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // Track 0 with looping on, so the animation repeats for as long as the actor is updated.
        state.setAnimation(0, "animation", true);
    }

    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        // After super.draw the batch uses the parent's transform again, so the skeleton is placed
        // at the group's x and y in parent coordinates.
        skeleton.setPosition(getX(), getY());
    }

    public void act(float delta) {
        super.act(delta);

        state.update(delta);
        // Applying the state before updateWorldTransform lets the bones drawn this frame reflect
        // the new pose.
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skeleton != null) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            // Only one batch may be between begin and end at a time, so the stage batch is ended
            // before the polygon batch begins and restarted afterwards.
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();

            if (debugRenderer != null) {
                // Debug shapes use the same projection and transform as the stage batch so they
                // line up with the skeleton.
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
}
