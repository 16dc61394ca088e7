/*
 * Runs a turn-based duel between two camps held in a six-slot array: slots 0-2 are camp 0 and
 * slots 3-5 are camp 1. duelReady asks every agent to get ready, and the agents report back
 * through onReady. Once all are ready, onReady plays a camera intro and then calls duelStart. From
 * then on, each duelStepByTime call fills a per-slot action gauge and hands the turn to the first
 * agent whose gauge reaches 100. That agent applies hits through demage and reports back through
 * onAttackComplete, which drains its gauge, checks whether a camp is wiped out, and either resumes
 * stepping or ends the duel. playerAgents, attackProgress and roleActionFaces all share the same
 * slot index.
 */
package com.drametra.archery.common;

import com.drametra.archery.DuelState;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.ReadyGo;
import com.drametra.archery.ui.RoleActionBar;
import com.drametra.archery.ui.RoleActionFace;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * The two callback interfaces are how agents report back: onReady after duelReady, and
 * onAttackComplete after turnToAttack.
 */
public class DuelRefereeSix implements ReadyCallback, AttackCompleteCallback {

    private GameMgr gameMgr;

    private DuelState duelState;

    /**
     * Set true 2 s after onAttackComplete finds the duel no longer in Start; nothing in this class
     * sets it back to false.
     */
    public boolean gameEnd = false;

    /**
     * Loops in this class run to index 5 and attackProgress holds six gauges, so the array needs
     * exactly six entries; a null entry is an empty slot and is skipped.
     */
    public PlayerAgent[] playerAgents;

    private ReadyGo readyGo;
    private RoleActionBar roleActionBar;
    /**
     * Indexed by the same slot as playerAgents and filled by setRoleActionBar, which must run
     * before stepping or the progress actions touch the faces.
     */
    private RoleActionFace[] roleActionFaces;

    /**
     * Action gauge per slot; a turn comes at 100, and turns subtract 100 rather than zeroing, so
     * any surplus carries into the next round.
     */
    private float[] attackProgress = new float[6];

    /**
     * True means slots 0-2 won; it starts true and reset restores true, so it only means something
     * after checkPlayer has ended the duel.
     */
    public boolean camp1Win = true;

    /**
     * Last agent handed a turn; it keeps that value after the turn ends.
     */
    private PlayerAgent nextPlayer = null;

    /**
     * Makes turnToAttack receive true only on the first turn this referee hands out.
     */
    private boolean firstAttack = true;
    /**
     * Starts true so duelStepByTime does nothing until duelStart clears it; it is also true for as
     * long as a turn runs.
     */
    private boolean isAttacking = true;
    private boolean isContinueAttack = false;

    public DuelRefereeSix(GameMgr gameMgr){
        this.gameMgr = gameMgr;
    }

    public DuelState getDuelState() {
        return duelState;
    }

    /**
     * Scans self's camp in slot order and returns the first dead agent, which can be self; returns
     * null when none is dead.
     */
    public PlayerAgent getTeammateWhoDead(PlayerAgent self) {
        int init = 0;
        if (self.camp == 1) init = 3;
        for (int i = init; i < init + 3; i++) {
            if (playerAgents[i] != null && playerAgents[i].getBattleAgent().isDead) {
                return playerAgents[i];
            }
        }
        return null;
    }

