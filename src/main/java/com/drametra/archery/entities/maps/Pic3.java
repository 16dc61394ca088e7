/*
 * Wraps a double-size pic3 image centred on the group origin, so the group's scale and rotation
 * pivot on the image centre.
 */
package com.drametra.archery.entities.maps;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class Pic3 extends Group {

	public Pic3(TextureAtlas atlas, float scale, float rotation) {
		Image img = new Image(atlas.createSprite("pic3"));
		addActor(img);
		img.setScale(2);
		// At scale 2, an offset of (-w, -h) makes the image span -w..w and -h..h.
		img.setPosition(-img.getWidth(), -img.getHeight());

		setScale(scale);
		setRotation(rotation);
	}
}
