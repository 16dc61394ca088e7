/*
 * Turns a press-drag-release gesture into aiming and firing for a single real-time player agent,
 * and draws an aim line from the press point to the finger. It uses the same state machine as the
 * turn-based input group: it tracks one pointer, pull-back aiming starts once the finger leaves
 * the cancel image's circle, returning inside cancels, and releasing outside fires. Unlike that
 * group it checks that the agent is alive and reports CanAttack() before aiming or firing, caps
 * power at 16, and after a shot calls WaitForNextAttack and hides the scene's guide if one is
 * showing.
 */
package com.drametra.archery.entities;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.AimLine;
import com.drametra.archery.utils.KMath;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class RealTimeNativeInputActor extends Group {
    private RealTimePlayerAgent playerAgent;
    private Image cancel;
    /**
     * Created and added here as a child, so it draws in this group's coordinates, the same ones
     * the touch positions use.
     */
    private AimLine line;

    /**
     * Stores the agent and cancel image and hides the image; unlike the turn-based group, the
     * cancel image is not added as a child here.
     */
    public RealTimeNativeInputActor(RealTimePlayerAgent rightPlayerAgent, Image cancel){
        this.playerAgent = rightPlayerAgent;
        this.cancel = cancel;
        cancel.setVisible(false);
        line = new AimLine();
        addActor(line);
        // As in the turn-based group, these fields belong to one gesture pinned to touchPointer;
        // the direction flags follow the same enter/exit rules.
        this.addListener( new ClickListener() {
            boolean isTouchdown = false;
            float touchStartX = 0;
            float touchStartY = 0;
            boolean outToIn = false;
            boolean inToOut = false;
            boolean isFirstToOut = false;
            int touchPointer = -1;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(!isTouchdown){
                    // If the agent is missing, dead or not yet allowed to attack, isTouchdown
                    // stays false, so the following drag and release events are ignored.
                    if(playerAgent!=null&&!playerAgent.isDead()){
                        if(playerAgent.CanAttack()){
                            isTouchdown = true;
                            touchPointer = pointer;
                            touchStartX = x;
                            touchStartY = y;
                            playerAgent.getRealTimeRoleRef().readyAttack();
                            playerAgent.showGuide();
                            playerAgent.setDegree(0, playerAgent.isToRight());
                            playerAgent.setPower(0);
                            playerAgent.setGuideLineValue(0,0,playerAgent.isToRight());
                            cancel.setPosition(touchStartX - cancel.getWidth() / 2, touchStartY-cancel.getHeight()/2);
                            cancel.setVisible(true);
                            cancel.setColor(1, 1, 1, 1);
                            inToOut = true;
                            outToIn = false;
                            isFirstToOut = true;
                            line.showLine();
                            // Collapses the aim line to a point until the first aimed drag gives
                            // it real endpoints.
                            line.setLine(0,0,0,0);
                        }
                    }
                    // Logged whenever no gesture is in progress, even if the agent could not start
                    // aiming.
                    GM.instance().logD(true, "TouchDown");
                }
                // Always claims the touch, including when no aim started, so taps here do not
                // reach actors underneath.
                return  true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if(isTouchdown && pointer == touchPointer){
                    if( (x - touchStartX) * (x - touchStartX) + (y - touchStartY) * (y - touchStartY) > (cancel.getWidth()/ 2)
                            *(cancel.getWidth()/ 2)){
                        if(!outToIn) {
                            outToIn = true;
                            cancel.setColor(0.75f, 0.75f, 0.75f, 1);
                        }
                    }
                    if(outToIn) {
                        // Moving back inside the circle cancels the aim and also hides the aim
                        // line; a later exit shows it again.
                        if ((x - touchStartX) * (x - touchStartX) + (y - touchStartY) * (y - touchStartY) <
                                (cancel.getWidth() / 2) * (cancel.getWidth() / 2)) {
                            playerAgent.getRealTimeRoleRef().idle();
                            playerAgent.hideGuide();
                            line.hideLine();
                            playerAgent.setDegree(0, playerAgent.isToRight());
                            playerAgent.setPower(0);
                            cancel.setColor(1, 1, 1, 1);
                            outToIn = false;
                            inToOut = true;
                        } else {
                            if (inToOut){
                                inToOut = false;
                                if(isFirstToOut){
                                    isFirstToOut = false;
                                } else {
                                    playerAgent.getRealTimeRoleRef().readyAttack();
                                    playerAgent.showGuide();
                                    cancel.setColor(0.75f, 0.75f, 0.75f, 1);
                                    line.showLine();
                                }
                            }
                            // Example: a pull whose KMath.dis value is 50 gives power 16 × 50/200
                            // = 4; values of 200 or more give the full 16.
                            if(playerAgent.CanAttack()&&!playerAgent.isDead()){
                                float dx = touchStartX-x;
                                float dy = touchStartY-y;
                                float r = (float)Math.sqrt(dx*dx+dy*dy);
                                float degree = (float)Math.asin(dy/r)*57.2957795f;
                                degree = Math.max(-30, degree);
                                degree = Math.min(90,degree);
                                boolean toRight = true;
                                if(dx>=0) {
                                    toRight = true;
                                }else {
                                    toRight = false;
                                }
                                playerAgent.setDegree(degree, toRight);
                                float dis = KMath.dis(dx, dy);
                                float percent = Math.min(dis, 200) / 200;
                                float power = 16 * percent;
                                playerAgent.setPower(power);
                                playerAgent.setGuideLineValue(power, degree, toRight);
                                // The line runs from the press point to the finger, while the
                                // angle uses the reversed pull-back vector, so the line points
                                // away from the shot.
                                line.setLine(touchStartX, touchStartY, x, y);
                            }else{
                                // Hides the line when the agent dies or loses CanAttack mid-drag,
                                // though the gesture stays tracked until release.
                                line.hideLine();
                            }
                        }
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(isTouchdown && pointer == touchPointer){
                    // A dead agent neither fires nor is reset on release; only the shared cleanup
                    // below runs.
                    if(playerAgent != null&&!playerAgent.isDead()){
                        if((x - touchStartX) * (x - touchStartX) + (y - touchStartY) * (y - touchStartY) > (cancel.getWidth()/ 2)
                                *(cancel.getWidth()/ 2)) {
                            if(playerAgent.CanAttack()){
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
                                float power = 16 * Math.min(dis, 200) / 200;
                                // Left shots mirror the elevation into the other half-plane, so
                                // 30° aimed left is sent as 150°.
                                playerAgent.attack(toRight?degree:180-degree, power);
                                playerAgent.setGuideLineValue(power, degree, toRight);
                                playerAgent.hideGuide();
                                // Takes the place of the turn-based group's canAttack=false; the
                                // agent's CanAttack() decides when the next press can start
                                // aiming.
                                playerAgent.WaitForNextAttack();
                                // Reached only after a real shot, so the scene guide closes on the
                                // first completed attack and not on a cancel.
                                if(playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().isGuiding()){
                                    playerAgent.getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().hideGuide();
                                }
                            }
                        } else {
                            // A cancel returns the agent to idle without notifying anyone else.
                            playerAgent.getRealTimeRoleRef().idle();
                            playerAgent.hideGuide();
                        }
                    }
                    GM.instance().logD(true, "手抬起");
                    isTouchdown = false;
                    cancel.setVisible(false);
                    // Cleanup runs for every release of the tracked pointer, whatever the outcome,
                    // so neither the cancel image nor the aim line outlives the gesture.
                    line.hideLine();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        // The group has no drawn background; these bounds at the origin make the full 800×480 area
        // receive touches.
        setSize(800, 480);
        setPosition(0, 0);
    }
}
