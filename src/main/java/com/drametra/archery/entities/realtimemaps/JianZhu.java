/*
 * Wraps a looping Spine animation in a scene2d group so the stage can place, update and draw it;
 * the caller supplies the atlas that holds the skeleton's images. The constructor takes the shared
 * renderers and polygon batch from GM and starts the animation on track 0. Each frame, act
 * advances and poses the skeleton, and draw renders it by pausing and restarting the stage's
 * batch.
 */
package com.drametra.archery.entities.realtimemaps;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class JianZhu extends Group {

    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;
    private PolygonSpriteBatch psb;

    private Skeleton skeleton;
    private AnimationState state;

    public JianZhu(TextureAtlas atlas) {
        super();

        this.psb = GM.instance().getPolygonSpriteBatch();
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/images/science_map/light", true, 2);
        this.skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);

        this.state = new AnimationState(stateData);
        this.state.setAnimation(0, "animation", true);
        // A time scale of 1 runs the animation at its authored speed.
        this.state.setTimeScale(1f);
    }

    /**
     * The skeleton keeps its own position, so it follows the actor only when the actor is placed
     * through this method.
     */
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        this.skeleton.setPosition(this.getX(), this.getY());
    }

    /**
     * The order matters: update advances time, apply poses the bones, and updateWorldTransform
     * computes the world transforms that draw reads.
     */
    public void act(float delta) {
        super.act(delta);
        this.state.update(delta);
        this.state.apply(this.skeleton);
        this.skeleton.updateWorldTransform();
    }

    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (this.skeleton != null) {
            // The polygon batch reuses the stage batch's matrices so the skeleton lands in the
            // same space. Copying them before the flush is harmless, because the polygon batch has
            // not begun yet.
            this.psb.setProjectionMatrix(batch.getProjectionMatrix());
            this.psb.setTransformMatrix(batch.getTransformMatrix());
            // Flushing sends the sprites already queued on the stage batch to the screen, so the
            // skeleton draws on top of them.
            batch.flush();
            this.psb.begin();
            renderer.draw(psb, skeleton);
            this.psb.end();
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                // The debug overlay is drawn between a fresh end and begin of the stage batch.
                batch.end();
                batch.begin();
                debugRenderer.draw(skeleton);
                batch.end();
                batch.begin();
            }
            // Restarting leaves the stage batch begun, which its later children and the caller
            // expect.
            batch.end();
            batch.begin();
        }
    }
}
