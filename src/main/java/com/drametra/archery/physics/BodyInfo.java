package com.drametra.archery.physics;

import java.util.ArrayList;
import java.util.List;

/**
 * BodyInfo : JsonBean, define a instance of Body
 * 
 * @see FixtureInfo
 * 
 * @see PolygonInfo
 */
class BodyInfo {

	/**
	 * The name, the anchor point and the fixture list together describe one body, read from JSON.
	 */
	public String name;
	public float anchorPointX;
	public float anchorPointY;
	public List<FixtureInfo> fixtures = new ArrayList<FixtureInfo>();
}
