/*
 * Shows a looping spine animation, "red" when selected and "bai" otherwise, that only advances and
 * draws between play and stop. play resets the pose and picks the animation, act steps the state,
 * and draw renders the skeleton with a separate polygon batch over the group's own children.
 * setPosition keeps the skeleton at the group's place.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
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

public class JinDuKuang extends Group {

    /**
     * Starts false, so the "bai" animation set in the constructor is neither advanced nor drawn
     * until play is called.
     */
    private boolean isPlaying = false;

    private PolygonSpriteBatch psb;
    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;
    private Skeleton skeleton;
    private AnimationState state;

    public JinDuKuang() {
        psb = GM.instance().getPolygonSpriteBatch();
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        TextureAtlas atlas = AM.instance().getTexAtls("data/anims/jindukuang.atlas");
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/anims/jindukuang", true, 1f);
        skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);

        state.setAnimation(0, "bai", true);

        state.setTimeScale(1f);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The skeleton stays at 0,0 until this runs, because draw uses the batch transform rather
        // than the group position.
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isPlaying) {
            // spine aniamtion
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Children are drawn first, so the skeleton appears on top of them; flush pushes them out
        // before the second batch begins.
        if (isPlaying && skeleton != null) {
            // PSB renderer
            batch.flush();
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            // debug render
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                batch.end();
                batch.begin();
                debugRenderer.draw(skeleton);
                batch.end();
                batch.begin();
            }
            // end
            batch.end();
            // begin
            batch.begin();
        }
    }

    /**
     * Each call restarts from the setup pose, so switching between selected and unselected starts
     * the loop over.
     */
    public void play(boolean isSelected) {
        isPlaying = true;
        skeleton.setToSetupPose();
        state.setAnimation(0, isSelected ? "red" : "bai", true);
    }

    /**
     * Only clears the flag: the pose is kept, but nothing is advanced or drawn until the next
     * play.
     */
    public void stop() {
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

}
