/*
 * Starts a headless libGDX application once for the class, then loads each data table through its
 * own Csv2* reader. It checks that heroes 1 to 15 have valid types and grades, every equipment set
 * has a sixth item name, and the listed guide steps exist with the right flags. It also checks
 * that each stage from 1 to 150 and 1001 to 1002 has a first enemy whose position is in the
 * position table.
 */
package com.drametra.archery.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.drametra.archery.battle.RoleData;
import com.drametra.archery.common.LevelData;
import com.drametra.archery.entities.GuideInfo;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data tables, read by their own Csv2* classes, hold every id the code asks for.
 */
public class CsvTablesTest {

	@BeforeClass
	public static void setUp() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@Test
	public void roleTableHasEveryHeroWithStatGradeRegions() {
		Csv2RoleData roles = new Csv2RoleData(Gdx.files.internal("data/values/role_data.csv"));
		// Damage and armor types must lie in 0..2. Each of the five stat grades must be one of s,
		// a, b, c or d.
		for (int id = 1; id <= 15; id++) {
			RoleData rd = roles.getRoleData(id);
			assertTrue(rd.demageType >= 0 && rd.demageType <= 2 && rd.armorType >= 0 && rd.armorType <= 2);
			for (String grade : new String[] {rd.hpStr, rd.demageStr, rd.armorStr, rd.speedStr, rd.crStr}) {
				assertTrue(id + " " + grade, Arrays.asList("s", "a", "b", "c", "d").contains(grade));
			}
		}
	}

	@Test
	public void equipmentTablesCoverEverySetAndGrowWithLevel() {
		Csv2EquipSet sets = new Csv2EquipSet(Gdx.files.internal("data/values/equipmentset.csv"));
		for (int id = 1; id <= 15; id++) {
			// A non-null index 5 means each set has at least six item names.
			assertNotNull(sets.getEquipSetInfo(id).equipName[5]);
		}
		Csv2EquipProp prop = new Csv2EquipProp(Gdx.files.internal("data/values/equipmentproperty.csv"));
		// Hit points at level 105 must exceed those at level 1.
		assertTrue(prop.getHpValueByLevel(105) > prop.getHpValueByLevel(1));
	}

	@Test
	public void guideTableHasEveryStepTheScenesShow() {
		Csv2GuideInfo guides = new Csv2GuideInfo(Gdx.files.internal("data/values/guide.csv"));
		int[] ids = {101, 103, 110, 111, 112, 113, 114, 123, 1111, 207, 208, 210, 211, 212, 213, 214, 215, 216,
				217, 218, 219, 220, 221, 222, 223, 301, 302, 303, 304, 305, 306, 307, 308, 309, 311, 312, 313, 314,
				315, 316, 317, 318, 319, 320, 401, 402, 403, 404, 405, 406, 407, 409, 410, 411};
		for (int id : ids) {
			// A step's callback only runs when the step shows a role face.
			assertTrue("" + id, guides.getGuideInfo(id).getRoleId() != -1);
		}
		// Steps shown without a callback must let touches through, or nothing can end them.
		for (int id : new int[] {110, 1111, 113, 207, 213, 214, 303}) {
			GuideInfo info = guides.getGuideInfo(id);
			assertTrue("" + id, info.isCanTap() && !info.isHasMask());
		}
	}

	@Test
	public void stageTableHasEveryLevelWithAnEnemyOnAKnownPosition() {
		Csv2LevelData levels = new Csv2LevelData(Gdx.files.internal("data/values/stage.csv"));
		Csv2Position positions = new Csv2Position(Gdx.files.internal("data/values/position.csv"));
		assertNotNull(positions.getMapPosition(1));
		// After 150 the counter jumps to 1001, so 152 levels are checked: 1..150, 1001 and 1002.
		for (int id = 1; id <= 1002; id = id == 150 ? 1001 : id + 1) {
			LevelData ld = levels.getLevelData(id);
			assertNotNull("" + id, ld.enemys[0]);
			assertNotNull("" + id, positions.getMapPosition(ld.position));
		}
		// The first enemy of level 150 must have a higher role level than the first enemy of level
		// 1.
		assertTrue(levels.getLevelData(150).enemys[0].roleLevel > levels.getLevelData(1).enemys[0].roleLevel);
	}
}
