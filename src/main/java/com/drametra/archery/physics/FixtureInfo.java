/*
 * JSON bean that holds one fixture's material, collision filter, sensor flag and shape type,
 * together with its polygon outlines as PolygonInfo entries.
 */
package com.drametra.archery.physics;

import com.badlogic.gdx.physics.box2d.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * FixtureInfo : JsonBean, define a instance of Fixture
 * 
 * @see PolygonInfo
 */
class FixtureInfo {

	public int numPolygons;
	public float restitution;
	public float friction;
	public float density;
	public short filterCategoryBits;
	public short filterGroupIndex;
	public short filterMaskBits;
	public boolean isSensor;
	public Shape.Type type;
	public List<PolygonInfo> polygons = new ArrayList<PolygonInfo>();
}
