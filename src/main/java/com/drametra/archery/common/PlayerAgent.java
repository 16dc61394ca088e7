/*
 * Connects one side of a duel to its Role, BattleAgent, battle face, prompt box and distance sign.
 * A turn starts with turnToAttack. letCanAttack then opens attacking, either at once or after a
 * one-second KTimer. The Role fires through attack or castSkill. Finally attackComplete either
 * grants one extra attack or finishes the round and calls back. Aim and power changes are pushed
 * to the Role, the prompt box and the focus zoom. Only the left camp shows and hides the aim
 * arrow.
 */
package com.drametra.archery.common;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.ContactProcesser;
import com.drametra.archery.ui.DistanceSign;
import com.drametra.archery.ui.PromptBox;
import com.drametra.archery.ui.RoleBattleFace;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;

public class PlayerAgent {

	public static final int CampLeft = 0;
	public static final int CampRight = 1;

	public FocusUtils.CameraInfo cameraInfo;

	public CanAttackCallback canAttackCallback;

	public boolean guideShow = true;
	public int camp = CampLeft;
	public boolean turnTo = false;
	public boolean canAttack = false;
	/**
	 * Set only by ready; nothing here clears it.
	 */
	private boolean isReady = false;

	public PromptBox promptBox;

	protected Role roleRef;
	protected float degree;
	protected boolean toRight;
	protected float power;

	private AttackCompleteCallback attackCompleteCallback;

	private BattleAgent battleAgent;
	private RoleBattleFace roleBattleFace;
	private DistanceSign disSign;

	/**
	 * True from the moment attacking opens until attackComplete handles the attack, so a repeated
	 * attackComplete call does nothing.
	 */
	public boolean isAttacking = false;

	private float maxScale = 1.5f;

	public PlayerAgent(int camp, boolean guideShow) {
		this.camp = camp;
		this.guideShow = guideShow;
	}
	
	public DistanceSign getDisSign() {
		return disSign;
	}

	public void setDisSign(DistanceSign disSign) {
		this.disSign = disSign;
	}

	public void setBattleAgent(BattleAgent battleAgent) {
		this.battleAgent = battleAgent;
	}

	public BattleAgent getBattleAgent() {
		return battleAgent;
	}

	/**
	 * Resets the face to full health and empty energy when it is attached.
	 */
	public void setRoleBattleFace(RoleBattleFace roleBattleFace) {
		this.roleBattleFace = roleBattleFace;
		this.roleBattleFace.setHp(1f, true);
		this.roleBattleFace.setEnergy(0f, true);
	}

	public void setPromptBox(PromptBox promptBox) {
		this.promptBox = promptBox;
	}

	public void setDie(boolean isDead) {
		roleBattleFace.setDie(isDead);
	}

	/**
	 * Needs battleAgent, roleBattleFace and roleRef to be set.
	 */
	public void updateUI() {
		roleBattleFace.setHp(battleAgent.getHpPercent(), false);
		roleBattleFace.setEnergy(battleAgent.getUEPercent(), false);
		roleRef.setHpPercent(battleAgent.getHpPercent());
	}

	public void setCanAttackCallback(CanAttackCallback canAttackCallback) {
		this.canAttackCallback = canAttackCallback;
	}

	/**
	 * The decision reads the canAttack field, not the parameter. If attacking is already open it
	 * reopens at once; otherwise it opens after one second.
	 */
	public void turnToAttack(AttackCompleteCallback attackCompleteCallback, boolean canAttack) {
		this.attackCompleteCallback = attackCompleteCallback;
		this.turnTo = true;
		this.getBattleAgent().actionStart();

		if (this.canAttack) {
			// 已经可以攻击时立即开始，否则延迟一秒
			letCanAttack(-1);
		} else {
			letCanAttack(1);
		}
	}
	
