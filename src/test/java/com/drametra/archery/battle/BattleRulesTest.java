/*
 * Puts two level-1 fighters built by `agent` against each other and checks their hit points,
 * armour, ultimate energy and flags after attacks, buff casts and round ends. JUnit creates a new
 * instance for each test, so each test starts with fresh `attacker` and `defender` fields. Changes
 * made in one step carry into the next step of the same test.
 */
package com.drametra.archery.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.drametra.archery.battle.buff.AddAdditionalDemageByEnemyCurrentHp;
import com.drametra.archery.battle.buff.AddDemageByCriticalHitBuff;
import com.drametra.archery.battle.buff.AddDemageByEnemyHpBuff;
import com.drametra.archery.battle.buff.AvoidDieByRound5Buff;
import com.drametra.archery.battle.buff.DemageToHpBuff;
import com.drametra.archery.battle.buff.MustCriticalHitByEnemyHpBuff;
import com.drametra.archery.battle.buff.PoisonBuff;
import com.drametra.archery.battle.buff.SubArmorBuf;
import com.drametra.archery.battle.equipment.Armor;
import com.drametra.archery.battle.equipment.Demage;
import com.drametra.archery.battle.utils.BattleMath;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.utils.KCompare;

/**
 * Damage, armour and buff rules of one fighter against another, without a screen: a 200-damage
 * pierce attacker against 1000 hp behind 100 metal armour deals 200 x 0.5 x 1.5 = 150 a hit.
 */
public class BattleRulesTest {

	/**
	 * Unarmoured attacker with 1000 hp that deals 200 pierce damage.
	 */
	private final BattleAgent attacker = agent(1000, 200, Demage.Pierce, 0, Armor.Unarmored);
	/**
	 * Defender with 100 metal armour, which pierce hits at ratio 1.5.
	 */
	private final BattleAgent defender = agent(1000, 100, Demage.Heavy, 100, Armor.Metal);

	@Test
	public void damageFollowsArmourTypeAndCriticalHits() {
		assertEquals(0.75f, BattleMath.calcDemageRatio(Demage.Pierce, Armor.Cloth), 0);
		assertEquals(1.5f, BattleMath.calcDemageRatio(Demage.Pierce, Armor.Metal), 0);
		assertEquals(0.75f, BattleMath.calcDemageRatio(Demage.Magic, Armor.Unarmored), 0);
		assertEquals(-1, BattleMath.getShowDemageType(Demage.Pierce, Armor.Cloth));
		assertEquals(0, BattleMath.getShowDemageType(Demage.Heavy, Armor.Cloth));

		// A normal hit takes 150, so 1000 drops to 850; the attacker gains its `hittingCharge` of
		// 25 and the defender its `getHitCharge` of 15.
		attacker.attack(defender, false);
		assertEquals(850, defender.realHP, 0.01);
		assertEquals(25, attacker.ultEnergy, 0);
		assertEquals(15, defender.ultEnergy, 0);

		// A critical hit at 150% deals 150 x 1.5 = 225, which takes 850 down to 625.
		attacker.attack(defender, true);
		assertEquals(625, defender.realHP, 0.01);

		// With 100 hp left, a 150 hit kills: hp stops at 0, not -50, and the defender's energy
		// still rises to 15 + 15 = 30.
		defender.realHP = 100;
		attacker.attack(defender, false);
		assertTrue(defender.isDead);
		assertEquals(0, defender.realHP, 0);
		assertEquals(30, defender.ultEnergy, 0);
	}

	@Test
	public void armourModifiersAndAvoidedDeaths() {
		defender.extraArmorByUltEnergy = 0.2f;
		defender.extraArmorByEnemyNum = 0.1f;
		defender.removeArmorPercent = 0.5f;
		// Together, the two extra-armour shares and the 50% removal take base armour 100 to 65.
		assertEquals(65, defender.getRealArmor(), 0.01);
		defender.addArmorByUlt = 1;
		// Setting `addArmorByUlt` to 1 raises the armour by 100 to 165.
		assertEquals(165, defender.getRealArmor(), 0.01);

		defender.realHP = 10;
		defender.canAvoidDie = true;
		defender.avoidDieResumeHp = 0.3f;
		// The hit would kill at 10 hp, but the avoid-death flag keeps the defender alive at 310 hp
		// and is used up.
		attacker.attack(defender, false);
		assertFalse(defender.isDead);
		assertEquals(310, defender.realHP, 0.01);
		assertFalse(defender.canAvoidDie);
	}

