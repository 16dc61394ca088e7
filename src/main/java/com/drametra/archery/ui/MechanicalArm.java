/*
 * Animates a spine arm that picks up a chest and carries it for a fixed time before setting it
 * down. takeOne restarts the arm animation and uses two KTimers. After 0.8 s the chest starts
 * following the arm's "bi1" bone, and after 3 s it is released. act moves the chest every frame in
 * between. The skeleton stays at its own origin and draw translates it to the group position,
 * while isStop lets callers poll whether a carry has finished.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class MechanicalArm extends Group {

    /**
     * True from 0.8 s to 3 s after takeOne; act only moves the chest during that window.
     */
    private boolean isTaking = false;
    private ChestBehaviour chest = null;
    private boolean isStop = true;

    private PolygonSpriteBatch psb;
    /**
     * Reused every frame so draw does not allocate a new matrix.
     */
    private final Matrix4 drawMatrix = new Matrix4();
    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;

    private Skeleton skeleton;
    private AnimationState state;
    private Bone bi;

    public MechanicalArm() {
        psb = GM.instance().getPolygonSpriteBatch();
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        TextureAtlas atlas = AM.instance().getTexAtls("data/anims/diaobi.atlas");
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/anims/diaobi", true, 0.5f);
        skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);

        state.setAnimation(0, "animation2", false);
        // Steps the new animation 5 s at once so the arm starts in that pose, which for a
        // non-looping animation shorter than 5 s is its last frame.
        state.update(5);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        bi = skeleton.findBone("bi1");

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // spine aniamtion
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        // takeOne animation
        if (isTaking && chest != null) {
            // Bone coordinates are relative to the skeleton origin, so the group position is
            // added; for example, group (100, 300) and bone (60, 150) put the chest at (109, 250).
            chest.setPosition(getX() + bi.getWorldX() -51, getY() + bi.getWorldY() -200);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skeleton != null) {
            // PSB renderer
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            // Translating by the group position takes the place of setting the skeleton position;
            // the debug renderer reuses the same matrix.
            psb.setTransformMatrix(drawMatrix.set(batch.getTransformMatrix()).translate(getX(), getY(), 0));
            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            // debug render
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(drawMatrix);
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

    public void takeOne(ChestBehaviour chest) {
        AM.instance().playUISound(3);
        state.setAnimation(0, "animation2", false);
        this.chest = chest;
        this.isStop = false;

        // stand by
        new KTimer(0.8f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                isTaking = true;
            }
        });

        // Reads the chest field when it fires, so overlapping calls share it: an earlier call's 3
        // s timer releases whichever chest is current.
        new KTimer(3f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                MechanicalArm.this.chest.isOnGround = true;
                MechanicalArm.this.chest = null;
                isTaking = false;
                isStop = true;
            }
        });
    }

    public boolean isStop() {
        return this.isStop;
    }

}
