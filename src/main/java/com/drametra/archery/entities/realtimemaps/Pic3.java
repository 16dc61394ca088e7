/*
 * Holds the "pic3" sprite at double size, centred on the group's origin, so the given scale and
 * rotation act about the picture's centre.
 */
package com.drametra.archery.entities.realtimemaps;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class Pic3 extends Group {
	public Pic3(TextureAtlas atlas, float scale, float rotation) {
		Image img = new Image(atlas.createSprite("pic3"));
		addActor(img);
		img.setScale(2.0f);
		// Scaled by 2 from its bottom-left origin, the image spans -w to w and -h to h.
		img.setPosition(-img.getWidth(), -img.getHeight());
		setScale(scale);
		setRotation(rotation);
	}
}
