/*
 * Builds a castle battle map: a flat static Box2D ground body, a stack of scene2d layers,
 * decorative sprites from one atlas, and one platform with its own physics body for each left and
 * right position. The constructor stores the world and paint group and loads the platform shape
 * data; init() must run after that to create all bodies and actors. Each frame, act() shifts the
 * far and middle layers by a scaled copy of the paint group's x offset, so background layers
 * scroll at a different rate from the rest.
 */
package com.drametra.archery.entities.maps;

import com.drametra.archery.managers.AM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.WallUserData;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CastleMap extends BaseMap{

	private Image bg;
	private Group farGroup;
	private Group midGroup;
	private Group nearGroup;
	private Group groundGroup;
	private Group weaponGroup ;
	private Group roleGroup;
	private Group effectGroup;
	private Group ultGroup;
	private Group textGroup;
	
	/**
	 * Read each frame in act() to set the offset of the far and middle layers.
	 */
	private Group paintGroup;
	
	public static final float farScale = 0.75f;
	public static final float midScale = 0.625f;
	public static final float nearScale = 0.5f;
	
	private Body groundBody;
	private World world;
	private Xml2Body xml2body;
	
	/**
	 * Y coordinate of the top edge of the ground tiles.
	 */
	private final float groundLine = 220;
	
	public CastleMap(World world, Group paintGroup, Vector2[] posLeft, Vector2[] posRight) {
		super(posLeft, posRight);
		this.world = world;
		this.paintGroup = paintGroup;
		
		// Only loads shape data here; platform bodies are built from it in init(), which also
		// needs the stored world.
		xml2body = new Xml2Body("data/images/castle_map/box2d_castle_map.xml");
	}
	
	@Override
	public void init() {
		super.init();
		final TextureAtlas atlas = AM.instance().getTexAtls("data/images/castle_map/castle_map.atlas");
		// Most sprites below are drawn at scale 2, so linear filtering smooths the enlarged
		// textures.
		for(Texture tex : atlas.getTextures())
			tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		{
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			
			PolygonShape ps = new PolygonShape();
			// setAsBox takes half extents, so the ground is 2500 by 2.5 world units.
			ps.setAsBox(5000f/4, 1.25f);
			
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.density = 2;
			fixtureDef.friction = 1;
			fixtureDef.restitution = 0.f;
			fixtureDef.shape = ps;
			Filter filter = new Filter();
			filter.categoryBits = 127;
			// Category 127 with mask -1 makes the ground collide with fixtures of every category.
			filter.maskBits = -1;
			
			groundBody = world.createBody(bodyDef);
			Fixture fix = groundBody.createFixture(fixtureDef);
			fix.setFilterData(filter);
			WallUserData wud = new WallUserData();
			groundBody.setUserData(wud);
			groundBody.setTransform(0, 1.5f, 0);

			// The shape is only needed while the fixture is created, so it can be released here.
			ps.dispose();
		}
		
		// scene2d draws children in the order they are added, so this sequence sets the layering:
		// far, mid, near, mark, weapons, roles, effects, ult, text, and finally ground and
		// platforms on top.
		farGroup = new Group();
		addActor(farGroup);
		midGroup = new Group();
		addActor(midGroup);
		nearGroup = new Group();
		addActor(nearGroup);
		
		// mark is not declared in this class; it is sized to 9000 by 5000 and centred on x = 0
		// with its bottom edge at y = -1600.
		mark = new Image(atlas.createSprite("mark"));
		mark.setSize(9000, 5000);
		mark.setPosition(-mark.getWidth()/2, -1600);
		addActor(mark);
		
		weaponGroup = new Group();
		addActor(weaponGroup);
	
		roleGroup = new Group();
		addActor(roleGroup);
		
		effectGroup = new Group();
		addActor(effectGroup);
		
		ultGroup = new Group();
		addActor(ultGroup);
		
		textGroup = new Group();
		addActor(textGroup);
		
		groundGroup = new Group();
		addActor(groundGroup);
		
		// 墙
		for(int i=0; i<10; i++){
			Image wall = new Image(atlas.createSprite("wall"));
			// i runs from 0 to 9, so offsets run from -5 to 4 wall widths times 2; at scale 2 each
			// wall covers exactly one step, giving a seamless row.
			wall.setPosition((i-5)*wall.getWidth()*2, 220);
			wall.setScale(2);
			farGroup.addActor(wall);
		}
		// 洞
		Image hole = new Image(atlas.createSprite("hole"));
		hole.setPosition(-400*2, 220);
		hole.setScale(2);
		farGroup.addActor(hole);
		// 画1
		Sprite tmp = atlas.createSprite("pic1");
		tmp.flip(true, false);
		Image pic1 = new Image(tmp);
		pic1.setPosition(-650*2, 420);
		farGroup.addActor(pic1);
		pic1.setScale(2);
		
		tmp = atlas.createSprite("pic1");
		tmp.flip(true, false);
		pic1 = new Image(tmp);
		pic1.setPosition(650*2, 520);
		pic1.setScale(2);
		farGroup.addActor(pic1);
		// 画2
		Image pic2 = new Image(atlas.createSprite("pic2"));
		pic2.setPosition(200, 720);
		pic2.setScale(2);
		farGroup.addActor(pic2);
		//画3
		Pic3 pic3 = new Pic3(atlas, 0.9f, 0);
		pic3.setPosition(-475*2, 1100);
		farGroup.addActor(pic3);
		pic3 = new Pic3(atlas, 0.5f, 20);
		pic3.setPosition(-250*2, 1020);
		farGroup.addActor(pic3);
		pic3 = new Pic3(atlas, 0.6f, -10);
		pic3.setPosition(510*2, 970);
		farGroup.addActor(pic3);
		
		for(int i=0; i<9; i++){
			// 柱顶
			Image zhuding = new Image(atlas.createSprite("zhu_ding"));
			zhuding.setScale(2);
			// i - 4 gives nine columns from -4 to 4 centred on x = 0, spaced one scaled cap width
			// apart; subtracting half a width centres each cap on its column.
			zhuding.setPosition(-(zhuding.getWidth()*2)/2+(i-4)*(zhuding.getWidth()*2), 840);
			midGroup.addActor(zhuding);
			// 柱
			Image zhu = new Image(atlas.createSprite("zhu"+(i%2==0 ? 2 : 1)));
			zhu.setPosition(-(zhu.getWidth()*2)/2+(i-4)*(zhuding.getWidth()*2), 220);
			zhu.setScale(2);
			midGroup.addActor(zhu);
			// 火
			Huo1 huo1 = new Huo1();
			// No half-width shift is applied, so the Huo1 position is the column centre itself.
			huo1.setPosition((i-4)*(zhuding.getWidth()*2), 880);
			midGroup.addActor(huo1);
		}
		
		// 石头
		Image b4 = new Image(atlas.createSprite("b4"));
		b4.setPosition(-575*2, 220);
		midGroup.addActor(b4);
		// 酒桶
		Image b2 = new Image(atlas.createSprite("b2"));
		b2.setPosition(-600*2, 220);
		midGroup.addActor(b2);
		b2 = new Image(atlas.createSprite("b2"));
		b2.setPosition(-200*2, 220);
		midGroup.addActor(b2);
		// 木桶
		Image b1 = new Image(atlas.createSprite("b1"));
		b1.setPosition(-500*2, 340);
		midGroup.addActor(b1);
		LaZhuZuo lazhuzuo = new LaZhuZuo();
		lazhuzuo.setPosition(b1.getX()+235, b1.getY()+75);
		midGroup.addActor(lazhuzuo);
		// 火把支
		Huo2 huo2 = new Huo2();
		huo2.setPosition(-240*2, 220);
		midGroup.addActor(huo2);
		huo2 = new Huo2();
		huo2.setPosition(590*2, 320);
		midGroup.addActor(huo2);
		// 木箱
		Image b3 = new Image(atlas.createSprite("b3"));
		b3.setPosition(300*2, 220);
		midGroup.addActor(b3);
		LaZhuYou lazhuyou = new LaZhuYou();
		lazhuyou.setPosition(b3.getX()+155*2, b3.getY()+180);
		midGroup.addActor(lazhuyou);
		
		// 骨头
		Image bone1 = new Image(atlas.createSprite("bone1"));
		bone1.setPosition(-75*2, 220);
		midGroup.addActor(bone1);
		bone1 = new Image(atlas.createSprite("bone1"));
		bone1.setPosition(310*2, 220);
		midGroup.addActor(bone1);
		bone1 = new Image(atlas.createSprite("bone1"));
		bone1.setPosition(710*2, 220);
		midGroup.addActor(bone1);
		Image bone2 = new Image(atlas.createSprite("bone2"));
		bone2.setPosition(-590*2, 220);
		midGroup.addActor(bone2);
		bone2 = new Image(atlas.createSprite("bone2"));
		bone2.setPosition(-150*2, 220);
		midGroup.addActor(bone2);
		bone2 = new Image(atlas.createSprite("bone2"));
		bone2.setPosition(340*2, 220);
		midGroup.addActor(bone2);
		
		// 平台
		for(int i=0; i<posLeft.length; i++){
			// Platform sprites cycle p1, p2, p3 by index; for example i = 4 gives p2, and the same
			// name selects the body shape.
			String name = "p"+(i%3+1);
			Image img = new Image(atlas.createSprite(name));
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			Body body = xml2body.createBody(name, world, bodyDef, 0, 0, 0.25f/20, 0.25f/20, false, false, 127, -1);
			// The index is captured into a final local so the anonymous subclass can read it.
			final int type = i;
			Platform p = new Platform(img, body) {
				@Override
				public void init() {
					super.init();
					// Only indices 0 to 2 have a case; platforms with i of 3 or more keep whatever
					// image position super.init() gave them.
					switch(type){
					case 0:
						// Centres the image horizontally and hangs it below the platform origin,
						// raised by a per-sprite amount of 21 to 29 pixels.
						pimg.setPosition(-pimg.getWidth()/2, -pimg.getHeight()+29);
						break;
					case 1:
						pimg.setPosition(-pimg.getWidth()/2, -pimg.getHeight()+21);
						break;
					case 2:
						pimg.setPosition(-pimg.getWidth()/2, -pimg.getHeight()+22);
						break;
					}
				}
			};
			p.setPosition(posLeft[i].x, posLeft[i].y);
			groundGroup.addActor(p);
		}
		for(int i=0; i<posRight.length; i++){
			String name = "p"+(i%3+1);
			// Right-side platforms use horizontally flipped sprites; the matching createBody call
			// differs from the left side only in its first boolean flag.
			tmp = atlas.createSprite(name);
			tmp.flip(true, false);
			Image img = new Image(tmp);
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			Body body = xml2body.createBody(name, world, bodyDef, 0, 0, 0.25f/20, 0.25f/20, true, false, 127, -1);
			final int type = i;
			Platform p = new Platform(img, body) {
				@Override
				public void init() {
					super.init();
					switch(type){
					case 0:
						pimg.setPosition(-pimg.getWidth()/2, -pimg.getHeight()+29);
						break;
					case 1:
						pimg.setPosition(-pimg.getWidth()/2, -pimg.getHeight()+21);
						break;
					case 2:
						pimg.setPosition(-pimg.getWidth()/2, -pimg.getHeight()+22);
						break;
					}
				}
			};
			p.setPosition(posRight[i].x, posRight[i].y);
			groundGroup.addActor(p);
		}
		// 地板
		for(int i=0; i<10; i++){
			Image ground = new Image(atlas.createSprite("ground"));
			groundGroup.addActor(ground);
			// Ten unscaled tiles run from -5 to 4 tile widths, with their top edge on groundLine.
			ground.setPosition((i-5)*ground.getWidth(), groundLine-ground.getHeight());
		}
		Image ground3 = new Image(atlas.createSprite("deep_ground"));
		ground3.setSize(8000, 1000);
		// An 8000 by 1000 fill centred on x = 0 whose top edge sits at y = 30.
		ground3.setPosition(-ground3.getWidth()/2, 30-ground3.getHeight());
		groundGroup.addActor(ground3);
		
		hideUlt();
	}
	
	/**
	 * These getters expose layers that other code fills; what is added to each determines whether
	 * it draws under or over the ground layer.
	 */
	public Group getWeaponGroup() {
		return weaponGroup;
	}

	public Group getRoleGroup() {
		return roleGroup;
	}
	
	public Group getEffectGroup() {
		return effectGroup;
	}
	
	public Group getUltGroup() {
		return ultGroup;
	}
	
	public Group getTextGroup() {
		return textGroup;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Offset is -(paintX - 400) * scale; for example paintX = 1400 gives -750 for the far
		// layer and -625 for the middle layer, and paintX = 400 leaves both at 0.
		farGroup.setPosition(-(paintGroup.getX()-400)*farScale, 0);
		midGroup.setPosition(-(paintGroup.getX()-400)*midScale, 0);
	}

}
