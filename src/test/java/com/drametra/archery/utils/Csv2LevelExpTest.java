/*
 * Starts a headless libGDX application once for the class so that Gdx.files exists. It then reads
 * heroexp.csv through Csv2LevelExp and checks that levels 1 and 99 give positive, rising
 * experience and that level 100 gives -1.
 */
package com.drametra.archery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * heroexp.csv gives the experience for every level below the cap and -1 at the cap.
 */
public class Csv2LevelExpTest {

	@BeforeClass
	public static void setUp() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@Test
	public void levelWithoutRowIsTheCap() {
		Csv2LevelExp exp = new Csv2LevelExp(Gdx.files.internal("data/values/heroexp.csv"));
		assertTrue(exp.getLevelExp(1) > 0);
		assertTrue(exp.getLevelExp(99) > exp.getLevelExp(1));
		// Here 100 is the first level with no row.
		assertEquals(-1, exp.getLevelExp(100));
	}
}
