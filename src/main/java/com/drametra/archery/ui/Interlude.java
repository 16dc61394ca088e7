/*
 * Plays a one-off spine sequence with a caption over it and reports its start and end through
 * callbacks. play resets the skeleton, runs animation "1" once and then loops "2", and pops the
 * caption in from half size. If an on-screen time and an end callback are both set, play also
 * schedules end through a KTimer. act advances the skeleton, and draw renders it, only while the
 * group is visible. end hides the group, so other code must make it visible again before the next
 * play, and the isPlaying flag makes repeated play and end calls do nothing.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * 间奏动画
 */
public class Interlude extends Group {

    /**
     * Set by play and cleared only by end; while it is true, further play calls are ignored.
     */
    private boolean isPlaying = false;
    private KCallback callback;
    private KCallback startPlayCb;
    protected Skeleton skeleton;

    // renderer
    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected TextureAtlas atlas;
    protected PolygonSpriteBatch psb;

    // AnimatedState
    protected AnimationState state;

    // Text
    private Group textGroup;
    private Label text;

    public Interlude() {
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        atlas = AM.instance().getTexAtls("data/anims/ult_all.atlas");
        psb = GM.instance().getPolygonSpriteBatch();
        initSkeleton();

        Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont42(), new Color(1, 1, 1, 1));
        textGroup = new Group();
        addActor(textGroup);
        textGroup.setPosition(180f, 240f);
        text = new Label("1", ls);
        text.setWrap(true);
        text.setWidth(400);
        text.setColor(100f/255f, 20f/255f, 148f/255f, 1f);
        textGroup.addActor(text);
        // The label is 400 wide and placed at x = -200, so its centred text spans 200 units either
        // side of textGroup's origin at (180, 240), which is also the point the scale action grows
        // from.
        text.setPosition(-200, 0);
        text.setAlignment(1, 1);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setStartPlayCallback(KCallback cb) {
        startPlayCb = cb;
    }

    /**
     * If onScreenTime is 0 or less, or no end callback is set, no timer is scheduled; the "2" loop
     * then keeps running and isPlaying stays true, since end is private and nothing else here
     * calls it.
     */
    public void play(float onScreenTime) {
        if (!isPlaying) {
            isPlaying = true;
            if (startPlayCb != null) {
                startPlayCb.onCallback(true);
            }
            AM.instance().playUISound(6);
            // Resetting to the setup pose first keeps the previous run's final pose from carrying
            // into this one.
            skeleton.setToSetupPose();
            state.setAnimation(0, "1", false);
            // A delay of 0 queues "2" to start when "1" finishes; it then loops until the next
            // play.
            state.addAnimation(0, "2", true, 0);
            // Clearing actions first restarts the pop-in from 0.5 even if an earlier scale action
            // is still running.
            textGroup.clearActions();
            textGroup.setScale(0.5F);
            textGroup.addAction(Actions.scaleTo(1,1, 0.4f));

            if (onScreenTime > 0 && callback != null) {
                new KTimer(onScreenTime, new KCallback() {
                    @Override
                    public void onCallback(boolean isLastOne) {
                        end();
                    }
                });
            }
        }
    }

    private void end() {
        // The callback runs before the group is hidden and while isPlaying is still true, so a
        // play call made from inside it is ignored.
        if (isPlaying) {
            skeleton.setToSetupPose();
            if (callback != null) {
                callback.onCallback(true);
            }
            setVisible(false);
            isPlaying = false;
        }
    }

    public void setCallback(KCallback cb) {
        callback = cb;
    }

    // 骨骼初始化
    public void initSkeleton() {
        // Public and also called from the constructor; calling it again replaces skeleton and
        // state, which drops any region set through setRoleTextureRegion.
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/anims/ult_all", true, 1f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0,0);
        skeleton.setSkin("default");

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    /**
     * Needs a slot named "apollo" whose current attachment is a RegionAttachment, otherwise the
     * lookup or the cast fails; either argument may be null to leave that part unchanged.
     */
    public void setRoleTextureRegion(TextureRegion roleTextureRegion, String content) {
        if (roleTextureRegion != null) {
            Slot slot = skeleton.findSlot("apollo");
            RegionAttachment attachment = (RegionAttachment)slot.getAttachment();
            attachment.setRegion(roleTextureRegion);
        }
        if (content != null) {
            text.setText(content);
            text.setPosition(-200, 0);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The skeleton only advances while the group is visible, so a hidden interlude resumes
        // where it stopped.
        if (isVisible()) {
            // spine aniamtion
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isVisible()) {
            // Clears the whole colour buffer, erasing anything drawn earlier in this frame, before
            // the skeleton is drawn.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // debug render
            if (debugRenderer != null) {
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                batch.end();
                batch.begin();
                debugRenderer.draw(skeleton);
                batch.end();
                batch.begin();
            }
            // PSB renderer
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // Flushes sprites already queued on the stage batch so they land beneath the skeleton.
            batch.flush();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            // end
            batch.end();
            // begin
            batch.begin();
            // Children, that is the caption, are drawn after the skeleton so the text sits on top
            // of it.
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The skeleton is drawn with the batch transform, not the group's, so it needs the group
        // position copied here to appear in the same place.
        skeleton.setPosition(getX(), getY());
    }
}
