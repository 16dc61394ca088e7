/*
 * Works exactly like Huo1, but loads the huo2 skeleton data and atlas. It loops the Spine
 * animation named "animation" inside a scene2d group. act steps the animation state and applies it
 * to the skeleton every frame. setPosition is the only place the skeleton is moved. draw hands
 * rendering from the stage batch to a polygon sprite batch that shares its matrices, then gives
 * control back.
 */
package com.drametra.archery.entities.maps;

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

/**
 * Huo2 场景火2
 */
class Huo2 extends Group{

    private PolygonSpriteBatch psb;
    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;

    private Skeleton skeleton;
    private AnimationState state;

    public Huo2() {
        // 获得渲染器
        psb = GM.instance().getPolygonSpriteBatch();
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/castle_map/huo2.atlas"),
                false,
                "data/images/castle_map/huo2",
                true,
                1);
        skeleton = new Skeleton(skeletonData); // Skeleton 需要骨架数据来创建。创建一次骨架数据后，它们可以在多个地方使用。
        AnimationStateData stateData = new AnimationStateData(skeletonData); // 定义动画之间混合的数据
        state = new AnimationState(stateData);  // 保存当前要应用到骨骼上的动画

        // Looping on track 0 keeps the fire animation running for as long as the group is acted.
        state.setAnimation(0, "animation", true);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // getX and getY are read after the base call, so the skeleton takes the position the actor
        // actually stored.
        skeleton.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        // Update, apply and world-transform run in that order. If the world transform were
        // skipped, draw would show the bones' previous pose.
        super.act(delta);

        // 应用状态到骨骼
        state.update(delta); // 更新时间。
        state.apply(skeleton); // 骨骼根据当前时间和混合的动画应用当前时间，以及当被混合的两个时间都被应用时的时间。
        skeleton.updateWorldTransform(); // 更新骨骼的世界变换，计算骨骼的世界变换的一部分。一旦计算了所有的骨头世界变换，它们就准备好渲染了。
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (skeleton != null) {
            // The polygon batch borrows the stage batch's projection and transform, so the
            // skeleton appears in the same view as the surrounding actors.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // The stage batch must be ended before the polygon batch begins, because two batches
            // cannot draw at once. It is begun again afterwards so later actors still draw.
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();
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
}
