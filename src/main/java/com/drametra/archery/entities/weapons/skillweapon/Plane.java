/*
 * A scene2d Group that draws a looping Spine plane crossing the screen. The constructor loads the
 * skeleton, flips it for leftward flights and starts animation "1". fly() places it off to one
 * side, runs a horizontal move with a short dive, and shows the skeleton for 4 s. act() and draw()
 * update and render the skeleton only while isPlaying is set.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class Plane extends Group {

    private boolean isPlaying = false;
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
    private Skeleton skeleton;
    private boolean toRight;
    private AnimationState state;

    public Plane(TextureAtlas atlas,boolean toRight){
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/alwalead/feiji", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        this.toRight = toRight;
        // Facing is fixed at construction; fly() reads the same toRight to choose its direction.
        if (!toRight){
            skeleton.setFlipX(true);
        }
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // The animation is set once here. State only advances in act() while isPlaying is set, so
        // animation time stays frozen otherwise.
        state.setAnimation(0, "1", true);
        state.setTimeScale(1.0f);
    }

    @Override
    public void setPosition(float x,float y){
        // Keeps the skeleton in step with direct position changes even while not playing; moves
        // made by actions are synced in act() instead.
        super.setPosition(x,y);
        skeleton.setPosition(getX(), getY());

    }
    @Override
    public void act(float delta) {
        super.act(delta);
        if (isPlaying) {
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Children are drawn first, so the skeleton appears on top of them.
        super.draw(batch,parentAlpha);
        if (isPlaying&&skeleton!=null) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // Flushes pending batch sprites before the separate PolygonSpriteBatch draws, so
            // layering follows draw order.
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
            batch.end();
            batch.begin();
        }
    }
    public void fly(){
        if (toRight){
            // The plane starts 1200 units left at height 800. In parallel it moves 3000 units
            // right over 1.5 s (2000 units/s), ending at x 1800, and drops 200 units in the first
            // 0.5 s with sine-out easing.
            setPosition(-1200, 800);
            addAction(Actions.parallel(Actions.moveBy(3000, 0, 1.5f),
                    Actions.moveBy(0, -200, 0.5f, Interpolation.sineOut)));
        }else {
            // This mirrors the rightward flight: it starts at x 1200 and ends at x −1800.
            setPosition(1200, 800);
            addAction(Actions.parallel(Actions.moveBy(-3000, 0, 1.5f),
                    Actions.moveBy(0, -200, 0.5f, Interpolation.sineOut)));
        }
        // The skeleton stops updating and drawing after 4 s, which is 2.5 s after the horizontal
        // move finishes.
        new KTimer(4.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                isPlaying = false;
            }
        });
        isPlaying = true;

    }
}
