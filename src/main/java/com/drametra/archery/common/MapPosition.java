/*
 * Three left-side and three right-side map positions, held as vectors.
 */
package com.drametra.archery.common;

import com.badlogic.gdx.math.Vector2;

public class MapPosition {
	public Vector2[] posLeft = new Vector2[3];
	public Vector2[] posRight = new Vector2[3];
}
