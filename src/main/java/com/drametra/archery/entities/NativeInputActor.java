/*
 * Turns a press-drag-release gesture over an 800×480 area into aiming and firing for whichever of
 * three player agents is ready to attack. A single CanAttackCallback, installed on every non-null
 * agent, announces the turn through the optional callbacks and can show a one-time tap-weapon
 * hint. The click listener tracks one pointer from touchDown to touchUp: it aims from the
 * pull-back vector between the press point and the finger, cancels when the finger returns inside
 * the cancel image's circle, and fires on release outside it. In guide mode each aim update is
 * also checked against a target angle and power.
 */
package com.drametra.archery.entities;

import com.drametra.archery.common.CanAttackCallback;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.YouTurn;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KMath;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class NativeInputActor extends Group {
    private Image cancel;
    private PlayerAgent playerAgent;
    /**
     * Slot order is right, middle, left; every scan walks it from index 0, so when several agents
     * can attack the rightmost one wins.
     */
    private PlayerAgent[] playerAgents = new PlayerAgent[3];
    /**
     * Becomes true in the constructor only when both the hit and not-hit callbacks are supplied;
     * while true, every aim update reports whether it matches guideDegree and guidePower.
     */
    private boolean isGuiding = false;
    private float guideDegree = 13;
    /**
     * 26 is also the largest power the drag can produce, so a guide hit needs an almost full pull
     * (power above 25, a capped distance above about 192 of 200).
     */
    private float guidePower = 26;
    private UIController uiController;
    private YouTurn youTurn;
    private KCallback turnToCb;
    private KCallback operateCB;
    private KCallback guideHitCb;
    private KCallback guideNotHitCb;
    private KCallback guideAttackCb;
    /**
     * Any callback may be null; each use below is null-checked. The cancel image is added as a
     * child and hidden, and only appears while a touch is being tracked.
     */
    public NativeInputActor(final UIController uiController, final Image cancel, PlayerAgent right, PlayerAgent middle, PlayerAgent left, KCallback c1, KCallback c2,  KCallback hit, KCallback notHit, KCallback guideAtk, YouTurn youTurn) {
        this.uiController = uiController;
        this.cancel = cancel;
        this.youTurn = youTurn;
        addActor(cancel);
        turnToCb = c1;
        operateCB = c2;
        guideHitCb = hit;
        guideNotHitCb = notHit;
        guideAttackCb = guideAtk;
        if(guideHitCb != null && guideNotHitCb != null){
            isGuiding = true;
        }
        cancel.setVisible(false);
        playerAgents[0] = right;
        playerAgents[1] = middle;
        playerAgents[2] = left;
        // One instance is shared by all agents, so it cannot tell which agent became ready and
        // instead rescans the slots for the first one with canAttack.
        CanAttackCallback cb = new CanAttackCallback() {
            @Override
            public void canAttack() {
                if(turnToCb!=null){
                    turnToCb.onCallback(true);
                    if(youTurn !=null)
                        youTurn.show();
                    // The tap-weapon hint appears until its dismiss callback stores the flag, and
                    // it is offered only when the first ready agent's role can tap its weapon.
                    if(!GM.instance().getGameData().getShowTapWeapon()){
                        for(int i=0; i<3; i++){
                            if(playerAgents[i]!=null&&playerAgents[i].canAttack){
                                PlayerAgent pa = playerAgents[i];
                                if(pa.getRoleRef().canTapWeapon()) {
                                    // The guide layer stays up until its own callback runs, which
                                    // hides it, records that the hint was shown and logs the step.
                                    uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(410), new KCallback() {
                                        @Override
                                        public void onCallback(boolean b) {
                                            uiController.getGuideLayerInterface().hide();
                                            GM.instance().getGameData().setShowTapWeapon(true);
                                            FlurryCounter.LogNewBie(10);
                                        }
                                    });
                                }
                                // Stops after the first ready agent whether or not the hint was
                                // shown, so later agents are never checked.
                                break;
                            }
                        }
                    }
                }
            }
        };
        // Empty slots are skipped, so passing null for an agent simply leaves that position out.
        for(int i=0; i<3; i++){
            if(playerAgents[i]!=null){
                playerAgents[i].setCanAttackCallback(cb);
            }
        }
        // The listener state below belongs to a single gesture; touchPointer pins it to the finger
        // that started it, and other fingers are ignored until that finger is released.
        this.addListener( new ClickListener() {
            boolean isTouchdown = false;
            float touchStartX = 0;
            float touchStartY = 0;
            // outToIn is true while the finger is beyond the cancel radius, inToOut marks a
            // pending exit after the press or a re-entry, and isFirstToOut separates the first
            // exit, whose aim touchDown already prepared, from later exits that must prepare it
            // again.
            boolean outToIn = false;
            boolean inToOut = false;
            boolean isFirstToOut = false;
            int touchPointer = -1;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(!isTouchdown){
                    playerAgent = null;
                    for(int i=0; i<3; i++){
                        if(playerAgents[i]!=null&&playerAgents[i].canAttack){
                            playerAgent = playerAgents[i];
                            System.out.println("玩家i="+i);
                            break;
                        }
                    }
                    // Aiming starts only when some agent has canAttack; the role enters its ready
                    // pose and the angle, power and guide line are reset to zero facing the
                    // agent's current direction.
                    if(playerAgent!=null){
                        isTouchdown = true;
                        touchPointer = pointer;
                        touchStartX = x;
                        touchStartY = y;
                        playerAgent.getRoleRef().readyAttack();
                        playerAgent.showGuide();
                        playerAgent.setDegree(0, playerAgent.isToRight());
                        playerAgent.setPower(0);
                        playerAgent.setGuideLineValue(0,0,playerAgent.isToRight());
                        // Centers the cancel image on the press point; half its width is the
                        // cancel radius used in all distance tests.
                        cancel.setPosition(touchStartX - cancel.getWidth() / 2, touchStartY-cancel.getHeight()/2);
                        cancel.setVisible(true);
                        cancel.setColor(1, 1, 1, 1);
                        inToOut = true;
                        outToIn = false;
                        isFirstToOut = true;
                        if(operateCB!=null){
                            operateCB.onCallback(true);
                        }
                        // Returning true claims the touch, which is what makes touchDragged and
                        // touchUp reach this listener for the same pointer.
                        return  true;
                    }
                    // no agent ready to aim: a tap goes to the weapon of the attacking agent
                    for(int i=0; i<3; i++){
                        // Only the first attacking agent is used, and the tap does nothing if its
                        // role has no current weapon.
                        if(playerAgents[i]!=null&&playerAgents[i].isAttacking){
                            playerAgent = playerAgents[i];
                            if(playerAgent.getRoleRef().getCurrentWeapon()!=null)
                                playerAgent.getRoleRef().getCurrentWeapon().onClick();
                            return true;
                        }
                    }
                    return true;
                }
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(isTouchdown && pointer == touchPointer){
                    // Squared distances are compared against the squared radius so no square root
                    // is needed; the first time the finger leaves the circle the cancel image is
                    // greyed.
                    if( (x - touchStartX) * (x - touchStartX) + (y - touchStartY) * (y - touchStartY) > (cancel.getWidth()/ 2)
                            *(cancel.getWidth()/ 2)){
                        if(!outToIn) {
                            outToIn = true;
                            cancel.setColor(0.75f, 0.75f, 0.75f, 1);
                        }
                    }
                    if(outToIn) {
                        // Moving back strictly inside the circle cancels the aim: idle pose, guide
                        // hidden, angle and power zeroed, and the state reset so the next exit
                        // counts as a new one.
                        if ((x - touchStartX) * (x - touchStartX) + (y - touchStartY) * (y - touchStartY) <
                                (cancel.getWidth() / 2) * (cancel.getWidth() / 2)) {
                            playerAgent.getRoleRef().idle();
                            playerAgent.hideGuide();
                            playerAgent.setDegree(0, playerAgent.isToRight());
                            playerAgent.setPower(0);
                            cancel.setColor(1, 1, 1, 1);
                            outToIn = false;
                            inToOut = true;
                        } else {
                            // On a re-exit after a cancel the ready pose and guide are restored;
                            // the first exit skips this because touchDown already did it.
                            if (inToOut){
                                inToOut = false;
                                if(isFirstToOut){
                                    isFirstToOut = false;
                                } else {
                                    playerAgent.getRoleRef().readyAttack();
                                    playerAgent.showGuide();
                                    cancel.setColor(0.75f, 0.75f, 0.75f, 1);
                                }
                            }
                            if(playerAgent.canAttack){
                                // Offsets run from the finger back to the press point, so pulling
                                // down and left aims up and to the right.
                                float dx = touchStartX-x;
                                float dy = touchStartY-y;
                                float r = (float)Math.sqrt(dx*dx+dy*dy);
                                // 57.2957795 converts radians to degrees; asin of dy/r gives the
                                // elevation, then the result is clamped to between -30 and 90.
                                // Example: a pull of dx=100, dy=100 gives r≈141.4,
                                // asin(0.707)≈45°.
                                float degree = (float)Math.asin(dy/r)*57.2957795f;
                                degree = Math.max(-30, degree);
                                degree = Math.min(90,degree);
                                boolean toRight = true;
                                // A zero horizontal offset counts as facing right.
                                if(dx>=0) {
                                    toRight = true;
                                }else {
                                    toRight = false;
                                }
                                playerAgent.setDegree(degree, toRight);
                                float dis = KMath.dis(dx, dy);
                                // The value from KMath.dis is capped at 200 and scaled linearly
                                // onto 0–26, so a value of 100 gives power 13.
                                float percent = Math.min(dis, 200) / 200;
                                float power = 26 * percent;
                                playerAgent.setPower(power);
                                playerAgent.setGuideLineValue(power, degree, toRight);
                                if(isGuiding){
                                    // Both checks need a difference under 1; with the default
                                    // targets, degree 13.4 and power 25.5 count as a hit, while
                                    // degree 13.4 and power 24 fire the not-hit callback.
                                    if(Math.abs(power-guidePower)<1&&Math.abs(degree-guideDegree)<1){
                                        if(guideHitCb!=null){
                                            guideHitCb.onCallback(true);
                                        }
                                    } else{
                                        if(guideNotHitCb!=null){
                                            guideNotHitCb.onCallback(true);
                                        }
                                    }
                                }
                                // Fires on every aim update as well as on touchDown and the shot,
                                // so listeners hear about each change.
                                if(operateCB!=null){
                                    operateCB.onCallback(true);
                                }
                            }
                        }
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(isTouchdown && pointer == touchPointer){
                    if(playerAgent != null){
                        // Releasing outside the circle fires, using the same angle and power
                        // formulas as the drag; releasing inside counts as a cancel.
                        if((x - touchStartX) * (x - touchStartX) + (y - touchStartY) * (y - touchStartY) > (cancel.getWidth()/ 2)
                                *(cancel.getWidth()/ 2)) {
                            if(playerAgent.canAttack){
                                float dx = touchStartX-x;
                                float dy = touchStartY-y;
                                float r = (float)Math.sqrt(dx*dx+dy*dy);
                                boolean toRight = true;
                                if(dx>=0) {
                                    toRight = true;
                                }else {
                                    toRight = false;
                                }
                                float degree = (float)Math.asin(dy/r)*57.2957795f;
                                degree = Math.max(-30, degree);
                                degree = Math.min(90,degree);
                                float dis = KMath.dis(dx, dy);
                                float power = 26 * Math.min(dis, 200) / 200;
                                // Left shots mirror the elevation into the other half-plane, so
                                // 45° aimed left is sent as 135°.
                                playerAgent.attack(toRight?degree:180-degree, power);
                                playerAgent.setGuideLineValue(power, degree, toRight);
                                playerAgent.hideGuide();
                                // Clearing canAttack keeps the next touchDown from selecting this
                                // agent again.
                                playerAgent.canAttack = false;
                                if(guideAttackCb!=null){
                                    guideAttackCb.onCallback(true);
                                }
                                if(operateCB!=null){
                                    operateCB.onCallback(true);
                                }
                            }
                        } else {
                            // A cancel returns the agent to idle and fires turnToCb again, the
                            // same callback used when the turn began.
                            playerAgent.getRoleRef().idle();
                            playerAgent.hideGuide();
                            if(turnToCb!=null){
                                turnToCb.onCallback(true);
                            }
                        }
                    }
                    GM.instance().logD(true, "手抬起");
                    // Clearing the flag lets the next touchDown start a new gesture; the cancel
                    // image is hidden whether or not a shot was made.
                    isTouchdown = false;
                    cancel.setVisible(false);
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        // The group has no drawn background; these bounds at the origin make the full 800×480 area
        // receive touches.
        setSize(800, 480);
        setPosition(0, 0);
    }

    /**
     * Only the target angle can be changed; the target power stays 26.
     */
    public void setGuideDegree(float degree){
        this.guideDegree = degree;
    }
}
