/*
 * Shows a belt of up to five chest slots driven by one float, progress: its integer part picks
 * which chests fill the slots, and its fraction scrubs a looping skeleton animation. Touches on an
 * invisible actor drag progress, and a release leaves a fling speed that act damps each frame.
 * Once speed falls below a threshold, align tweens progress to the nearest integer, and select
 * picks the chest in the second slot and refreshes the tap label. With the default listener, a
 * touch that starts while the belt is at rest and moves at most 10 pixels counts as a tap and
 * calls airship.takeOne. The listeners, act, the align action and setProgress all share progress,
 * speed and the flags isTouched, canAlign, isStop and isAligning.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.TapToXXInterface;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Transporter extends Group implements TapToXXInterface{

    private UIController uiController;

    private Airship airship;

    private List<ChestBehaviour> chests;

    private PolygonSpriteBatch psb;
    private SkeletonRenderer renderer;
    private SkeletonRendererDebug debugRenderer;
    private Skeleton skeleton;
    private AnimationState state;

    /**
     * True while the belt rests after an alignment or a tap. A touch that starts while it is true
     * can become a tap; any other touch is a drag from the start.
     */
    private boolean isStop;


    /**
     * Start value of progress. Because progress starts this far above zero, it stays positive
     * unless moved back by that many steps, so the (int) casts below act as floor and
     * round-half-up.
     */
    private static final int init_progress = 100000;
    /**
     * One unit is one chest step. At exactly 100000.0, chest index 0 sits in the first slot.
     */
    private float progress = init_progress;
    private float speed = 0;
    /**
     * Fraction of speed removed per act call, so a fling decays by 5% per frame whatever the frame
     * time.
     */
    private float speedDamp = 0.05f;

    private Actor dragListener;
    /**
     * Set while a finger is down so act neither coasts nor aligns under it.
     */
    private boolean isTouched = false;

    /**
     * Makes act request align once per rest period; touches reset it.
     */
    private boolean canAlign = false;

    /**
     * Index into chests of the chosen chest, or -1 when nothing is chosen or the chosen slot is
     * empty.
     */
    private int selected = -1;
    private Label tapToOpen;

    private List<Bone> bones = new ArrayList<>();

    float time = 0;
    private boolean isAligning = false;


    /**
     * Rebuilt on every setProgress call with the chests now in a slot, then used to decide which
     * other chests to hide.
     */
    private Set<ChestBehaviour> showChests = new HashSet<ChestBehaviour>(5);

    /**
     * Integer part of the last value passed to setProgress; a change plays the step sound.
     */
    private int lastIntProgress = init_progress;

    public Transporter(UIController uiController, Airship airship, final List<ChestBehaviour> chests) {
        this.uiController = uiController;
        // Hands this belt to the controller as its TapToXXInterface.
        uiController.setTapToXXInterface(this);

        this.airship = airship;
        this.chests = chests;

        psb = GM.instance().getPolygonSpriteBatch();

        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();

        SkeletonData skeletonData = SV.getSkeletonData(
                AM.instance().getTexAtls("data/anims/chuansongdai.atlas"),
                false,
                "data/anims/chuansongdai", true, 0.5f);
        skeleton = new Skeleton(skeletonData);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        // This state is never advanced by elapsed time; setProgress sets its track time directly,
        // so the animation moves only when progress does.
        state.setAnimation(0, "animation3", true);


        // Invisible 600 by 400 actor that only receives touches, spanning x from -200 to 400 in
        // group space.
        dragListener = new Actor();
        addActor(dragListener);
        dragListener.setSize(600, 400);
        dragListener.setPosition(-200, 0);

        // The listener is chosen once, when the belt is built, so the flag must be set before
        // construction to get the second listener.
        if(!SV.IS_GUIDING) {
            dragListener.addListener(new ClickListener() {
                float startX = 0;
                float dx = 200;
                boolean moved = false;
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    startX = x;
                    speed = 0;
                    isTouched = true;
                    stopAlign();
                    canAlign = false;

                    // Touching a belt that is coasting or aligning sets moved at once, so that
                    // release counts as a drag and never as a tap.
                    if(isStop){
                        moved = false;
                    }else{
                        moved = true;
                    }
                    isStop = false;

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if(!moved) {
                        // A move of more than 10 pixels from the press point turns a tap candidate
                        // into a drag.
                        if (Math.abs(x - startX) > 10) {
                            moved = true;
                        }
                    }
                    if(moved){
                        speed = 0;
                        // Previews the drag without changing the progress field, so each move is
                        // measured from the press point. With dx 200, a 300-pixel drag to the
                        // right shows progress + 1.5.
                        setProgress(progress + (x - startX) / dx);
                    }
                    super.touchDragged(event, x, y, pointer);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if(moved) {
                        // The drag distance is committed to the field only on release.
                        progress = progress + (x - startX) / dx;
                        setProgress(progress);
                        // The whole drag distance in steps becomes the coasting speed in steps per
                        // second, limited to ±10. A 300-pixel drag gives 1.5, which act then
                        // damps.
                        speed = MathUtils.clamp((x - startX) / dx, -10f, 10f);
                        isTouched = false;
                        canAlign = false;
                    }else{
                        speed = 0;
                        canAlign = false;
                        isStop = true;

                        moved = false;
                        isTouched = false;

                        airship.takeOne();
                    }
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }else{
            dragListener.addListener(new ClickListener() {
                float startX = 0, dx = 200;
                boolean moved = false;
                float lastX = 0;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // With GUIDE_OP 1 the press changes no state, and the release below always
                    // takes the tap path.
                    if(SV.GUIDE_OP != 1) {
                        startX = x;
                        lastX = x;

                        speed = 0;
                        isTouched = true;
                        stopAlign();
                        canAlign = false;

                        if (isStop) {
                            moved = false;
                        } else {
                            moved = true;
                        }
                        isStop = false;
                    }

                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if(SV.GUIDE_OP != 1) {
                        // GUIDE_OP 2 lets x only grow, up to 400 pixels right of the press;
                        // GUIDE_OP 3 lets it only shrink, down to 200 pixels left. lastX keeps the
                        // furthest point, so dragging back has no effect.
                        if (SV.GUIDE_OP == 2) {
                            x = MathUtils.clamp(x, lastX, startX + 400);
                        } else if (SV.GUIDE_OP == 3) {
                            x = MathUtils.clamp(x, startX - 200, lastX);
                        }
                        lastX = x;

                        if (!moved) {
                            if (Math.abs(x - startX) > 10) {
                                moved = true;
                            }
                        }
                        if (moved) {
                            speed = 0;
                            setProgress(progress + (x - startX) / dx);
                        }
                    }
                    super.touchDragged(event, x, y, pointer);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if(SV.GUIDE_OP != 1) {
                        if (SV.GUIDE_OP == 2) {
                            x = MathUtils.clamp(x, lastX, startX + 400);
                        } else if (SV.GUIDE_OP == 3) {
                            x = MathUtils.clamp(x, startX - 200, lastX);
                        }
                        x = lastX;

                        if (moved) {
                            progress = progress + (x - startX) / dx;
                            setProgress(progress);
                            // Releases here leave no fling speed, so act starts aligning on its
                            // next call.
                            speed = 0;
                            isTouched = false;
                            canAlign = false;
                        } else {
                            speed = 0;
                            canAlign = false;
                            isStop = true;

                            moved = false;
                            isTouched = false;

                            airship.takeOne();
                        }
                    }else{
                        speed = 0;
                        canAlign = false;
                        isStop = true;

                        moved = false;
                        isTouched = false;

                        airship.takeOne();
                    }
                    super.touchUp(event, x, y, pointer, button);
                }
            });
        }

        // One bone per slot, in slot order; setProgress reads their positions to place the chests.
        for(int i = 0; i < 5; ++i) {
            Bone bone = skeleton.findBone("tai" + (i + 1));
            bones.add(bone);
        }

        Label.LabelStyle labelStyle = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(),
                new Color(1,1,1,1));
        tapToOpen = new Label("TAP TO OPEN", labelStyle);
        // Centres the label on x 205 of the group. updateTapToXX repeats this because the width
        // changes with the text.
        tapToOpen.setPosition(200+5-tapToOpen.getPrefWidth()/2, 230);
        addActor(tapToOpen);
        tapToOpen.setTouchable(Touchable.disabled);
        tapToOpen.setVisible(false);

        // Lays out the chests for progress 100000. lastIntProgress already matches, so no step
        // sound plays.
        setProgress(progress);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(!isTouched) {
            // Coasting continues while speed exceeds 0.6 steps per second in either direction.
            if (Math.abs(speed) > 0.6f) {
                speed *= (1 - speedDamp);
                // Unlike dragging, coasting updates the stored progress field.
                progress += speed * delta;
                setProgress(progress);
            } else {
                speed = 0;

                // canAlign stops align being requested every frame while the belt rests;
                // isAligning inside align also blocks a second tween.
                if(!canAlign){
                    canAlign = true;
                    //delay align
                    align();
                }
            }
        }

    }

    private void align(){
        if(!isAligning) {
            isAligning = true;
            addAction(new Action() {
                // Rounds to the nearest step: 100003.3 gives 100003, and 100003.6 gives 100004.
                float target = (int) (progress + 0.5f);
                float initProgress = progress;
                float time = 0;
                // The duration in seconds equals the distance, so an alignment lasts at most half
                // a second. A distance of 0 makes the first act call finish it.
                float delay = Math.abs(target - initProgress);

                @Override
                public boolean act(float delta) {
                    time += delta;
                    if (time < delay) {

                        // Linear tween. Going from 100003.3 to 100003 over 0.3 s, progress is
                        // 100003.2 after 0.1 s.
                        progress = time / delay * (target - initProgress) + initProgress;
                        setProgress(progress);

                    } else {
                        progress = target;
                        setProgress(target);
                        isAligning = false;
                        select();

                        // setProgress(target) has just made lastIntProgress equal the target, so
                        // this plays the step sound on every settle except at step 100000.
                        if(lastIntProgress == (int)target && lastIntProgress != init_progress){
                            AM.instance().playUISound(1);
                        }

                        isStop = true;

                        // The action ends by removing itself; its act always returns false.
                        removeAction(this);
                    }
                    return false;
                }
            });
        }
    }

    private void select() {
        // The second slot holds chest (start + 1) mod max(size, 5). With 3 chests and progress
        // 100003, the index is 4, which has no chest, so nothing is selected.
        int start = (int) progress - init_progress;

        int index = (start+1) % (chests.size()>=5 ? chests.size():5);
        // Java's % keeps the sign of the dividend, so a negative start is shifted into range:
        // start -2 gives -1, then 4.
        if (index < 0) index += (chests.size()>=5 ? chests.size():5);

        if(index < chests.size()){
            selected = index;
        }else{
            selected = -1;
        }

        updateTapToXX();
    }

    private void stopAlign() {
        // clearActions removes every action on this group, including any align tween, so a tween
        // cannot overwrite progress after a touch.
        isAligning = false;
        clearActions();
    }

    @Override
    public void setPosition(float x, float y) {
        // Only this two-argument setter moves the skeleton along with the group. The skeleton is
        // drawn with the parent's transform, so it shares the group's position coordinates.
        super.setPosition(x, y);
        skeleton.setPosition(getX(), getY());

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (skeleton != null) {
            // The skeleton renderer draws through the shared PolygonSpriteBatch, which copies the
            // stage batch's matrices. Ending the stage batch first flushes its queued sprites, so
            // the skeleton draws over them.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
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
        // Children, including the tap label, draw after the skeleton and so appear on top of it.
        super.draw(batch, parentAlpha);

    }


    public void setProgress(float progress) {

        if(skeleton != null) {
            //30fps 100帧
            state.getCurrent(0).setTrackTime(((progress - (int) progress) * 100) / 30.0f);

            // The step sound plays once per change of integer part, even when a single call skips
            // several steps.
            if(lastIntProgress != (int)progress){
                lastIntProgress = (int)progress;
                AM.instance().playUISound(1);
            }
            // Bones must be posed before the chest loop, which reads their positions.
            state.apply(skeleton);
            skeleton.updateWorldTransform();

            showChests.clear();
            int start = (int) progress - init_progress;

            int index;
            for(int i = 0; i < 5; ++i) {
                // Slot i shows chest (start + i) mod max(size, 5). With fewer than five chests the
                // surplus indices leave slots empty; with more, the five slots slide through the
                // whole list.
                index = (start+i) % (chests.size()>=5 ? chests.size():5);
                if (index < 0) index += (chests.size()>=5 ? chests.size():5);
                if(index < chests.size()){
                    ChestBehaviour chest = chests.get(index);
                    showChests.add(chest);
                    // Chests with hasToken set are left as they are, both here and in the
                    // visibility loop below.
                    if(chest.hasToken == false) {
                        // The chest's position is the bone's local position, plus the group's
                        // position, plus a fixed offset of 18 and -52.
                        float distance = bones.get(i).getX() + 18;
                        float offset = -52;
                        chest.setPosition(getX() + distance, bones.get(i).getY() + offset + getY());
                    }
                }
            }

            // Hides each chest without a token that sits in none of the five slots, and shows the
            // others.
            for(int i = 0; i < chests.size(); ++i) {
                if(chests.get(i).hasToken == false) {
                    if (!showChests.contains(chests.get(i))) {
                        chests.get(i).setVisible(false);
                    } else {
                        chests.get(i).setVisible(true);
                    }
                }
            }


        }

    }

    public boolean isSelectedNoLock(){
        // True only when the selected chest has no token and its chest is not locked;
        // isSelectedLocked is the locked counterpart.
        if(selected != -1 && chests.get(selected).hasToken == false){
            ChestBehaviour selectedChest = chests.get(selected);
                  if(!selectedChest.chest.isLocked()){
                      return true;
                  }
        }
        return false;
    }

    public boolean isSelectedLocked(){
        if(selected != -1 && chests.get(selected).hasToken == false){
            ChestBehaviour selectedChest = chests.get(selected);
            if(selectedChest.chest.isLocked()){
                return true;
            }
        }
        return false;
    }


    /**
     * Hands out the selected chest once. Setting hasToken makes later calls return null until
     * another chest is selected, and setProgress stops placing it.
     */
    public ChestBehaviour getSelect() {
        ChestBehaviour selectedChest = null;
        if(selected != -1 && chests.get(selected).hasToken == false) {
            selectedChest = chests.get(selected);
            selectedChest.hideLevelText();
            selectedChest.hasToken = true;
        }
        return selectedChest;
    }


    /**
     * Same check as getSelect, but without hiding the level text or setting hasToken.
     */
    public ChestBehaviour getSelectButNotToken() {
        ChestBehaviour selectedChest = null;
        if(selected != -1 && chests.get(selected).hasToken == false) {
            selectedChest = chests.get(selected);
        }
        return selectedChest;
    }

    public void updateBehaviour() {
        int start = (int) progress - init_progress;
        // Stops any running tween first, so it cannot pull progress away from the reset value.
        stopAlign();
        progress = init_progress;
        setProgress(progress);
        // At an exact step align has zero duration. The next act call therefore selects index 1,
        // or nothing if there is only one chest, and plays no settle sound.
        align();
    }

    public boolean isStop() {
        return isStop;
    }

    @Override
    public void updateTapToXX() {
        // The label shows only for a selected chest without a token. A locked chest reads WAITING
        // or TAP TO UNLOCK, depending on whether the game data reports a chest being opened.
        if(selected != -1){
            if(chests.get(selected).hasToken == false){
                if(chests.get(selected).chest.isLocked() == false){
                    tapToOpen.setText("TAP TO OPEN");
                }else{
                    if(GM.instance().getGameData().isOpeningChest()){
                        tapToOpen.setText("WAITING");
                    }else {
                        tapToOpen.setText("TAP TO UNLOCK");
                    }
                }
                tapToOpen.setPosition(200 + 5 - tapToOpen.getPrefWidth() / 2, 230);
                tapToOpen.setVisible(true);
            }else{
                tapToOpen.setVisible(false);
            }
        }else{
            tapToOpen.setVisible(false);
        }
    }
}
