package com.drametra.archery.battle.equipment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.RoleData;

/**
 * The equipment rules behind team edit: what each attribute adds, when the 2- and 4-piece set
 * bonuses apply, what an item sells for and how many sub-attributes its quality carries.
 */
public class HeroesEquipRulesTest {

	/** A level-1 hero with hp 1000, damage 100, armor 50, speed 40, critical damage 150, wearing the items. */
	private static BattleAgent hero(String... equips) {
		RoleData rd = new RoleData();
		rd.hp = 1000;
		rd.demage = 100;
		rd.armor = 50;
		rd.speed = 40;
		rd.criticalHitDemage = 150;
		BattleAgent agent = new BattleAgent(null, rd, 1, true);
		Equipment[] eqs = new Equipment[equips.length];
		for (int i = 0; i < equips.length; i++) {
			// Item fields: set id, a per-piece number, a field kept at 1, quality, main attribute
			// type, then "|value". Sub-attributes follow as ".type|value".
			eqs[i] = new Equipment();
			eqs[i].parseFromString(equips[i]);
		}
		agent.updateWidthEquips(eqs);
		return agent;
	}

	@Test
	public void attributesAddValuesOrPercentsOfTheBase() {
		// set ids differ, so no set bonus; each item's main attribute is one of the eight types, value 10
		BattleAgent a = hero("1.1.1.0.0|10", "2.1.1.0.1|10", "3.1.1.0.2|10", "4.1.1.0.3|10",
				"5.1.1.0.4|10", "6.1.1.0.5|10", "7.1.1.0.6|10", "8.1.1.1.7|10.9|9");
		// Flat and percent pairs: hp 10 + 10% of 1000, damage 10 + 10% of 100, armour 10 + 10% of
		// 50.
		assertEquals(1000 + 10 + 100, a.totalHP, 0.01f);
		assertEquals(100 + 10 + 10, a.totalDemage, 0.01f);
		assertEquals(50 + 10 + 5, a.totalArmor, 0.01f);
		assertEquals(40 + 10, a.totalSpeed, 0.01f);
		assertEquals(150 + 10, a.totalCriticalHitDemage, 0.01f);
	}

	@Test
	public void setBonusesNeedTwoAndFourPiecesOfOneSet() {
		// set 6: two pieces add 10% armor, four pieces block 20% of attacks; main attributes add nothing
		BattleAgent one = hero("6.1.1.0.0|0", "7.2.1.0.0|0");
		assertEquals(50, one.totalArmor, 0.01f);
		BattleAgent three = hero("6.1.1.0.0|0", "6.2.1.0.0|0", "6.3.1.0.0|0", "7.4.1.0.0|0");
		// Three pieces of set 6 give only the two-piece bonus: 50 + 10% = 55, and no blocking.
		assertEquals(55, three.totalArmor, 0.01f);
		assertEquals(0, three.blockDemagePercent, 0.001f);
		BattleAgent four = hero("6.1.1.0.0|0", "6.2.1.0.0|0", "6.3.1.0.0|0", "6.4.1.0.0|0");
		// Four pieces add blocking, and armour stays at 55. The two-piece bonus does not count
		// twice.
		assertEquals(55, four.totalArmor, 0.01f);
		assertEquals(0.2f, four.blockDemagePercent, 0.001f);
	}

	@Test
	public void twoPieceBonusesByType() {
		// sets 1-4: damage 10%, armor 10%, hp 10%, critical damage +20
		BattleAgent a = hero("1.1.1.0.0|0", "1.2.1.0.0|0", "2.1.1.0.0|0", "2.2.1.0.0|0",
				"3.1.1.0.0|0", "3.2.1.0.0|0", "4.1.1.0.0|0", "4.2.1.0.0|0");
		// Two pieces each of sets 1 to 4: each set's two-piece bonus applies once.
		assertEquals(110, a.totalDemage, 0.01f);
		assertEquals(55, a.totalArmor, 0.01f);
		assertEquals(1100, a.totalHP, 0.01f);
		assertEquals(170, a.totalCriticalHitDemage, 0.01f);
	}

	@Test
	public void fourPieceBonusesThatChangeStatsDirectly() {
		BattleAgent a = hero();
		EquipSetEffect4 hp = new EquipSetEffect4();
		hp.SetEffectType = EquipSetEffect4.Add_HP_By_Percent;
		hp.SetEffectValue1 = 10;
		// Effects act on the agent as it stands, so they add to each other in the order they are
		// called.
		hp.calcEffect(a);
		assertEquals(1100, a.totalHP, 0.01f);
		EquipSetEffect4 trade = new EquipSetEffect4();
		trade.SetEffectType = EquipSetEffect4.Add_Demage_And_Remove_Hp;
		trade.SetEffectValue1 = 30;
		trade.SetEffectValue2 = 15;
		trade.calcEffect(a);
		assertEquals(130, a.totalDemage, 0.01f);
		// Damage 100 + 30% = 130. HP loses 15% of the base 1000, so 1100 - 150 = 950.
		assertEquals(950, a.totalHP, 0.01f);
	}

	@Test
	public void priceFollowsQualityAndSubAttributesCountIt() {
		int[] prices = {50, 250, 500, 0, 1000};
		String[] items = {"1.1.1.0.0|1", "1.1.1.1.0|1.2|3", "1.1.1.2.0|1.2|3.4|5", "1.1.1.3.0|1.2|3.4|5.6|7",
				"1.1.1.4.0|1.2|3.4|5.6|7.7|9"};
		// Quality q carries q sub-attributes. Each item must write back as exactly the string it
		// was read from.
		for (int q = 0; q <= 4; q++) {
			Equipment e = new Equipment();
			e.parseFromString(items[q]);
			assertEquals(prices[q], e.getPrice());
			assertEquals(q, e.equipAttrs.size());
			assertEquals(items[q], e.serializeToString());
		}
	}
}
