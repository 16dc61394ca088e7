/*
 * Checks `Xml2Body`, which reads a box2d XML file and builds bodies in a Box2D world shared by all
 * tests. The body is named, and the caller supplies its size, scale, facing, filter bits, offset
 * and rotation. One test compares the shapes built for both facings. The others check that each
 * map has its platforms p1 to p3 and that each hero file has its critical part.
 */
package com.drametra.archery.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Xml2Body builds role parts placed by the caller's size, offset and rotation, mirrored for a role
 * facing left, and the map platforms from the box2d_*.xml files.
 */
public class Xml2BodyTest {
	/**
	 * One world receives the bodies of every test.
	 */
	private static World world;

	@BeforeClass
	public static void setUp() {
		// The headless application lets the XML files load, and `Box2D.init` loads the native
		// library before the world is created.
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Box2D.init();
		world = new World(new Vector2(0, -12), false);
	}

	@Test
	public void leftFacingRoleBodyIsTheMirrorOfTheRightFacingOne() {
		Xml2Body xml = new Xml2Body("data/roles/apollo/box2d_apollo.xml");
		// Half size 20 x 10 turned by 90 degrees and moved by (30, 5): corner (20, 10) goes to (20, 25).
		Body right = xml.createBody("tou", world, new BodyDef(), 20, 10, 0.005f, 0.005f, true, 1, 2, 30, 5, 90);
		// Same part and placement, facing the other way, with category 8 and mask 4.
		Body left = xml.createBody("tou", world, new BodyDef(), 20, 10, 0.005f, 0.005f, false, 8, 4, 30, 5, 90);
		PolygonShape r = (PolygonShape) right.getFixtureList().get(0).getShape();
		PolygonShape l = (PolygonShape) left.getFixtureList().get(0).getShape();
		assertTrue(hasVertex(r, 0.1f, 0.125f));
		assertEquals(r.getVertexCount(), l.getVertexCount());
		Vector2 v = new Vector2();
		for (int i = 0; i < r.getVertexCount(); i++) {
			r.getVertex(i, v);
			// Each vertex (x, y) of the right-facing shape must appear in the left-facing shape as
			// (x, -y).
			assertTrue(hasVertex(l, v.x, -v.y));
		}
		assertEquals(8, left.getFixtureList().get(0).getFilterData().categoryBits);
		assertEquals(4, left.getFixtureList().get(0).getFilterData().maskBits);
	}

	@Test
	public void roleNameMissingFromTheFileGivesNull() {
		Xml2Body xml = new Xml2Body("data/roles/apollo/box2d_apollo.xml");
		// A part name missing from the file returns null instead of a body.
		assertNull(xml.createBody("no_such_part", world, new BodyDef(), 20, 10, 0.005f, 0.005f, true, 1, 2, 0, 0, 0));
	}

	@Test
	public void everyMapHasItsPlatformsAndEveryHeroItsCriticalPart() {
		for (String map : new String[] {"amazon_map/box2d_amazon_map", "castle_map/box2d_castle_map", "dust_map/box2d_dust",
				"ice_map/box2d_ice_map", "science_map/box2d_science_map"}) {
			Xml2Body xml = new Xml2Body("data/images/" + map + ".xml");
			for (String p : new String[] {"p1", "p2", "p3"}) {
				// Each platform must come out as a body with exactly one fixture.
				Body body = xml.createBody(p, world, new BodyDef(), 0, 0, 0.0125f, 0.0125f, true, false, 127, -1);
				assertEquals(map + " " + p, 1, body.getFixtureList().size);
			}
		}
		String[] heroes = {"apollo", "kimgang", "frankenstein", "newton", "hippolyta", "nijia", "redhood", "terminator",
				"maui", "andrew", "rosa", "rainbow", "merlin", "alwalead", "missbeard", "rainbow2"};
		for (String hero : heroes) {
			// "rainbow2" has its own file but is kept in the rainbow folder.
			String dir = hero.equals("rainbow2") ? "rainbow" : hero;
			Xml2Body xml = new Xml2Body("data/roles/" + dir + "/box2d_" + hero + ".xml");
			// Newton's critical part is named "face"; every other hero here uses "tou".
			String head = hero.equals("newton") ? "face" : "tou";
			assertNotNull(hero, xml.createBody(head, world, new BodyDef(), 20, 20, 0.005f, 0.005f, true, 1, 2, 0, 0, 0));
		}
		assertNotNull(new Xml2Body("data/roles/frankenstein/box2d_frankenstein.xml").createBody("bs_tou", world,
				new BodyDef(), 20, 20, 0.005f, 0.005f, true, 1, 2, 0, 0, 0));
	}

	private static boolean hasVertex(PolygonShape shape, float x, float y) {
		Vector2 v = new Vector2();
		for (int i = 0; i < shape.getVertexCount(); i++) {
			shape.getVertex(i, v);
			// Vertices match within 1e-4 on each axis, which absorbs float rounding from the scale
			// and rotation.
			if (Math.abs(v.x - x) < 1e-4f && Math.abs(v.y - y) < 1e-4f) {
				return true;
			}
		}
		return false;
	}
}
