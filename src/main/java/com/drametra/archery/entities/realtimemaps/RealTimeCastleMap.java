/*
 * Builds a castle-themed map: a static Box2D ground body, layered scene2d groups for scenery,
 * weapons, roles, effects and ground, and on request platform actors paired with physics bodies.
 * The constructor only stores the world and paint group and loads the body-shape XML. init must
 * run before act, addPlatform or the group getters, because it loads the atlas and creates every
 * group they use. Groups are added in init in the order they draw, so the ground group and the
 * platforms inside it render over roles and effects. Each frame, act shifts the far and mid layers
 * against the paint group's x position to give parallax.
 */
package com.drametra.archery.entities.realtimemaps;

import com.drametra.archery.managers.AM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.WallUserData;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Iterator;

public class RealTimeCastleMap extends RealTimeBaseMap {

	public static final float farScale = 0.75f;
	public static final float midScale = 0.625f;
	public static final float nearScale = 0.5f;
	/**
	 * Y at which walls, pillars and props stand; ground tiles hang just below it.
	 */
	private final float groundLine = 220; // 实际地平线
	private Group paintGroup;
	private Group groundGroup;
	private Group weaponGroup;
	private Group effectGroup;
	private Group roleGroup;
	private Image bg;
	private Group farGroup;
	private Group midGroup;
	private Body groundBody;
	private Group nearGroup;

	public RealTimeCastleMap(World world, Group paintGroup) {
		this.world = world;
		this.paintGroup = paintGroup;

		xml2body = new Xml2Body("data/images/castle_map/box2d_castle_map.xml");
	}

