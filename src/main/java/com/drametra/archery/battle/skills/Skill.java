/*
 * Base type: each skill implements skillCast, acting from owner on target.
 */
package com.drametra.archery.battle.skills;

import com.drametra.archery.battle.BattleAgent;

public abstract class Skill {

	public abstract void skillCast(BattleAgent owner,BattleAgent target);
	
}
