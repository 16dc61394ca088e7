package com.drametra.archery.physics;

/**
 * PolygonInfo : JsonBean, define a instance of Polygon
 */
class PolygonInfo {

	public PolygonInfo() {
		numVertexes = 0;
		vets = null;
	}

	/**
	 * This copies the vertex array so that the copy does not share it; info.vets must not be null.
	 */
	public PolygonInfo(PolygonInfo info) {
		this.numVertexes = info.numVertexes;
		this.vets = info.vets.clone();
	}

	public int numVertexes;
	/**
	 * vets holds the vertex coordinates of the polygon.
	 */
	public float[] vets;
}
