package com.drametra.archery.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds Box2D bodies from the named polygon outlines of a box2d_*.xml file.
 */
public class Xml2Body {

	private Map<String, BodyInfo> bodies = new HashMap<String, BodyInfo>();

	/**
	 * Reads every body of the file: body (name, anchorPointX/Y) > fixture (density, friction,
	 * restitution, filterGroupIndex, isSensor) > polygon (text "x y x y ...").
	 */
	public Xml2Body(String path) {
		Element root = new XmlReader().parse(Gdx.files.internal(path));
		for (Element b : root.getChildrenByName("body")) {
			BodyInfo info = new BodyInfo();
			info.name = b.getAttribute("name");
			info.anchorPointX = b.getFloatAttribute("anchorPointX", 0);
			info.anchorPointY = b.getFloatAttribute("anchorPointY", 0);
			for (Element f : b.getChildrenByName("fixture")) {
				FixtureInfo fi = new FixtureInfo();
				fi.density = f.getFloatAttribute("density", 1);
				fi.friction = f.getFloatAttribute("friction", 0.5f);
				fi.restitution = f.getFloatAttribute("restitution", 0);
				// Box2D group indexes are 16-bit, so larger values wrap in the cast.
				fi.filterGroupIndex = (short) f.getIntAttribute("filterGroupIndex", 0);
				fi.isSensor = f.getBooleanAttribute("isSensor", false);
				for (Element p : f.getChildrenByName("polygon")) {
					// Trimmed first so leading space gives no empty token; "0 0, 2 0 2 1" reads as
					// six values.
					String[] s = p.getText().trim().split("[\\s,]+");
					PolygonInfo pi = new PolygonInfo();
					pi.vets = new float[s.length];
					for (int i = 0; i < s.length; i++) {
						pi.vets[i] = Float.parseFloat(s[i]);
					}
					// Values are x, y pairs: six values make three vertices.
					pi.numVertexes = s.length / 2;
					fi.polygons.add(pi);
				}
				fi.numPolygons = fi.polygons.size();
				info.fixtures.add(fi);
			}
			// A name read twice keeps the later body.
			bodies.put(info.name, info);
		}
	}

	/**
	 * Role part body, or null when the file has no such name. Outlines are in units of the half
	 * size (-1..1 spans the attachment), rotated by rotation (degrees) and moved by (offsetX,
	 * offsetY) in bone space, mirrored on y for a role facing left (its bone angle is then 180 -
	 * rotation), then scaled to metres.
	 */
	public Body createBody(String name, World world, BodyDef bodyDef, float halfWidth, float halfHeight,
			float scaleX, float scaleY, boolean toRight, int categoryBits, int maskBits, float offsetX,
			float offsetY, float rotation) {
		BodyInfo info = bodies.get(name);
		if (info == null) {
			return null;
		}
		return build(info, world, bodyDef, halfWidth, halfHeight, rotation, offsetX, offsetY, scaleX,
				toRight ? scaleY : -scaleY, categoryBits, maskBits);
	}

	/**
	 * Map platform body. Outlines are in sprite pixels around the platform top-centre, moved by
	 * (offsetX, offsetY), mirrored by flipX/flipY, then scaled to metres.
	 */
	public Body createBody(String name, World world, BodyDef bodyDef, float offsetX, float offsetY,
			float scaleX, float scaleY, boolean flipX, boolean flipY, int categoryBits, int maskBits) {
		// Unit 1 and rotation 0 keep the outline in sprite pixels until the final scale.
		return build(bodies.get(name), world, bodyDef, 1, 1, 0, offsetX, offsetY,
				flipX ? -scaleX : scaleX, flipY ? -scaleY : scaleY, categoryBits, maskBits);
	}

	private Body build(BodyInfo info, World world, BodyDef bodyDef, float unitX, float unitY, float rotation,
			float offsetX, float offsetY, float scaleX, float scaleY, int categoryBits, int maskBits) {
		float cos = MathUtils.cosDeg(rotation);
		float sin = MathUtils.sinDeg(rotation);
		Body body = world.createBody(bodyDef);
		for (FixtureInfo fi : info.fixtures) {
			for (PolygonInfo pi : fi.polygons) {
				float[] v = new float[pi.vets.length];
				for (int i = 0; i < v.length; i += 2) {
					// Offsets are added after rotation and then scaled with the outline, e.g.
					// anchor 0, halfWidth 2, rotation 90, offset 0, scale 1 turn vertex (1, 0)
					// into (0, 2).
					float x = (pi.vets[i] - info.anchorPointX) * unitX;
					float y = (pi.vets[i + 1] - info.anchorPointY) * unitY;
					v[i] = (x * cos - y * sin + offsetX) * scaleX;
					v[i + 1] = (x * sin + y * cos + offsetY) * scaleY;
				}
				// PolygonShape.set takes the convex hull, so a mirrored outline needs no reordering.
				PolygonShape shape = new PolygonShape();
				// Box2D takes 3 to 8 vertices per polygon.
				shape.set(v);
				FixtureDef fd = new FixtureDef();
				fd.shape = shape;
				fd.density = fi.density;
				fd.friction = fi.friction;
				fd.restitution = fi.restitution;
				fd.isSensor = fi.isSensor;
				// Only the low 16 bits of category and mask survive the cast.
				fd.filter.categoryBits = (short) categoryBits;
				fd.filter.maskBits = (short) maskBits;
				// Fixtures sharing a positive group always collide and those sharing a negative
				// group never do, whatever the masks.
				fd.filter.groupIndex = fi.filterGroupIndex;
				body.createFixture(fd);
				// createFixture copies the shape, so it can be freed at once.
				shape.dispose();
			}
		}
		return body;
	}
}
