/*
 * Shows two copies of one randomly chosen character, mirrored and side by side, looping the same
 * animation on a loading screen. The constructor picks one index into the paired rolefile and
 * animName arrays, loads that character's atlas itself, and builds two skeletons and two states
 * from one skeleton data. act advances both copies every frame and draw renders both with a
 * polygon batch. The atlas belongs to this object and is released by dispose.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

/**
 * 关卡loading动画
 */
public class LoadingRole extends Group implements Disposable {

    /**
     * Index-paired with animName; both need at least three entries for the random pick in the
     * constructor.
     */
    public static final String[] rolefile = {"tuzhuloading", "newtonloading", "nijialoading"};
    public static final String[] animName = {"win", "angry", "win"};

    private PolygonSpriteBatch psb;
    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;

    private Skeleton skeleton1;
    private Skeleton skeleton2;

    private AnimationState state1;
    private AnimationState state2;

    private TextureAtlas atlas;

    public LoadingRole() {
        // 随机选择角色并加载图集
        int who = (int)(GM.instance().getRandom().nextFloat() * 3);

        // This atlas is created here rather than taken from AM, which is why dispose releases it.
        atlas = new TextureAtlas(Gdx.files.internal("data/images/loading_ui/"+rolefile[who]+".atlas"));
        psb = GM.instance().getPolygonSpriteBatch();
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/images/loading_ui/"+ rolefile[who], true, 0.4f);
        skeleton1 = new Skeleton(skeletonData);
        skeleton2 = new Skeleton(skeletonData);
        // The second copy is mirrored horizontally.
        skeleton2.setFlipX(true);

        // Both states share one state data and start the same animation together, so the two
        // copies stay in step.
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state1 = new AnimationState(stateData);

        // 设置默认的动画
        state1.setAnimation(0, animName[who], true);

        state1.setTimeScale(1f);

        state2 = new AnimationState(stateData);
        state2.setAnimation(0, animName[who], true);

        state2.setTimeScale(1f);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The copies sit 200 units left and right of the group position; until setPosition is
        // called both stay at 0,0.
        skeleton1.setPosition(getX()-200, getY());
        skeleton2.setPosition(getX()+200, getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // spine aniamtion 1
        state1.update(delta);
        state1.apply(skeleton1);
        skeleton1.updateWorldTransform();
        // spine aniamtion 2
        state2.update(delta);
        state2.apply(skeleton2);
        skeleton2.updateWorldTransform();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skeleton1 != null) {
            // PSB renderer
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // Ending the stage batch flushes its pending sprites so they sit under the two
            // skeletons.
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton1);
            renderer.draw(psb, skeleton2);
            psb.end();
            batch.begin();
            // debug render
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
                batch.end();
                batch.begin();
                debugRenderer.draw(skeleton1);
                debugRenderer.draw(skeleton2);
                batch.end();
                batch.begin();
            }
            // end
            batch.end();
            // begin
            batch.begin();
        }
    }

    @Override
    public void dispose() {
        // Only the atlas is released; the skeletons still refer to its regions, so the group must
        // not be drawn after dispose. The null check makes repeated calls harmless.
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
    }
}
