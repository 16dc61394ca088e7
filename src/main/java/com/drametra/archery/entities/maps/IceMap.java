/*
 * Builds an icy battle map as a scene2d actor tree with Box2D static bodies. init loads the atlas,
 * creates a wide ground body, and stacks the background art, combat and ground groups. It then
 * places one platform with its own body at each left and right position. The constructor only
 * stores the world and scroll group and loads the body outline file, so init must run before act
 * or any group getter, which otherwise see null groups. Each frame, act shifts the far and mid
 * layers against the scroll group's x to give parallax.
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

public class IceMap extends BaseMap {
	/**
	 * Pixel height of the ground surface: scenery sits on it and ground tiles hang below it. It
	 * equals the top of the ground body, 2.75 m at 0.0125 m per pixel.
	 */
	private final float groundLine = 220;

	/**
	 * Fraction of the scroll group's x by which act moves a layer the opposite way.
	 */
	public static final float farScale  = 0.75f;
	public static final float midScale  = 0.625f;
	public static final float nearScale = 0.5f ;
	
	private World world ;
	private Group paintGroup ;
	private Xml2Body xml2body ;
	private Group farGroup    ;
	private Group midGroup    ;
	private Group nearGroup   ;
	private Group groundGroup ;
	private Group weaponGroup ;
	private Group roleGroup   ;
	private Group effectGroup ;
	private Group ultGroup    ;
	private Group textGroup   ;
	private Image bg          ;
	private Body  groundBody  ;
	
	public IceMap(World world, Group paintGroup, Vector2[] posLeft, Vector2[] posRight) {
		super(posLeft, posRight);
		this.world = world        ;
		this.paintGroup = paintGroup ;
		xml2body = new Xml2Body("data/images/ice_map/box2d_ice_map.xml");
	}
	
	@Override
	public void init() {
		super.init();
		
		// Linear filtering on every atlas page smooths the many sprites drawn at 1.8x to 2.5x
		// scale.
		TextureAtlas atlas = AM.instance().getTexAtls("data/images/ice_map/ice_map.atlas");
		for (Texture tex:atlas.getTextures()){
			tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		
		// 地面
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.type = BodyDef.BodyType.StaticBody;
		PolygonShape ps = new PolygonShape();
		// setAsBox takes half extents, so the ground box is 2500 m wide and 2.5 m tall.
		ps.setAsBox(5000*0.25f, 5*0.25f);
		FixtureDef groundFixtureDef = new FixtureDef();
		groundFixtureDef.density     = 2;
		groundFixtureDef.friction    = 1;
		groundFixtureDef.restitution = 0;
		groundFixtureDef.shape       = ps;
		Filter groundFilter = new Filter();
		// A mask of -1 lets the ground collide with every category; platforms get the same 127 and
		// -1 below.
		groundFilter.categoryBits = 0x007f;
		groundFilter.maskBits     = -1;
		groundBody = world.createBody(groundBodyDef);
		Fixture fix = groundBody.createFixture(groundFixtureDef);
		fix.setFilterData(groundFilter);
		WallUserData wud = new WallUserData();
		groundBody.setUserData(wud);
		// A centre at 1.5 m puts the top face at 1.5 + 1.25 = 2.75 m, which is 220 px, the
		// groundLine value.
		groundBody.setTransform(0, 1.5f, 0);
		
		// The fixture keeps its own copy of the shape, so the native shape can be freed now.
		ps.dispose();
		
		// 背景图
		bg = new Image(atlas.createSprite("sky"));
		bg.setSize(8000, 4200);
		bg.setPosition(-4000, -800);
		// Children draw in the order added, so the sky is furthest back and groundGroup, added
		// last, covers everything before it, roles and text included.
		addActor(bg);
		
		// 远景
		farGroup = new Group();
		addActor(farGroup);
		
		// 90 passes add 180 stars over x -2000 to 2000 and y 800 to 1800, scrolling with the far
		// layer.
		for (int i=0; i<90; i++) {
			Image star1 = new Image(atlas.createSprite("star1"));
			star1.setPosition((float)(Math.random()*4000 - 2000), (float)(Math.random()*1000 + 800));
			farGroup.addActor(star1);
			Image star2 = new Image(atlas.createSprite("star2"));
			star2.setPosition((float)(Math.random()*4000 - 2000), (float)(Math.random()*1000 + 800));
			farGroup.addActor(star2);
		}
		
		// 中景
		midGroup = new Group();
		addActor(midGroup);
		
		// 近景
		nearGroup = new Group();
		addActor(nearGroup);
		
		// mark is a 9000 by 5000 overlay centred on x 0, drawn above the scenery but under weapons
		// and roles.
		mark = new Image(atlas.createSprite("mark"));
		mark.setSize(9000, 5000);
		mark.setPosition(-4500, -1600);
		addActor(mark);
		
		// 武器
		weaponGroup = new Group();
		addActor(weaponGroup);
		
		// 角色
		roleGroup = new Group();
		addActor(roleGroup);
		
		// 技能特效
		effectGroup = new Group();
		addActor(effectGroup);
		
		// 绝招
		ultGroup = new Group();
		addActor(ultGroup);
		
		textGroup = new Group();
		addActor(textGroup);
		
		// 地面群
		groundGroup = new Group();
		addActor(groundGroup);
		
		// Hills and trees join farGroup after the stars, so they draw in front of them.
		Image hill1 = new Image(atlas.createSprite("hill"));
		hill1.setPosition(-1500, groundLine);
		hill1.setScale(2);
		farGroup.addActor(hill1);
		
		Image hill2 = new Image(atlas.createSprite("hill"));
		hill2.setPosition(900, groundLine);
		hill2.setScale(2);
		farGroup.addActor(hill2);
		
		Image tree2 = new Image(atlas.createSprite("tree"));
		tree2.setPosition(-1300, groundLine);
		tree2.setScale(2.2f);
		farGroup.addActor(tree2);
		
		Image tree1 = new Image(atlas.createSprite("tree"));
		tree1.setPosition(-1500, groundLine);
		tree1.setScale(2);
		farGroup.addActor(tree1);
		
		Image tree3 = new Image(atlas.createSprite("tree"));
		tree3.setPosition(-1100, groundLine);
		tree3.setScale(2);
		farGroup.addActor(tree3);
		
		Image tree4 = new Image(atlas.createSprite("tree"));
		tree4.setPosition(-800, groundLine);
		tree4.setScale(2);
		farGroup.addActor(tree4);
		
		Image tree8 = new Image(atlas.createSprite("tree"));
		tree8.setPosition(1400, groundLine);
		tree8.setScale(1.8f);
		farGroup.addActor(tree8);
		
		Image tree5 = new Image(atlas.createSprite("tree"));
		tree5.setPosition(1100, groundLine);
		tree5.setScale(2.5f);
		farGroup.addActor(tree5);
		
		Image tree6 = new Image(atlas.createSprite("tree"));
		tree6.setPosition(820, groundLine);
		tree6.setScale(1.8f);
		farGroup.addActor(tree6);

		Image tree7 = new Image(atlas.createSprite("tree"));
		tree7.setPosition(1000, groundLine);
		tree7.setScale(1.8f);
		farGroup.addActor(tree7);
		
		Image tree9 = new Image(atlas.createSprite("tree"));
		tree9.setPosition(400, groundLine);
		tree9.setScale(2f);
		farGroup.addActor(tree9);
		
		Image mid_ground = new Image(atlas.createSprite("mid_ground"));
		mid_ground.setSize(9000, 70);
		mid_ground.setPosition(-4500, groundLine);
		midGroup.addActor(mid_ground);
		
		Image ice_room = new Image(atlas.createSprite("ice_room"));
		ice_room.setPosition(-750, groundLine);
		ice_room.setScale(2);
		midGroup.addActor(ice_room);
		
		Image ice_boat = new Image(atlas.createSprite("ice_boat"));
		ice_boat.setPosition(-200, groundLine);
		ice_boat.setScale(2);
		midGroup.addActor(ice_boat);

		Image ice_mountain = new Image(atlas.createSprite("ice_mountain"));
		ice_mountain.setPosition(-1300, groundLine);
		ice_mountain.setScale(2);
		midGroup.addActor(ice_mountain);
		
		Image bone = new Image(atlas.createSprite("bone"));
		bone.setPosition(500, groundLine);
		bone.setScale(2);
		midGroup.addActor(bone);
		
		// Four pieces each of ice1 and ice2 are randomly mirrored and placed at x -1500 to 1500;
		// ice2 sits 3 px lower.
		for (int i=0; i<4; i++) {
			
			Sprite tmp = atlas.createSprite("ice1");
			tmp.flip(Math.random() > 0.5, false);
			
			Image ice11 = new Image(tmp);
			ice11.setPosition((float)(Math.random()*3000 - 1500), groundLine);
			nearGroup.addActor(ice11);
		}
		
		for (int i=0; i<4; i++) {
			
			Sprite tmp = atlas.createSprite("ice2");
			tmp.flip(Math.random() > 0.5, false);
			
			Image ice21 = new Image(tmp);
			ice21.setPosition((float)(Math.random()*3000 - 1500), groundLine-3);	
			nearGroup.addActor(ice21);
		}
		
		for (int i=0; i<posLeft.length; i++) {
			
			// Names cycle p1, p2, p3: i = 0 and i = 3 both give p1.
			String name = "p" + (i%3+1);
			Image img = new Image(atlas.createSprite(name));
			
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			// 0.0125 matches the pixel-to-meter factor Platform.setPosition uses, and 127 and -1
			// match the ground filter.
			Body body = xml2body.createBody(name, world, bodyDef, 0f, 0f, 0.0125f, 0.0125f
					, false, false, 127, -1);
			
			Platform p = new Platform(img, body);
			p.setPosition(posLeft[i].x, posLeft[i].y);
			groundGroup.addActor(p);
		}
		
		for (int i=0; i<posRight.length; i++) {
			
			String name = "p" + (i%3+1);
			Sprite tmp = atlas.createSprite(name);
			
			// Right platforms are mirrored, and the body call below passes true where the left
			// loop passes false.
			tmp.flip(true, false);
			Image img = new Image(tmp);
			
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyDef.BodyType.StaticBody;
			Body body = xml2body.createBody(name, world, bodyDef, 0f, 0f, 0.0125f, 0.0125f
					, true, false, 127, -1);
			
			Platform p = new Platform(img, body);
			p.setPosition(posRight[i].x, posRight[i].y);	
			groundGroup.addActor(p);
		}
		
		// 20 tiles at (i - 10) * width span -10 to +9 tile widths below groundLine; a width of 200
		// covers -2000 to 2000.
		for (int i=0; i<20; i++) {
			
			Image ground1 = new Image(atlas.createSprite("ground"));
			groundGroup.addActor(ground1);
			ground1.setPosition((i-10)*ground1.getWidth(), groundLine-ground1.getHeight());	
		}
		
		// Eight more tiles at -4 to +3 widths are drawn again over the middle of that span.
		for (int i=0; i<8; i++) {
			
			Image ground1 = new Image(atlas.createSprite("ground"));
			groundGroup.addActor(ground1);
			ground1.setPosition((i-4)*ground1.getWidth(), groundLine-ground1.getHeight());	
		}
		
		Image ground3 = new Image(atlas.createSprite("deep_ground"));
		ground3.setSize(8000, 1000);
		
		// Centred on x 0 with its top edge at y 30, it spans y -970 to 30.
		ground3.setPosition(-ground3.getWidth()/2, 30-ground3.getHeight());
		
		groundGroup.addActor(ground3);
		
		hideUlt();
	}
	
	@Override
	public Group getWeaponGroup() {
		return weaponGroup ;
	}
	
	@Override
	public Group getRoleGroup() {
		return roleGroup ;
	}

	@Override
	public Group getEffectGroup() {
		return effectGroup ;
	}

	@Override
	public Group getUltGroup() {
		return ultGroup;
	}

	@Override
	public Group getTextGroup() {
		return textGroup ;
	}
	
	@Override
	public void act(float delta) {
		// With paintGroup at x -400, farGroup moves to 300 and midGroup to 250, so the far layer
		// is pushed back furthest.
		super.act(delta);

		farGroup.setPosition(-paintGroup.getX() * farScale, 0);
		midGroup.setPosition(-paintGroup.getX() * midScale, 0);
	}

	public class Platfrom extends Image {
		private Body body ;
		private float   dx = 0;
		
		public Platfrom(Sprite tex, Body body, float dx) {
			super(tex);
			this.body = body ;
			this.dx   = dx   ;
			WallUserData wud = new WallUserData();
			this.body.setUserData(wud);
		}
		
		@Override
		public void setPosition(float x, float y) {
			super.setPosition(x, y);
			// pixels to Box2D meters
			body.setTransform((dx+x)*0.0125f, 0.0125f*y, 0);
		}
	}
}