	@Test
	public void buffsLastTheirRounds() {
		// This halves armour from 100 to 50 for two rounds: it is still 50 after the first round
		// end and back to 100 after the second.
		new SubArmorBuf(2, 0.5f).cast(attacker, defender);
		assertEquals(50, defender.getRealArmor(), 0.01);
		defender.onRoundComplete();
		assertEquals(50, defender.getRealArmor(), 0.01);
		defender.onRoundComplete();
		assertEquals(100, defender.getRealArmor(), 0.01);

		// The poison leaves the defender at 1 hp instead of killing it, and it no longer changes
		// hp by the fourth round end.
		new PoisonBuff(400).cast(attacker, defender);
		defender.onRoundComplete();
		assertEquals(1, defender.realHP, 0);
		defender.onRoundComplete();
		defender.onRoundComplete();
		defender.realHP = 500;
		defender.onRoundComplete();
		assertEquals(500, defender.realHP, 0);

		// poison 100 lowers hp to 70% of the total and leaves a lower hp as it is
		new PoisonBuff(100).cast(attacker, defender);
		defender.realHP = 1000;
		defender.onRoundComplete();
		assertEquals(700, defender.realHP, 0.01);
		defender.realHP = 500;
		defender.onRoundComplete();
		assertEquals(500, defender.realHP, 0.01);

		// No caster is needed here; `canAvoidDie` stays false through four round ends and turns
		// true at the fifth.
		new AvoidDieByRound5Buff(5, 0.3f).cast(null, defender);
		for (int round = 1; round <= 5; round++) {
			assertFalse(defender.canAvoidDie);
			defender.onRoundComplete();
		}
		assertTrue(defender.canAvoidDie);
	}

	@Test
	public void buffsOnAttacks() {
		// Each critical hit raises the bonus by 0.1, but six hits leave it at 0.5 rather than 0.6.
		new AddDemageByCriticalHitBuff(0.1f).cast(null, attacker);
		for (int i = 0; i < 6; i++) {
			attacker.attack(defender, true);
		}
		assertEquals(0.5f, attacker.extraDemageByCriticalHit, 0.001);
		defender.realHP = 1000;
		// The stored bonus applies to the next hit even though it is not critical, so 150 x 1.5 =
		// 225 is dealt, and then the bonus drops to 0.
		attacker.attack(defender, false);
		assertEquals(1000 - 150 * 1.5f, defender.realHP, 0.01);
		assertEquals(0, attacker.extraDemageByCriticalHit, 0);

		BattleAgent thief = agent(1000, 200, Demage.Pierce, 0, Armor.Unarmored);
		// Ten percent of the target's current 1000 hp adds 100, so the hit deals 150 + 100 = 250.
		new AddAdditionalDemageByEnemyCurrentHp(0.1f).cast(null, thief);
		new DemageToHpBuff(0.5f).cast(null, thief);
		thief.realHP = 900;
		defender.realHP = 1000;
		thief.attack(defender, false);
		assertEquals(1000 - 250, defender.realHP, 0.01);
		assertEquals(0, thief.extraDemageValueThisAttack, 0);
		// The damage-to-hp buff heals the thief from 900, but only up to its 1000 total.
		assertEquals(1000, thief.realHP, 0);

		BattleAgent hunter = agent(1000, 200, Demage.Pierce, 0, Armor.Unarmored);
		new MustCriticalHitByEnemyHpBuff(0.5f).cast(null, hunter);
		new AddDemageByEnemyHpBuff(0.5f, 1, new KCompare() {
			@Override
			public boolean isMeetCondition(float hp, float below) {
				return hp < below;
			}
		}).cast(null, hunter);
		// At 600 of 1000 hp the target is above half, so the first hit is a plain 150, leaving
		// 450.
		defender.realHP = 600;
		hunter.attack(defender, false);
		assertEquals(450, defender.realHP, 0.01);
		// At 450 the target is below half, so the hit is forced critical and its damage is
		// doubled: 150 x 2 x 1.5 = 450.
		hunter.attack(defender, false);
		assertTrue(hunter.isCriticalHit);
		assertEquals(450 - 150 * 2 * 1.5f, defender.realHP, 0.01);
	}

	/** A level 1 fighter: 150% critical damage, 25 energy a hit given and 15 a hit taken. */
	private static BattleAgent agent(float hp, float demage, int demageType, float armor, int armorType) {
		RoleData role = new RoleData();
		role.hp = hp;
		role.demage = demage;
		role.demageType = demageType;
		role.armor = armor;
		role.armorType = armorType;
		role.criticalHitDemage = 150;
		role.hittingCharge = 25;
		role.getHitCharge = 15;
		// The player is a stub with no-op UI methods that faces left, so the agent can run without
		// a screen.
		PlayerAgent player = new PlayerAgent(1, false) {
			@Override
			public void updateUI() {
			}

			@Override
			public void showDemage(int type, boolean isCrl, int value) {
			}

			@Override
			public boolean isToRight() {
				return false;
			}
		};
		BattleAgent agent = new BattleAgent(player, role, 1, true);
		// Passing null runs the equipment update with no items before the agent fights.
		agent.updateWidthEquips(null);
		return agent;
	}
}
