/*
 * Shows an animated Spine preview of one role from GM's role list, loading its skeleton in the
 * background and swapping it in once ready. setTarget queues the role's JSON and atlas through AM.
 * act then polls AM.instance().update() each frame until it returns true, unloads the previously
 * shown role's data and calls showRole. showRole builds the Skeleton and AnimationState and
 * reports the one-based index through the callback. The idle animation loops, and after a random
 * number of loops a one-shot emote plays before idle resumes. draw pauses the stage batch to
 * render the skeleton with a PolygonSpriteBatch.
 */
package com.drametra.archery.ui;

import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SelectRoleCallback;
import com.drametra.archery.utils.SkeletonDataLoader;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class RolePreview extends Group {

    /**
     * Null until the first showRole builds it; state is assigned in the same step, and act and
     * draw skip all skeleton work while this is null.
     */
    private Skeleton skeleton;

    private SelectRoleCallback callback;
    private AnimationState state;

    /**
     * targetIdx is the requested role and idx the one currently shown; while they differ a load is
     * pending and act keeps polling. Both start at -1, so nothing loads before setTarget.
     */
    private int targetIdx = -1;
    private int idx = -1;
    private RoleInfo curRoleInfo;
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();

    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();

    public RolePreview(SelectRoleCallback _callback) {
        callback = _callback;
        // Touch is disabled so clicks pass through the preview to the actors beneath it.
        setTouchable(Touchable.disabled);
    }

    public void setTarget(int _targetIdx) {
        // An out-of-range index is ignored, leaving the previous target and any pending load in
        // place.
        if (_targetIdx < 0 || _targetIdx >= GM.instance().getRoleList().size()) return;
        targetIdx = _targetIdx;
        SkeletonDataLoader.SkeletonDataParameter param = new SkeletonDataLoader.SkeletonDataParameter(0.4f);
        param.atlasfile = GM.instance().getRoleList().get(_targetIdx).getRoleAtlasFileName();
        AM.instance().load(GM.instance().getRoleList().get(_targetIdx).getRoleJsonFileName(), SkeletonData.class, param);
    }

    public void showRole(int _idx) {
        if (_idx < 0 || _idx >= GM.instance().getRoleList().size()) {
            GM.instance().logD(true, "角色索引异常(idx=" + _idx + ")");
            return;
        }
        // Rebuilding only when the RoleInfo changes keeps the running animation and its idle
        // counter if the same role is shown again; the callback at the end still fires either way.
        if (curRoleInfo != GM.instance().getRoleList().get(_idx)) {
            curRoleInfo = GM.instance().getRoleList().get(_idx);
            // Expects the JSON to be loaded already; act calls showRole only after its load poll
            // reports done.
            SkeletonData skeletonData = AM.instance().get(curRoleInfo.getRoleJsonFileName(), SkeletonData.class);
            skeleton = new Skeleton(skeletonData);
            skeleton.setSkin(curRoleInfo.getRoleSkinName());
            AnimationStateData stateData = new AnimationStateData(skeletonData);
            state = new AnimationState(stateData);
            state.setAnimation(0, "idle", true);
            state.addListener(new AnimationState.AnimationStateAdapter() {
                // The first emote comes after 4 to 8 idle loops: needTimes is 3 to 7, and the
                // emote fires once count exceeds it, so needTimes 3 fires on the fourth
                // completion.
                int needTimes = (int) (Math.random() * 5 + 3);
                int count = 0;

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    if (entry.getAnimation().getName().equals("idle")) {
                        count++;
                        if (count > needTimes) {
                            count = 0;
                            // Later gaps are longer: needTimes becomes 7 to 14, giving 8 to 15
                            // idle loops between emotes.
                            needTimes = (int) (Math.random() * 8 + 7);
                            // r above 0.75 plays angry, r from 0.25 to 0.75 plays lucky and the
                            // rest plays taunt, so lucky is picked about half the time. Each
                            // one-shot is followed by idle, queued with no delay.
                            float r = (float) Math.random();
                            if (r > 0.75f) {
                                skeleton.setToSetupPose();
                                state.setAnimation(0, "angry", false);
                                state.addAnimation(0, "idle", true, 0f);
                            } else if (r > 0.5f) {
                                skeleton.setToSetupPose();
                                state.setAnimation(0, "lucky", false);
                                state.addAnimation(0, "idle", true, 0f);
                            } else if (r > 0.25f) {
                                skeleton.setToSetupPose();
                                state.setAnimation(0, "lucky", false);
                                state.addAnimation(0, "idle", true, 0f);
                            } else {
                                skeleton.setToSetupPose();
                                state.setAnimation(0, "taunt", false);
                                state.addAnimation(0, "idle", true, 0f);
                            }
                        }
                    } else {
                        // When a one-shot finishes, the bones go back to setup pose so keys left
                        // by the emote don't carry into idle.
                        skeleton.setToSetupPose();
                    }
                }
            });
        }
        // Reports the one-based position, the same numbering getRoleSelect returns.
        callback.onCallback(_idx + 1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (idx != targetIdx) {
            if (AM.instance().update()) {
                // The previous role's data is unloaded only after the new load finishes, so the
                // old skeleton stays on screen until the swap.
                if (idx != -1 && AM.instance().isLoaded(GM.instance().getRoleList().get(idx).getRoleJsonFileName())) {
                    AM.instance().unload(GM.instance().getRoleList().get(idx).getRoleJsonFileName());
                }
                idx = targetIdx;
                showRole(idx);
            } else {
                AM.instance().update();
            }
        }
        if (skeleton != null) {
            // The skeleton follows the actor's position every frame, so moving the group moves the
            // preview.
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (skeleton != null) {
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
            // The stage batch is ended before the polygon batch begins so its queued sprites flush
            // first and draw order holds; it is restarted afterwards for actors drawn later.
            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();

            // The debug overlay draws only when GM supplied a debug renderer; its shape renderer
            // gets the same matrices as the stage batch.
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

    public int getRoleSelect() {
        // One-based and updated as soon as setTarget accepts an index, even before its load
        // finishes; with no target it returns 0.
        return targetIdx + 1;
    }

    public void show() {
        // The preview becomes visible after half a second; hide clears this action, so hiding
        // within that delay keeps it hidden.
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.visible(true)));
    }

    public void hide() {
        clearActions();
        setVisible(false);
    }

}
