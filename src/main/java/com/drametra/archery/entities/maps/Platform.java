/*
 * A group that shows a platform image together with its Box2D body, keeping the two aligned on
 * every setPosition.
 */
package com.drametra.archery.entities.maps;

import com.drametra.archery.physics.userdata.WallUserData;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class Platform extends Group {
	
	protected Image pimg ;
	protected Body  body ;
	
	public Platform(Image img, Body body) {
		pimg = img ;
		// The group's position marks the image's top edge, centred horizontally.
		pimg.setPosition(-img.getWidth()/2, -img.getHeight());
		addActor(img);
		
		this.body = body;
		WallUserData wud = new WallUserData();
		this.body.setUserData(wud);
		
		// Overridable hook, run after the body is set.
		init();
	}
	
	public void init() {
		
	}
	
	@Override
	public void setPosition(float x, float y) {
		// At 0.0125 m per pixel, a position of (400, 320) puts the body at (5, 4) m.
		super.setPosition(x, y);
		// pixels to Box2D meters
		body.setTransform(getX()*0.0125f, getY()*0.0125f, 0);
	}
}
