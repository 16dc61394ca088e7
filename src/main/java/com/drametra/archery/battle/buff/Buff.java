/*
 * Base for effects on a BattleAgent. cast stores the source and bearer, hands the buff to the
 * bearer's addBuff and runs onStart; remove runs onEnd, then delBuff. The other methods are empty
 * hooks that subclasses override for battle events. Subclasses reach the bearer through to, so
 * nothing may use it before cast.
 */
package com.drametra.archery.battle.buff;

import com.drametra.archery.battle.BattleAgent;

public abstract class Buff {

	protected BattleAgent from; // buff来自谁
	protected BattleAgent to; // buff到谁
	protected float time = 0;

	public Buff() {
	}

	public void onRoundEnd() {
	}

	public void onActionComplete() {
	}

	public void onFrameEnd(float delta) {
	}

	public void onKillEnemy() {
	}

	public void onBeHit(BattleAgent from, float realDemage) {
	}

	public void onHpChanged() {
	}

	public void onUltEnergyChange() {
	}

	public void onChargeUltEnergy(float deltaUltEnergy) {
	}

	public void onAttackBegin(BattleAgent target) {
	}
	
	public void onBeAttackBegin(BattleAgent from) {
	}

	public void onSkillAttack() {
	}

	public void onBeforeDie() {
	}

	public void onAfterEquip() {
	}

	public void onStart() {
	}

	public void onEnd() {
	}

	public void onEnemyAliveNumChange(int enemyNum) {
	}

	public void onAttackEnd(float demage) {
	}

	public void onCriticalHit(boolean isCriticalHit) {
	}

	public void onUltEnergyChargeBefore() {
	}

	public void cast(BattleAgent from, BattleAgent to) {
		this.from = from;
		this.to = to;
		to.addBuff(this);
		onStart();
	}

	/**
	 * onEnd runs before delBuff, so subclasses can still reset the bearer's fields there.
	 */
	public void remove() {
		onEnd();
		to.delBuff(this);
	}

	public void onActionStart() {
	}

	public void onGameStart() {
	}

}
