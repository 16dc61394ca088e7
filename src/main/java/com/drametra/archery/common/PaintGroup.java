/*
 * A Group that copies origin, scale and position from its Focus each time updateFocus is called.
 */
package com.drametra.archery.common;

import com.badlogic.gdx.scenes.scene2d.Group;

public class PaintGroup extends Group {
	
	private Focus focus = new Focus();

	public Focus getFocus() {
		return focus;
	}

	public void updateFocus() {
		setOrigin(focus.getOriginX(), focus.getOriginY());
		setScale(focus.getFocusScale());
		setPosition(focus.getFocusX(), focus.getFocusY());
	}
}
