/*
 * Builds and animates the Amazon map. init loads the atlas, creates a static Box2D ground and
 * fills stacked layer groups with sky, clouds, hills, trees, grass and ground tiles, leaving the
 * weapon, role and effect groups empty for other code. Each frame, act shifts the far and mid
 * layers against paintGroup's x offset for parallax. Pixel positions map to Box2D meters at
 * 0.0125, which is 80 pixels per meter, the same factor Boat and Platfrom use to move their
 * bodies.
 */
package com.drametra.archery.entities.realtimemaps;

import com.drametra.archery.managers.AM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.WallUserData;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RealTimeAmazonMap extends RealTimeBaseMap {
	/**
	 * Fraction of paintGroup's x offset that act cancels for the far and mid layers; a larger
	 * value makes the layer appear to move less.
	 */
	public final static float farScale = 0.75f;
	public final static float midScale = 0.625f;
	public final static float nearScale = 0.5f;

	/**
	 * Its x translation drives the parallax in act; it is supplied by the caller and is not added
	 * to this map here.
	 */
	private Group paintGroup;
	private Group farGroup;
	private Group midGroup;
	private Group nearGroup;
	private Group groundGroup;
	private Group weaponGroup;
	private Group roleGroup;
	private Group effectGroup;
	private Body groundBody;

	/**
	 * Pixel height of the ground surface: scenery bases sit on it and the ground tiles hang below
	 * it.
	 */
	private final float groundLine = 220f;
	private final float dy = 10f;

	public RealTimeAmazonMap(World world, Group paintGroup) {
		this.world = world;
		this.paintGroup = paintGroup;//this group is for mutual translation
		xml2body = new Xml2Body("data/images/amazon_map/box2d_amazon_map.xml");
	}

	/**
	 * Each of these groups is created in init, so these getters return null until init has run.
	 */
	@Override
	public Group getWeaponGroup() {
		return weaponGroup;
	}

	@Override
	public Group getRoleGroup() {
		return roleGroup;
	}

	@Override
	public Group getEffectGroup() {
		return effectGroup;
	}

	@Override
	public void init() {
		super.init();
		atlas = AM.instance().getTexAtls("data/images/amazon_map/amazon_map.atlas");
		// Only the texture of the atlas's first region gets linear filtering; regions on other
		// pages keep their filter.
		atlas.getRegions().get(0).getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.type = BodyDef.BodyType.StaticBody;
		PolygonShape ps = new PolygonShape();
		// Half extents are 1250 by 1.375 meters. With the centre moved to y = 1.3125 below, the
		// top edge lies at 2.6875 m, which is 215 px at 80 px per meter, and the bottom edge at
		// -0.0625 m.
		ps.setAsBox(1250, 1375 / 1000f);
		FixtureDef groundFixtureDef = new FixtureDef();
		// Density has no effect on a static body; friction 1 and zero restitution let things
		// resting on the ground grip it without bouncing.
		groundFixtureDef.density = 2;
		groundFixtureDef.friction = 1;
		groundFixtureDef.restitution = 0;
		groundFixtureDef.shape = ps;
		Filter groundFilter = new Filter();
		// The value 127 also appears in addPlatform's body creation; mask -1 has every bit set, so
		// no category is filtered out on the ground's side.
		groundFilter.categoryBits = 127;
		groundFilter.maskBits = -1;//all
		groundBody = world.createBody(groundBodyDef);
		Fixture fix = groundBody.createFixture(groundFixtureDef);
		fix.setFilterData(groundFilter);
		WallUserData wud = new WallUserData();
		groundBody.setUserData(wud);
		groundBody.setTransform(0, 1.3125f, 0);
		// The fixture keeps its own copy of the shape, so the native PolygonShape can be freed
		// here.
		ps.dispose();
		Image bg = new Image(atlas.createSprite("sky"));
		// Covers x from -4000 to 4000 and y from -800 to 3400.
		bg.setSize(8000, 4200);
		bg.setPosition(-4000, -800);
		addActor(bg);

		// Children draw in the order they are added, so from back to front the stack is sky, far,
		// mid, near, weapons, roles, ground with its platforms, then effects; roles therefore draw
		// behind the ground tiles.
		farGroup = new Group();
		addActor(farGroup);
		midGroup = new Group();
		addActor(midGroup);
		nearGroup = new Group();
		addActor(nearGroup);

		// -----------------------------role
		weaponGroup = new Group();
		addActor(weaponGroup);
		roleGroup = new Group();
		addActor(roleGroup);
		// ----------------------------role
		groundGroup = new Group();
		addActor(groundGroup);
		platformGroup = new Group();
		groundGroup.addActor(platformGroup);
		effectGroup = new Group();
		addActor(effectGroup);

		Image far_cloud1 = new Image(atlas.createSprite("cloud1"));
		far_cloud1.setScale(2);
		far_cloud1.setPosition(-1600, 1110);
		farGroup.addActor(far_cloud1);

		Image far_cloud6 = new Image(atlas.createSprite("cloud2"));
		far_cloud6.setScale(2);
		far_cloud6.setPosition(-800, 1190);
		farGroup.addActor(far_cloud6);

		Image far_cloud2 = new Image(atlas.createSprite("cloud2"));
		far_cloud2.setScale(2);
		far_cloud2.setPosition(0, 1010);
		farGroup.addActor(far_cloud2);

		Image far_cloud5 = new Image(atlas.createSprite("cloud3"));
		far_cloud5.setScale(2);
		far_cloud5.setPosition(1000, 1090);
		farGroup.addActor(far_cloud5);

		Image far_cloud3 = new Image(atlas.createSprite("cloud3"));
		far_cloud3.setScale(2);
		far_cloud3.setPosition(2600, 1170);
		farGroup.addActor(far_cloud3);

		Image far_cloud4 = new Image(atlas.createSprite("cloud2"));
		far_cloud4.setScale(2);
		far_cloud4.setPosition(3000, 1130);
		farGroup.addActor(far_cloud4);

		// drifts all clouds to the right and wraps them around at the edge
		far_cloud1.addAction(new Action() {
			float speed1 = 20;

			@Override
			public boolean act(float delta) {
				far_cloud1.moveBy(speed1 * delta, 0f);
				far_cloud2.moveBy(speed1 * delta, 0f);
				far_cloud3.moveBy(speed1 * delta, 0f);
				far_cloud4.moveBy(speed1 * delta, 0f);
				far_cloud5.moveBy(speed1 * delta, 0f);
				far_cloud6.moveBy(speed1 * delta, 0f);
				if (far_cloud1.getX() > 4000)
					far_cloud1.setX(-4000);
				if (far_cloud2.getX() > 4000)
					far_cloud2.setX(-4000);
				if (far_cloud3.getX() > 4000)
					far_cloud3.setX(-4000);
				if (far_cloud4.getX() > 4000)
					far_cloud4.setX(-4000);
				if (far_cloud5.getX() > 4000)
					far_cloud5.setX(-4000);
				if (far_cloud6.getX() > 4000)
					far_cloud6.setX(-4000);
				return false;
			}
		});

		Image mountain1 = new Image(atlas.createSprite("mountain"));
		// Images scale from their bottom-left origin, so scaled scenery grows up and to the right
		// while its base stays on groundLine.
		mountain1.setPosition(-1600, groundLine);
		mountain1.setScale(2);
		farGroup.addActor(mountain1);

		Image mountain2 = new Image(atlas.createSprite("mountain"));
		mountain2.setPosition(300, groundLine);
		mountain2.setScale(1.7f);
		farGroup.addActor(mountain2);

		Image far_tree31 = new Image(atlas.createSprite("far_tree3"));
		far_tree31.setPosition(-200, groundLine);
		far_tree31.setScale(2);
		farGroup.addActor(far_tree31);

		Image far_tree41 = new Image(atlas.createSprite("far_tree4"));
		far_tree41.setPosition(600, groundLine);
		far_tree41.setScale(2);
		farGroup.addActor(far_tree41);

		Image far_tree11 = new Image(atlas.createSprite("far_tree1"));
		far_tree11.setPosition(-1500, groundLine);
		far_tree11.setScale(2);
		farGroup.addActor(far_tree11);

		Image far_tree12 = new Image(atlas.createSprite("far_tree1"));
		far_tree12.setPosition(-640, groundLine);
		far_tree12.setScale(2);
		farGroup.addActor(far_tree12);

		Sprite tmp = atlas.createSprite("far_tree1");
		// flip(true, false) mirrors the sprite horizontally; the flip(false, false) calls below
		// leave the sprite unchanged.
		tmp.flip(true, false);
		Image far_tree13 = new Image(tmp);
		far_tree13.setPosition(840, groundLine);
		far_tree13.setScale(2);
		farGroup.addActor(far_tree13);

		Image far_tree21 = new Image(atlas.createSprite("far_tree2"));
		far_tree21.setPosition(-1000, groundLine);
		far_tree21.setScale(2);
		farGroup.addActor(far_tree21);

		tmp = atlas.createSprite("far_tree2");
		tmp.flip(true, false);
		Image far_tree22 = new Image(tmp);
		far_tree22.setPosition(200, groundLine);
		far_tree22.setScale(2);
		farGroup.addActor(far_tree22);

		Image far_tree23 = new Image(atlas.createSprite("far_tree2"));
		far_tree23.setPosition(1300, groundLine);
		far_tree23.setScale(2);
		farGroup.addActor(far_tree23);

		Image mid_ground = new Image(atlas.createSprite("mid_ground"));
		// Stretched to 9000 by 50 px and centred on x = 0, it spans -4500 to 4500 and rises from
		// groundLine.
		mid_ground.setSize(9000, 50);
		mid_ground.setPosition(-4500, groundLine);
		midGroup.addActor(mid_ground);

		tmp = atlas.createSprite("mid_grass1");
		tmp.flip(true, false);
		Image mid_grass11 = new Image(tmp);
		mid_grass11.setPosition(-1450, groundLine);
		mid_grass11.setScale(2);
		midGroup.addActor(mid_grass11);

		tmp = atlas.createSprite("mid_grass1");
		tmp.flip(true, false);
		Image mid_grass12 = new Image(tmp);
		mid_grass12.setPosition(-200, groundLine + 9);
		mid_grass12.setScale(2);
		midGroup.addActor(mid_grass12);

		tmp = atlas.createSprite("mid_grass1");
		tmp.flip(false, false);
		Image mid_grass13 = new Image(tmp);
		mid_grass13.setPosition(0, groundLine - 1);
		mid_grass13.setScale(1.8f);
		midGroup.addActor(mid_grass13);

		tmp = atlas.createSprite("mid_grass2");
		tmp.flip(true, false);
		Image mid_grass21 = new Image(tmp);
		mid_grass21.setPosition(-850, groundLine);
		mid_grass21.setScale(2);
		midGroup.addActor(mid_grass21);

		tmp = atlas.createSprite("mid_grass2");
		tmp.flip(false, false);
		Image mid_grass22 = new Image(tmp);
		mid_grass22.setPosition(580, groundLine);
		mid_grass22.setScale(2.2f);
		midGroup.addActor(mid_grass22);

		tmp = atlas.createSprite("mid_grass2");
		tmp.flip(false, false);
		Image mid_grass23 = new Image(tmp);
		mid_grass23.setPosition(1200, groundLine);
		mid_grass23.setScale(2.1f);
		midGroup.addActor(mid_grass23);

		Image mid_tree21 = new Image(atlas.createSprite("mid_tree2"));
		mid_tree21.setPosition(-820, groundLine);
		mid_tree21.setScale(2);
		midGroup.addActor(mid_tree21);

		Image mid_tree22 = new Image(atlas.createSprite("mid_tree2"));
		mid_tree22.setPosition(1100, groundLine);
		mid_tree22.setScale(1.2f);
		midGroup.addActor(mid_tree22);

		Image mid_tree11 = new Image(atlas.createSprite("mid_tree1"));
		mid_tree11.setPosition(-1400, groundLine);
		mid_tree11.setScale(1.5f);
		midGroup.addActor(mid_tree11);

		Image mid_tree12 = new Image(atlas.createSprite("mid_tree1"));
		mid_tree12.setPosition(0, groundLine);
		mid_tree12.setScale(1.7f);
		midGroup.addActor(mid_tree12);

		Image near_grass11 = new Image(atlas.createSprite("near_grass1"));
		// act gives nearGroup no offset, so this layer moves exactly with the map.
		nearGroup.addActor(near_grass11);
		near_grass11.setScale(2f);
		near_grass11.setPosition(280f, groundLine);

		Image near_grass21 = new Image(atlas.createSprite("near_grass2"));
		nearGroup.addActor(near_grass21);
		near_grass21.setScale(2f);
		near_grass21.setPosition(-720f, groundLine);

		Image near_hill = new Image(atlas.createSprite("mid_hill"));
		nearGroup.addActor(near_hill);
		near_hill.setScale(2f);
		near_hill.setPosition(-100f, groundLine);

		// Twenty tiles at i - 10 widths, from -10 to 9, together cover x from -10 to +10 tile
		// widths, each with its top edge on groundLine.
		for (int i = 0; i < 20; ++i) {
			Image ground1 = new Image(atlas.createSprite("ground"));
			groundGroup.addActor(ground1);
			ground1.setPosition((i - 10) * ground1.getWidth(), groundLine - ground1.getHeight());
		}

		Image ground3 = new Image(atlas.createSprite("deep_ground"));
		ground3.setSize(8000, 1000);
		// At 8000 by 1000 px and centred on x = 0, its bottom sits at y = -970 and its top at y =
		// 30.
		ground3.setPosition(-ground3.getWidth() / 2, 30 - ground3.getHeight());
		groundGroup.addActor(ground3);
	}

	@Override
	public void unload() {
		super.unload();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Example: a paintGroup x of -400 gives farGroup x 300 and midGroup x 250. If this map is
		// translated along with paintGroup, the far layer then moves on screen by 25% of that
		// translation and the mid layer by 37.5%. y stays at 0, so vertical moves get no parallax.
		farGroup.setPosition(-paintGroup.getX() * farScale, 0);
		midGroup.setPosition(-paintGroup.getX() * midScale, 0);
	}

	/**
	 * An image that carries its Box2D body along. setPosition converts the pixel position to
	 * meters, adding dx pixels to x first, and resets the body's angle to 0. The constructor
	 * replaces the body's user data with a new WallUserData.
	 */
	public class Boat extends Image {
		private float dx = 0;
		private Body body;

		public Boat(Sprite tex, Body body, float delta_x) {
			super(tex);
			this.body = body;
			dx = delta_x;
			WallUserData wud = new WallUserData();
			this.body.setUserData(wud);

		}

		@Override
		public void setPosition(float x, float y) {
			super.setPosition(x, y);
			// With dx = 40, x = 160 and y = 80, the body goes to (2.5, 1.0) m; only this overload
			// keeps the body in sync.
			body.setTransform((dx + x) * 0.0125f, 0.0125f * y, 0);
		}
	}

	/**
	 * Same body handling as Boat, under a separate name.
	 */
	public class Platfrom extends Image {
		private float dx = 0;
		private Body body;

		public Platfrom(Sprite tex, Body body, float delta_x) {
			super(tex);
			this.body = body;
			dx = delta_x;
			WallUserData wud = new WallUserData();
			this.body.setUserData(wud);
		}

		@Override
		public void setPosition(float x, float y) {
			super.setPosition(x, y);
			body.setTransform((dx + x) * 0.0125f, 0.0125f * y, 0);
		}
	}
}
