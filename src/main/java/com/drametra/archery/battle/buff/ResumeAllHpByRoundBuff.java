/*
 * At each round end, calls notiTeamateResumeHp on the bearer.
 */
package com.drametra.archery.battle.buff;

/**
 * 队友回血
 */

public class ResumeAllHpByRoundBuff extends Buff {

	@Override
	public void onRoundEnd() {
		super.onRoundEnd();
		to.notiTeamateResumeHp();
	}

}