	@Override
	public void init() {
		super.init();
		atlas = AM.instance().getTexAtls("data/images/castle_map/castle_map.atlas");
		// Linear filtering on every atlas page smooths the many images drawn at scale 2.
		Iterator<Texture> it = atlas.getTextures().iterator();
		while(it.hasNext()){
			Texture tex = it.next();
			tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;

		// Define the ground´s shape.
		PolygonShape shape = new PolygonShape();
		// Half-extents, so the ground box is 2500 wide and 2.5 tall in world units.
		shape.setAsBox(1250f, 1.25f);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = 2.f;
		fixtureDef.friction =1f;
		fixtureDef.restitution = 0;
		fixtureDef.shape = shape;

		// The filter is set after the fixture is made, since fixtureDef carries none; 127 sets the
		// low seven category bits, and a mask of -1 collides with all categories.
		Filter filter = new Filter();
		filter.categoryBits = 127;
		filter.maskBits = -1;

		groundBody = world.createBody(bodyDef);

		Fixture fix = groundBody.createFixture(fixtureDef);
		fix.setFilterData(filter);
		WallUserData wud = new WallUserData();
		groundBody.setUserData(wud);
		
		groundBody.setTransform(0, 1.5f, 0); // 基线
		// The fixture keeps its own copy of the shape, so the shape can be disposed once the
		// fixture exists.
		shape.dispose();

		farGroup = new Group();
		addActor(farGroup);
		midGroup = new Group();
		addActor(midGroup);
		nearGroup = new Group();
		addActor(nearGroup);
		weaponGroup = new Group();
		addActor(weaponGroup);
		roleGroup = new Group();
		addActor(roleGroup);
		effectGroup = new Group();
		addActor(effectGroup);
		groundGroup = new Group();
		addActor(groundGroup);
		platformGroup = new Group();
		groundGroup.addActor(platformGroup);

		// 远景层
		for (int i = 0; i < 10; i++) {
			Image wall = new Image(atlas.createSprite("wall"));
			// Images scale from their bottom-left corner, so doubled walls step by twice their
			// width; i from 0 to 9 places them from -10 widths to +8 widths.
			wall.setPosition((i - 5) * wall.getWidth() * 2, groundLine);
			wall.setScale(2);
			farGroup.addActor(wall);
		}

		Image hole = new Image(atlas.createSprite("hole"));
		hole.setPosition(-800, groundLine);
		hole.setScale(2);
		farGroup.addActor(hole);

		Sprite tmp = atlas.createSprite("pic1");
		tmp.flip(true, false);
		Image pic11 = new Image(tmp);
		pic11.setPosition(-1300, 420);
		farGroup.addActor(pic11);
		pic11.setScale(2);

		tmp = atlas.createSprite("pic1");
		tmp.flip(true, false);
		Image pic12 = new Image(tmp);
		pic12.setPosition(1300, 520);
		pic12.setScale(2);
		farGroup.addActor(pic12);

		Image pic2 = new Image(atlas.createSprite("pic2"));
		pic2.setPosition(200, 720);
		pic2.setScale(2);
		farGroup.addActor(pic2);
		
		Pic3 pic31 = new Pic3(atlas, 0.9f, 0);
		pic31.setPosition(-950, 1100);
		farGroup.addActor(pic31);

		Pic3 pic32 = new Pic3(atlas, 0.5f, 20);
		pic32.setPosition(-500, 1020);
		farGroup.addActor(pic32);
		
		Pic3 pic33 = new Pic3(atlas, 0.6f, -10);
		pic33.setPosition(1020, 970);
		farGroup.addActor(pic33);

		// 中景层
		for (int i = 0; i < 9; i++) {
			Image zhuding = new Image(atlas.createSprite("zhu_ding"));
			zhuding.setScale(2);
			// The left edge sits half a scaled width left of column (i-4), so caps are centred on
			// columns -4 to 4, symmetric about x = 0.
			zhuding.setPosition(-2*zhuding.getWidth()/2+ (i - 4) * 2*zhuding.getWidth(), 840);
			midGroup.addActor(zhuding);
			
			Image zhu = new Image(atlas.createSprite("zhu"+((i%2==0)?2:1)));
			// Spacing uses the cap's width so each column base lines up under its cap; even i uses
			// zhu2, odd i zhu1.
			zhu.setPosition(-2*zhu.getWidth()/2 + (i - 4) * 2*zhuding.getWidth(), groundLine);
			zhu.setScale(2);
			midGroup.addActor(zhu);
			
			Huo1 huo1 = new Huo1();
			huo1.setPosition((i - 4) * 2*zhuding.getWidth(), 880);
			midGroup.addActor(huo1);
		}
		
		Image b4 = new Image(atlas.createSprite("b4"));
		b4.setPosition(-1150, groundLine);
		midGroup.addActor(b4);

		Image b2 = new Image(atlas.createSprite("b2"));
		b2.setPosition(-1200, groundLine);
		midGroup.addActor(b2);

		Image b21 = new Image(atlas.createSprite("b2"));
		b21.setPosition(-400, groundLine);
		midGroup.addActor(b21);

		Image b1 = new Image(atlas.createSprite("b1"));
		b1.setPosition(-1000, groundLine + 120);
		midGroup.addActor(b1);


		LaZhuZuo lazhuzuo = new LaZhuZuo();
		// Placed relative to b1, so moving b1 carries the candle stand with it.
		lazhuzuo.setPosition(b1.getX() + 235, b1.getY() + 75);
		midGroup.addActor(lazhuzuo);

		Huo2 huo2 = new Huo2();
		huo2.setPosition(-480, 220);
		midGroup.addActor(huo2);

		Huo2 huo1 = new Huo2();
		huo1.setPosition(1180, 320);
		midGroup.addActor(huo1);

		Image b3 = new Image(atlas.createSprite("b3"));
		b3.setPosition(600, 220);
		midGroup.addActor(b3);

		LaZhuYou lazhuyou = new LaZhuYou();
		// Likewise tied to b3's position.
		lazhuyou.setPosition(b3.getX() + 310, b3.getY() + 180);
		midGroup.addActor(lazhuyou);

		Image bone1 = new Image(atlas.createSprite("bone1"));
		bone1.setPosition(-150, 220);
		midGroup.addActor(bone1);
		Image bone12 = new Image(atlas.createSprite("bone1"));
		bone12.setPosition(620, 220);
		midGroup.addActor(bone12);
		Image bone13 = new Image(atlas.createSprite("bone1"));
		bone13.setPosition(1420, 220);
		midGroup.addActor(bone13);

		Image bone2 = new Image(atlas.createSprite("bone2"));
		bone2.setPosition(-1180, 220);
		midGroup.addActor(bone2);
		Image bone22 = new Image(atlas.createSprite("bone2"));
		bone22.setPosition(-300, 220);
		midGroup.addActor(bone22);
		Image bone23 = new Image(atlas.createSprite("bone2"));
		bone23.setPosition(680, 220);
		midGroup.addActor(bone23);

		for (int i = 0; i < 10; i++) {
			Image ground1 = new Image(atlas.createSprite("ground"));
			groundGroup.addActor(ground1);
			// Unscaled tiles with their top edge on groundLine, starting five tile widths left of
			// zero.
			ground1.setPosition((i - 5) * ground1.getWidth(), groundLine - ground1.getHeight());
		}

		Image ground3 = new Image(atlas.createSprite("deep_ground"));
		ground3.setSize(8000, 1000);
		// Centred horizontally, with its top at y 30.
		ground3.setPosition(-ground3.getWidth() / 2, 30 - ground3.getHeight());
		groundGroup.addActor(ground3);
	}

	@Override
	public Group getWeaponGroup() {
		// Null until init has run; the same holds for the other two getters.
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
	public void act(float delta) {
		super.act(delta);

		// With the paint group at x 1400, the far layer moves to -(1400-400)*0.75 = -750 and the
		// mid layer to -625.
		farGroup.setPosition(-(paintGroup.getX() - 400) * farScale, 0);
		midGroup.setPosition(-(paintGroup.getX() - 400) * midScale, 0);
	}

	@Override
	public Platform addPlatform(int idx, boolean right, float posX, float posY) {
		// Three sprites cycle by index: idx 4 gives "p2" and type 1.
		String name = "p" + (idx % 3 + 1);
		Sprite sprite = atlas.createSprite(name);
		// When right is true the image is mirrored, and the same flag mirrors the physics shape so
		// the two match.
		sprite.flip(right, false);
		Image img = new Image(sprite);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.StaticBody;

		// 12.5/1000 = 0.0125 converts shape pixels to world units; the platform uses the same
		// category and mask as the ground.
		Body body = xml2body.createBody(name, world, bodyDef, 0, 0, 12.5f / 1000, 12.5f / 1000, right, false,
				(short) 127, -1);

		// Copied into a final local so the anonymous subclass can read it.
		final int type = idx % 3;
		Platform p = new Platform(img, body) {
			// Centres pimg horizontally on the platform origin and sets its top a per-sprite
			// number of pixels above it (29, 21 or 22).
			@Override
			public void init() {
				super.init();
				switch (type) {
				case 0:
					pimg.setPosition(-pimg.getWidth() / 2, -pimg.getHeight() + 29);
					break;
				case 1:
					pimg.setPosition(-pimg.getWidth() / 2, -pimg.getHeight() + 21);
					break;
				case 2:
					pimg.setPosition(-pimg.getWidth() / 2, -pimg.getHeight() + 22);
					break;
				default:
					break;
				}
			}
		};
		p.setPosition(posX, posY);
		// platformGroup lives inside groundGroup, so platforms draw with the ground above roles
		// and effects.
		platformGroup.addActor(p);
		return p;
	}
}
