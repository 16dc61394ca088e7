/*
 * Shared base for real-time maps. Subclasses set atlas, world, xml2body and platformGroup and
 * expose the weapon, role and effect groups, while addPlatform and removePlatform create and tear
 * down platforms that pair an image with a static Box2D body. The preload, init and unload hooks
 * do nothing here.
 */
package com.drametra.archery.entities.realtimemaps;

import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.WallUserData;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public abstract class RealTimeBaseMap extends Group {
	protected TextureAtlas atlas;
	protected Group platformGroup;
	protected Xml2Body xml2body;
	protected World world;

	public RealTimeBaseMap() {}

	public abstract Group getWeaponGroup();

	public abstract Group getRoleGroup();

	public abstract Group getEffectGroup();

	public void preload() {}

	public void init() {}

	public void unload() {}

	public class Platform extends Group {
		protected Image pimg = null;
		protected Body body;

		/**
		 * The image hangs below the group's origin with its top edge centred on it, and the body
		 * follows the group at 0.0125 meters per pixel. init runs from this constructor before any
		 * subclass constructor body, so overrides see subclass fields at their defaults.
		 */
		public Platform(Image img, Body body) {
			pimg = img;
			pimg.setPosition(-img.getWidth() / 2, -img.getHeight());
			addActor(img);
			this.body = body;
			WallUserData wud = new WallUserData();
			this.body.setUserData(wud);
			init();
		}

		public void init() {}

		@Override
		public void setPosition(float x, float y) {
			super.setPosition(x, y);
			body.setTransform(getX() * 0.0125f, getY() * 0.0125f, 0);
		}

		/**
		 * Destroys each of the body's joints, counting down from the last, and then the body
		 * itself; setPosition must not be called after this, since the body is gone.
		 */
		public void destory() {
			Array<JointEdge> joints = body.getJointList();
			for (int i = joints.size - 1; i >= 0; --i) {
				body.getWorld().destroyJoint(joints.get(i).joint);
			}
			body.getWorld().destroyBody(body);
		}
	}
	
	/**
	 * Needs atlas, world, xml2body and platformGroup already set, as RealTimeAmazonMap does in its
	 * constructor and init.
	 */
	public Platform addPlatform(int idx, boolean right, float posX, float posY) {
		// idx selects one of three names shared by sprite and body: 0 gives "p1", 4 gives "p2", 5
		// gives "p3", while a negative idx such as -1 gives "p0".
		String name = "p" + (idx % 3 + 1);
		Sprite tmp = atlas.createSprite(name);
		tmp.flip(right, false);
		Image img = new Image(tmp);
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;
		// The body's right flag follows the right argument, and the sprite is flipped
		// horizontally to match it.
		Body body = xml2body.createBody(name, world, bodyDef, 0, 0, 0.0125f, 0.0125f, right, false, 127, -1);
		Platform p = new Platform(img, body);
		// setPosition also moves the body to the matching place in meters.
		p.setPosition(posX, posY);
		platformGroup.addActor(p);
		return p;
	}

	/**
	 * A null argument is ignored; otherwise the physics is torn down first and the actor is then
	 * detached from its parent.
	 */
	public void removePlatform(Platform p) {
		if (p != null) {
			p.destory();
			p.remove();
		}
	}
}
