/*
 * Plays a looping skeleton animation with a countdown label that follows one of its bones. The
 * constructor takes the time left in seconds. Each act call advances the animation and lowers the
 * time by delta, and when the whole second changes it rewrites the label as h:mm:ss, m:ss or plain
 * seconds. draw renders the skeleton through the shared PolygonSpriteBatch, translated to the
 * group's position, and then the label as a child.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class UAV extends Group {
    /**
     * Seconds still to count down; it stops changing once it reaches zero or below.
     */
    private float leftTime = 0;
    /**
     * Whole seconds last shown. Because it starts at 0, the label keeps its initial text until the
     * integer part of leftTime first differs from 0.
     */
    private int leftSecond = 0;
    private PolygonSpriteBatch psb;
    /**
     * One matrix reused by every draw call for the group-translated transform.
     */
    private final Matrix4 drawMatrix = new Matrix4();

    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;
    private Skeleton skeleton;
    private AnimationState state;

    private Bone bone;
    private Label timeLabel;

    public UAV(float second){

        psb = GM.instance().getPolygonSpriteBatch();

        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();


        SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/menu_ui/wurenji.atlas"),
                false,
                "data/images/menu_ui/wurenji", true, 1.0f);
        skeleton = new Skeleton(skeletonData);


        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "animation", true);
        state.setTimeScale(1f);

        bone = skeleton.findBone("bone");

        timeLabel = new Label("23:59:59", new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB16(), Color.WHITE));
        addActor(timeLabel);


        leftTime = second;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The skeleton is never given a position, so it is posed at the origin and placed by the
        // translated matrix in draw.
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        if(leftTime > 0) {
            leftTime-=delta;
            // Reformats only when the whole second changes. Going from 1.0 down to 0.99 gives 0
            // and shows 0, which then stays.
            if (leftSecond != (int) leftTime) {
                leftSecond = (int) leftTime;
                //00:00:00
                int hourLeft = leftSecond / 60 / 60;
                int minuteLeft = leftSecond % 3600 / 60;
                int secondLeft = leftSecond % 60;

                String timeStr = "";

                // 3725 s gives 1:02:05, 65 s gives 1:05, and 9 s gives 9. The leading field is not
                // padded; the lower fields are.
                if (hourLeft > 0) {
                    timeStr += hourLeft+":" + to2Num(minuteLeft)+":" + to2Num(secondLeft);
                }else if(minuteLeft > 0){
                    timeStr += minuteLeft+":" + to2Num(secondLeft);
                }else if(secondLeft >=0){
                    timeStr += secondLeft;
                }
                setTimeStr(timeStr);
            }

        }

        // Bone world coordinates are in skeleton space, which matches the group's local space
        // here, so the label stays centred on the bone, 10 pixels below it.
        timeLabel.setPosition(bone.getWorldX()-timeLabel.getPrefWidth()/2, bone.getWorldY()-10);
    }
    /**
     * Pads 0 to 9 with a leading zero: 5 gives 05, and 12 stays 12.
     */
    public String to2Num(int ii){
        return ii >= 10 ? "" + ii : "0" + ii;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (skeleton != null) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            // The batch transform, translated by the group's position, places the skeleton posed
            // at the origin; the debug renderer reuses this same matrix.
            psb.setTransformMatrix(drawMatrix.set(batch.getTransformMatrix()).translate(getX(), getY(), 0));
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();

            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(drawMatrix);
                batch.end();
                batch.begin();
                debugRenderer.draw(skeleton);

                batch.end();
                batch.begin();
            }
            batch.end();
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    public void setTimeStr(String timeStr) {
        timeLabel.setText(timeStr);
    }
}