	/**
	 * A positive delay runs the same steps from a KTimer callback; zero or a negative delay runs
	 * them now. Both paths set canAttack and isAttacking, show the distance through the duel
	 * referee, notify canAttackCallback and show the arrow for the left camp.
	 */
	public void letCanAttack(float delay){
		if (delay > 0) {
			new KTimer(delay, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					canAttack = true;
					isAttacking = true;
					GM.instance().getGameMgr().getDuelRefereeSix().showDis(PlayerAgent.this);
					if (canAttackCallback != null) {
						canAttackCallback.canAttack();
					}
					if (camp == CampLeft) {
						// 如果是玩家
						roleRef.showArrow();
					}
				}
			});
		} else {
			canAttack = true;
			isAttacking = true;
			GM.instance().getGameMgr().getDuelRefereeSix().showDis(this);
			if (canAttackCallback != null) {
				canAttackCallback.canAttack();
			}
			if (camp == CampLeft) {
				// 如果是玩家
				roleRef.showArrow();
			}
		}
	}

	public void attackComplete() {
		// Cancels the shared contact timer first, so its pending callback cannot run after the
		// attack ends.
		if (ContactProcesser.timer != null) {
			ContactProcesser.timer.cancel();
			ContactProcesser.timer = null;
		}

		if (isAttacking) {
			isAttacking = false;
			battleAgent.onActionComplete();

			// An extra attack needs the agent's allowance and at least one living enemy. The
			// allowance is consumed, the focus glides to 100 above the role and zooms back to 1,
			// and an effect text shows after one second. Attacking then reopens after one second.
			if (battleAgent.canAttackAgain() && !(roleRef.gameMgr.getDuelRefereeSix().allEnemyDead(this))) {
				new KTimer(1.0f, new KCallback() {
					@Override
					public void onCallback(boolean isLastOne) {
						battleAgent.getPlayerAgent().getRoleRef().showEffectText(8);
					}
				});
				battleAgent.disableAttackAgain();
				roleRef.gameMgr.getFocus().moveToActor(roleRef, 0, 100, 1f, null);
				roleRef.gameMgr.getFocus().scaleTo(1f, false, 1f);
				letCanAttack(1);
			} else {
				// A dead agent skips its round completion, but the completion callback still
				// fires.
				if (!battleAgent.isDead) {
					battleAgent.onRoundComplete();
				}
				if (attackCompleteCallback != null) {
					attackCompleteCallback.onAttackComplete(this);
				}
			}
		}
	}

	public void win() {
		roleRef.win();
	}

	public void lose() {

	}

	public Role getRoleRef() {
		return roleRef;
	}

	public void setRoleRef(Role roleRef) {
		this.roleRef = roleRef;
	}

	public float getDegree() {
		return degree;
	}

	public boolean isToRight() {
		// Reads the direction from the Role, not from the toRight field set by setDegree.
		return roleRef.toRight;
	}

	public void setDegree(float degree, boolean toRight) {
		this.degree = degree;
		this.toRight = toRight;
		if (promptBox != null)
			promptBox.setAngle(degree);
		this.roleRef.setDegree(degree, toRight);
	}

	public void setGuideLineValue(float power,float degree,boolean toRight){
		this.roleRef.setGuideLineValue(power,degree,toRight);
	}
	
	public float getPower() {
		return power;
	}

	public void setPower(float power) {
		this.power = power;
		this.roleRef.setPower(power);
		// Zooms out as power grows, with scale = 1 - power/26*0.6. Power 0 gives 1, 13 gives 0.7
		// and 26 gives 0.4, applied at once.
		this.roleRef.gameMgr.getFocus().scaleTo(1 - power / 26f * 0.6f, true, 0);

		if (promptBox != null)
			promptBox.setPower(power);
	}

	public void attack(float degree, float power) {
		if (this.roleRef != null) {
			this.roleRef.attack(degree, power);
			// Resets the role's aim angle to 0 after firing and keeps its facing.
			this.roleRef.setDegree(0, roleRef.isToRight());
		}
		if (camp == CampLeft) {
			roleRef.hideArrow();
		}
	}

	public void castSkill(Role target) {
		if (camp == CampLeft) {
			roleRef.hideArrow();
		}
		if (roleRef != null) {
			roleRef.castSkill(target);

			if (roleBattleFace.ultIcon.isPlaying()) {
				roleBattleFace.ultIcon.stop();
			}

			// Casting spends all ultimate energy and closes attacking until it is opened again.
			this.getBattleAgent().ultEnergy = 0;

			this.getBattleAgent().onUltEnergyChange();
			updateUI();

			this.canAttack = false;
		}
	}

	public void ready(ReadyCallback readyCallback) {
		isReady = true;
		readyCallback.onReady(this);
	}

	public boolean isReady() {
		return isReady;
	}

	public void showGuide() {
		if (promptBox != null)
			promptBox.show();
		roleRef.showGuide();
	}

	public void hideGuide() {
		roleRef.hideGuide();
		if (promptBox != null) {
			promptBox.hide();
		}
	}
	
	public void showDemage(int type,boolean isCrl,int value){
		roleRef.showDemage(type, isCrl, value);
	}
}
