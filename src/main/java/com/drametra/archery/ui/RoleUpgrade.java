/*
 * Plays a Spine level-up effect once each time show is called and stops drawing it when it
 * completes. The skeleton data is built once in the constructor. show starts the non-looping
 * animation, act advances it only while playing, and the completion listener calls hide, which
 * stops both updating and drawing.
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

public class RoleUpgrade extends Group {
    private Skeleton skeleton;
    private boolean isPlaying = false;
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();

    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();

    private AnimationState state;

    public RoleUpgrade() {
        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/result_ui/shengji.atlas"),false,"data/images/result_ui/shengji",true,1f);
        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // Completing the single track ends playback, so the effect plays once per show.
        state.addListener(new AnimationState.AnimationStateAdapter() {

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                hide();
            }
        });
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // No animation time passes while the effect is not playing.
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
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            // The stage batch is ended first so its pending sprites flush before the effect, then
            // restarted for actors drawn later.
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();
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
    }

    public void show() {
        isPlaying = true;
        // Setting track 0 replaces any run in progress, so calling show again restarts the effect
        // from its beginning.
        state.setAnimation(0, "animation", false);
    }

    public void hide(){
        isPlaying = false;
    }
}