    /**
     * Returns the living teammate, self included, with the lowest realHP/maxHP ratio; the strict
     * comparison keeps the lower slot on ties, and the result is null when no teammate is alive.
     */
    public PlayerAgent getTeammateWhoHpLow(PlayerAgent self) {
        int init = 0;
        if (self.camp == 1) init = 3;
        // Starts above a full-health ratio of 1, so the first living teammate at or below full
        // health is always taken as the first candidate.
        float hpPercent = 2f;
        int lowPos = -1;
        for (int i = init; i < init + 3; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead) {
                float hp = playerAgents[i].getBattleAgent().realHP / playerAgents[i].getBattleAgent().maxHP;
                if (hp < hpPercent) {
                    hpPercent = hp;
                    lowPos = i;
                }
            }
        }
        return lowPos != -1 ? playerAgents[lowPos] : null;
    }

    /**
     * Caches the bar's faces so every other method can reach a face by slot index.
     */
    public void setRoleActionBar(RoleActionBar roleActionBar) {
        this.roleActionBar = roleActionBar;
        this.roleActionFaces = this.roleActionBar.getRoleActionFaces();
    }

    /**
     * Resets only the duel state and the winner flag.
     */
    public void reset(){

        duelState = DuelState.None;

        camp1Win = true;

        GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"裁判重置");
    }

    /**
     * Stores the slots, asks each agent to get ready, and then tells every living agent how many
     * opponents are alive.
     */
    public void duelReady(final PlayerAgent[] playerAgents) {

        GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"玩家准备中...");

        duelState = DuelState.Ready;

        if(playerAgents == null)throw new IllegalArgumentException("PlayerAgent1 can`t be null");
        this.playerAgents = playerAgents;

        for (int i = 0; i < this.playerAgents.length; i++) {
            if(playerAgents == null)throw new IllegalArgumentException("PlayerAgent2 can`t be null");
            if (this.playerAgents[i] != null)
                this.playerAgents[i].ready(this);
        }

        // Counts the living agents in slots 0-2 and sends that number to each living agent in 3-5;
        // the next pair of loops does the reverse. For example, if slots 0 and 2 are alive, every
        // living agent in 3-5 receives 2.
        int enemyNum = 0;
        for (int i = 0; i < 3; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                enemyNum++;
        }
        for (int i = 3; i < 6; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                playerAgents[i].getBattleAgent().onEnemyAliveNumChange(enemyNum);
        }

        enemyNum = 0;
        for (int i = 3; i < 6; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                enemyNum++;
        }
        for (int i = 0; i < 3; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                playerAgents[i].getBattleAgent().onEnemyAliveNumChange(enemyNum);
        }
    }

    /**
     * Forwards msgId to every non-null agent in self's camp, including self and dead agents.
     */
    public void notiTeammate(PlayerAgent self, int msgId) {
        if (self.camp == 0) {
            for (int i = 0; i < 3; i++) {
                if (playerAgents[i] != null) {
                    playerAgents[i].getBattleAgent().onNoti(msgId);
                }
            }
        } else {
            for (int i = 3; i < 6; i++) {
                if (playerAgents[i] != null) {
                    playerAgents[i].getBattleAgent().onNoti(msgId);
                }
            }
        }
    }

    /**
     * Raises the gauge of each living teammate except self toward 100 by attaching a per-frame
     * Action to that teammate's role.
     */
    public void letTeamActionNow(final PlayerAgent self) {
        int init;
        if (self.camp == 0) init = 0;
        else init = 3;

        for (int i = init; i < init + 3; i++) {
            if (playerAgents[i] != null && playerAgents[i] != self && !playerAgents[i].getBattleAgent().isDead) {
                final int idx = i;
                roleActionFaces[idx].showAddProgress();
                playerAgents[i].getRoleRef().addAction(new Action() {
                    float delay = 3f;
                    float time = 0;
                    @Override
                    public boolean act(float delta) {
                        time +=delta;
                        // The rate is delta/3*200, about 66.7 per second, so going from 0 to 100
                        // takes 1.5 s; a 0.016 s frame adds about 1.07.
                        attackProgress[idx] += (delta / delay) * 200f;
                        if (attackProgress[idx] >= 100f) {
                            attackProgress[idx] = 100f;
                            roleActionFaces[idx].setProgress(attackProgress[idx] / 100f);
                            roleActionFaces[idx].hideAnim();
                            playerAgents[idx].getRoleRef().removeAction(this);
                        } else{
                            roleActionFaces[idx].setProgress(attackProgress[idx] / 100f);
                        }
                        // act always returns false, so the Action keeps running until it removes
                        // itself after clamping at 100.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Drains the gauge of the given player, if it is alive, back to 0 at the same 66.7-per-second
     * rate, so a full gauge empties in 1.5 s.
     */
    public void letPlayerActionZero(PlayerAgent player) {
        for (int i = 0; i < 6; i++) {
            if (playerAgents[i] != null &&
                    playerAgents[i] == player && !playerAgents[i].getBattleAgent().isDead) {
                final int idx = i;
                roleActionFaces[idx].showSubProgress();
                playerAgents[i].getRoleRef().addAction(new Action() {
                    float delay = 3f;
                    float time = 0;
                    @Override
                    public boolean act(float delta) {
                        time +=delta;
                        attackProgress[idx] -= (delta / delay) * 200f;
                        if (attackProgress[idx] <= 0f) {
                            attackProgress[idx] = 0f;
                            roleActionFaces[idx].setProgress(attackProgress[idx] / 100f);
                            roleActionFaces[idx].hideAnim();
                            playerAgents[idx].getRoleRef().removeAction(this);
                        } else{
                            roleActionFaces[idx].setProgress(attackProgress[idx] / 100f);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Advances all living gauges and gives the turn to the first slot that reaches 100; it is
     * skipped entirely while a turn is running.
     */
    public void duelStepByTime(float delta) {
        if(isAttacking) return;

        // the first step after an attack adds no progress
        if(isContinueAttack){
            isContinueAttack = false;
            delta = 0;
        }

        // Gain is getReadSpeed times delta: a speed of 20 over 0.5 s adds 10. The stored value may
        // pass 100, but the face is capped at 1.
        for (int i = 0; i < playerAgents.length; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead) {
                attackProgress[i] += playerAgents[i].getBattleAgent().getReadSpeed() * delta;
                if(attackProgress[i] >= 100f){
                    roleActionFaces[i].setProgress(1f);
                }else{
                    roleActionFaces[i].setProgress(attackProgress[i] / 100f);
                }
            }
        }

        // Slot order breaks ties: when several gauges pass 100 in one step, the lowest slot acts,
        // and the others keep their value until stepping resumes.
        for (int i = 0; i < playerAgents.length; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead) {
                if (attackProgress[i] >= 100f) {
                    // An agent in ChangeBehaviour skips its attack but still spends 100. The loop
                    // does not break, so a later slot can still take the turn in the same step.
                    if (playerAgents[i].getRoleRef().roleState == Role.RoleState.ChangeBehaviour) {
                        playerAgents[i].getRoleRef().onNoAttackRoundComplete();
                        attackProgress[i] -= 100f;
                        roleActionFaces[i].setFaceScale(1f);
                        roleActionFaces[i].toFront();
                    } else {
                        // Gauges stay frozen until onAttackComplete clears this flag.
                        isAttacking = true;
                        nextPlayer = playerAgents[i];
                        roleActionFaces[i].setFaceScale(1.3f);
                        roleActionFaces[i].toFront();
                        gameMgr.getFocus().moveToActor(getNextPlayer().roleRef,0, 100,1f,null);
                        gameMgr.getFocus().scaleTo(1.0f,false,1);

                        // Passing this makes the agent report its finished turn through
                        // onAttackComplete.
                        playerAgents[i].turnToAttack(this, firstAttack);
                        if(firstAttack)firstAttack = false;
                        break;
                    }
                }
                // Not reached for the slot that just got the turn, because the break above exits
                // first.
                GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"玩家" + (i + 1) + "攻击进度" + attackProgress[i]);
            }
        }
    }


    @Override
    public void onReady(PlayerAgent playerAgent) {

        for (int i = 0; i < 6; i++) {
            if (playerAgent == playerAgents[i])
                GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"玩家" + (i + 1) + "准备完成");
        }

        // In any other state the call is only logged.
        if (duelState == DuelState.Ready) {
            boolean ready = true;
            for (int i = 0; i < 6; i++) {
                if (playerAgents[i] != null && !playerAgents[i].isReady()) {
                    ready = false;
                    break;
                }
            }
            if (ready) {
                System.out.println("显示开场动画");
                FocusUtils.CameraInfo cameraInfo = gameMgr.calcCamp1Info();
                gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 1f);
                gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 1f, new KCallback() {
                    @Override
                    public void onCallback(boolean isLastOne) {
                        for (int i = 0; i < 3; i++) {
                            if (playerAgents[i] != null)
                                playerAgents[i].getRoleRef().angry();
                        }
                        new KTimer(1.5f, new KCallback() {
                            @Override
                            public void onCallback(boolean isLastOne) {

                                FocusUtils.CameraInfo cameraInfo = gameMgr.calcCamp2Info();
                                gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 1f);
                                gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 1f, new KCallback() {
                                    @Override
                                    public void onCallback(boolean isLastOne) {
                                        for (int i = 3; i < 6; i++) {
                                            if (playerAgents[i] != null)
                                                playerAgents[i].getRoleRef().angry();
                                        }
                                        new KTimer(1f, new KCallback() {
                                            @Override
                                            public void onCallback(boolean isLastOne) {

                                                FocusUtils.CameraInfo cameraInfo = gameMgr.calcCameraInfo();
                                                gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 1f);
                                                gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 1f, new KCallback() {
                                                    @Override
                                                    public void onCallback(boolean isLastOne) {

                                                        readyGo.init();
                                                        readyGo.showFight();
                                                        new KTimer(1f, new KCallback() {
                                                            @Override
                                                            public void onCallback(boolean isLastOne) {
                                                                readyGo.showNone();
                                                                // This is the call that unlocks duelStepByTime.
                                                                duelStart();
                                                                // If music track 3 is playing, it is swapped for
                                                                // track 0 on a loop at volume 0.5.
                                                                if(AM.instance().isPlayingMusic(3)){
                                                                    AM.instance().setChangeToFight(true);
                                                                    AM.instance().stopMusic(3);
                                                                    AM.instance().playMusic(0,true,0.5f);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Moving to Start and clearing isAttacking is what lets the first gauges begin filling.
     */
    public void duelStart() {

        GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"决斗开始");

        duelState = DuelState.Start;
        isAttacking = false;
    }

    public PlayerAgent getNextPlayer() {
        return nextPlayer;
    }

    /**
     * Clears the dead mark on the face of the first slot holding this agent.
     */
    public void setOk(PlayerAgent playerAgent) {
        for (int i = 0; i < playerAgents.length; i++) {
            if (playerAgents[i] == playerAgent) {
                roleActionFaces[i].setDie(false);
                break;
            }
        }
    }

    /**
     * Applies a normal or ultimate hit and refreshes both agents' UI. On a kill, it marks the
     * target dead on the agent and its face, then sends the new opponent count to the living
     * members of the camp opposite the target.
     */
    public void demage(PlayerAgent from, PlayerAgent to, boolean isUlt, boolean isCriticalHit) {

        if(!isUlt)
            from.getBattleAgent().attack(to.getBattleAgent(),isCriticalHit);
        else
            from.getBattleAgent().skillAttack(to.getBattleAgent());

        from.updateUI();
        to.updateUI();

        if(to.getBattleAgent().isDead){
            to.setDie(true);
            for (int i = 0; i < 6; i++) {
                if(to == playerAgents[i]){
                    roleActionFaces[i].setDie(true);
                }
            }
            // When from and to are on opposite camps, this counts the target's camp. For example,
            // if slot 1 dies while slot 0 is still alive, every living agent in 3-5 receives 1.
            int enemyNum = getEnemyAliveNum(from);
            if (to.camp == 0) {
                for (int i = 3; i < 6; i++) {
                    if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                        playerAgents[i].getBattleAgent().onEnemyAliveNumChange(enemyNum);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                        playerAgents[i].getBattleAgent().onEnemyAliveNumChange(enemyNum);
                }
            }
        }
        System.out.println("剩余血量:" + to.getBattleAgent().realHP);
    }

    @Override
    public void onAttackComplete(PlayerAgent playerAgent) {

        isContinueAttack = true;

        for (int i = 0; i < playerAgents.length; i++) {
            if (playerAgent == playerAgents[i]) {
                attackProgress[i] -= 100f;
                roleActionFaces[i].setFaceScale(1f);
                roleActionFaces[i].toFront();
            }
        }

        // checkPlayer may move the state to End, and the branch below reads that result.
        checkPlayer();

        if (duelState == DuelState.Start) {
            isAttacking = false;
        }
        else{
            FocusUtils.CameraInfo cameraInfo = gameMgr.calcCameraInfo();
            gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 1f, null);
            gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 1f);

            // The duel is flagged over 2 s after the camera starts returning to the whole field.
            new KTimer(2f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    gameEnd = true;
                }
            });
        }

    }

    /**
     * True when the opposing slots hold no living agent, which includes the case where all of them
     * are empty.
     */
    public boolean allEnemyDead(PlayerAgent self) {
        boolean allDead = true;
        if (self.camp == 1) {
            for (int i = 0; i < 3; i++) {
                if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                    allDead = false;
            }
        } else {
            for (int i = 3; i < 6; i++) {
                if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                    allDead = false;
            }
        }

        return allDead;
    }

    /**
     * Counts the living agents in the opposing camp's three slots.
     */
    public int getEnemyAliveNum(PlayerAgent self) {
        int rs = 0;
        if (self.camp == 1) {
            for (int i = 0; i < 3; i++) {
                if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                    rs += 1;
            }
        } else {
            for (int i = 3; i < 6; i++) {
                if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                    rs += 1;
            }
        }
        return rs;
    }

    /**
     * Picks a random start offset from 0 to 2 and scans the three opposing slots cyclically,
     * returning the first living one. For example, a camp 0 agent with r=1 checks slots 4, 5 and
     * 3. It returns null when no enemy is alive.
     */
    public PlayerAgent getOneEnemy(PlayerAgent self) {
        PlayerAgent rs = null;
        if (self.camp == 1) {
            int r = (int) (Math.random() * 3);
            for (int i = 0; i < 3; i++) {
                int idx = (i + r) % 3;
                if (playerAgents[idx] != null && !playerAgents[idx].getBattleAgent().isDead) {
                    rs = playerAgents[idx];
                    break;
                }
            }
        } else {
            int r = (int) (Math.random() * 3);
            for (int i = 0; i < 3; i++) {
                int idx = (i + r) % 3 + 3;
                if (playerAgents[idx] != null && !playerAgents[idx].getBattleAgent().isDead) {
                    rs = playerAgents[idx];
                    break;
                }
            }
        }
        return rs;
    }

    /**
     * Slots 0-2 are checked first, so if both camps are wiped at once, camp1Win becomes false.
     * Only the surviving agents of the winning camp get win().
     */
    public void checkPlayer() {
        for (int i = 0; i < 6; i++) {
            if(playerAgents[i] != null) {
                GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"玩家" + (i + 1) + "剩余血量:" + playerAgents[i].getBattleAgent().realHP);
            }
        }

        boolean camp1dead = true;
        boolean camp2dead = true;
        for (int i = 0; i < 3; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead) {
                camp1dead = false;
                break;
            }
        }
        for (int i = 3; i < 6; i++) {
            if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead) {
                camp2dead = false;
                break;
            }
        }

        if (camp1dead) {
            GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"阵营1死光了");
            for (int i = 3; i < 6; i++) {
                if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                    playerAgents[i].win();
            }
            duelEnd();
            camp1Win = false;
        } else if (camp2dead) {
            GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"阵营2死光了");
            for (int i = 0; i < 3; i++) {
                if (playerAgents[i] != null && !playerAgents[i].getBattleAgent().isDead)
                    playerAgents[i].win();
            }
            duelEnd();
            camp1Win = true;
        }
    }

    /**
     * Setting End is what makes onAttackComplete stop stepping and schedule gameEnd.
     */
    public void duelEnd() {
        duelState = DuelState.End;

        GM.instance().logD(SV.SHOW_REFEREE_DEBUG,"决斗结束");
    }

    /**
     * Hides every agent's distance mark, then shows it on each non-null agent of the player's
     * opposing camp.
     */
    public void showDis(PlayerAgent player) {
        for (int i = 0; i < 6; i++) {
            if(playerAgents[i] != null){
                playerAgents[i].getDisSign().hideDis();
            }
        }

        if (player.camp == 0) {
            for (int i = 3; i < 6; i++) {
                if (playerAgents[i] != null)
                    playerAgents[i].getDisSign().showDis();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                if (playerAgents[i] != null)
                    playerAgents[i].getDisSign().showDis();
            }
        }
    }

    /**
     * Must be set before the intro chain reaches readyGo.init.
     */
    public void setReadyGo(ReadyGo readyGo) {
        this.readyGo = readyGo;
    }
}
