/*
 * Builds a layered desert battle scene in a scene2d group and in a Box2D world. The constructor
 * only stores its inputs; init must then run once to create a static ground body, the stack of
 * child groups, the scenery images, and one platform for each entry of posLeft and posRight, each
 * platform pairing an image with a static body. Until init runs, every group getter returns null.
 * Children draw in the order they are added, so the order of the addActor calls in init sets the
 * layering. Each frame, act shifts the far and mid layers by a fraction of paintGroup's x to give
 * parallax, while an endless action drifts the clouds.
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
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Iterator;

public class DustMap extends BaseMap{

    /**
     * Fractions of paintGroup's x that act uses to shift farGroup and midGroup against it. A
     * smaller fraction makes a layer follow the camera more closely, so it looks further away.
     */
    public static final float farScale = 0.75f;
    public static final float midScale = 0.625f;
    public static final float nearScale = 0.5f;

    /**
     * Receives the ground body and every platform body that init creates.
     */
    private World world;
    /**
     * Its x is read on every act call to place the parallax layers.
     */
    private Group paintGroup;
    /**
     * The y, in actor units, where most scenery images sit their bottom edge and where the sand
     * tiles have their top edge.
     */
    private final float groundLine = 220;

    private Image bg;
    private Body groundBody;
    /**
     * Built from the XML path in the constructor. In init it creates each platform body from the
     * shape named p1, p2 or p3.
     */
    private Xml2Body xml2body;

    /**
     * 远景
     */
    private Group farGroup;

    /**
     * 中景
     */
    private Group midGroup;

    /**
     * 近景
     */
    private Group nearGroup;

    /**
     * These are handed out through the getters and stay null until init has run. Their place in
     * init's addActor order decides what they draw over.
     */
    private Group weaponGroup;
    private Group roleGroup;
    private Group effectGroup;
    private Group ultGroup;
    private Group textGroup;

    /**
     * 左右都加上盒子
     */
    private Group groundGroup;

    /**
     * Nothing is built here. The lengths of posLeft and posRight, passed on to the base class,
     * later decide how many platforms init makes on each side.
     */
    public DustMap(World world, Group paintGroup, Vector2[] posLeft, Vector2[] posRight) {
        super(posLeft, posRight);
        this.world = world;
        this.paintGroup = paintGroup;

        xml2body = new Xml2Body("data/images/dust_map/box2d_dust.xml");

    }

    @Override
    public Vector2[] getPosLeft() {
        return posLeft;
    }

    @Override
    public Vector2[] getPosRight() {
        return posRight;
    }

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
    public Group getUltGroup() {
        return ultGroup;
    }

    @Override
    public Group getTextGroup() {
        return textGroup;
    }

    /**
     * There is no guard against a second call. Calling it again would add a second ground body and
     * a second copy of every actor.
     */
    @Override
    public void init() {
        super.init();
        TextureAtlas atlas = AM.instance().getTexAtls("data/images/dust_map/dust_map.atlas");
        // Linear filtering on every atlas page smooths the many images drawn at scale 2 or
        // stretched with setSize.
        Iterator<Texture> iterator = atlas.getTextures().iterator();
        while (iterator.hasNext()) {
            Texture tex = iterator.next();
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        // 造个地面
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        PolygonShape groundShape = new PolygonShape();
        // setAsBox takes half extents, so this makes a box 2500 wide and 2.5 tall in body units.
        groundShape.setAsBox(1250, 1.25f);
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.density = 2.0f;
        groundFixtureDef.friction = 1.0f;
        groundFixtureDef.restitution = 0.0f;
        groundFixtureDef.shape = groundShape;

        // A maskBits of -1 has every bit set, so the ground can collide with any category. The
        // platform bodies below are created with the same 127 and -1 filter values.
        Filter groundFilter = new Filter();
        groundFilter.categoryBits = 127;
        groundFilter.maskBits = -1;

        groundBody = world.createBody(groundBodyDef);
        Fixture groundFixture = groundBody.createFixture(groundFixtureDef);
        groundFixture.setFilterData(groundFilter);
        WallUserData wallData = new WallUserData();
        groundBody.setUserData(wallData);

        // Centres the ground box at (0, 1.5), so its top edge is at y = 2.75.
        groundBody.setTransform(0, 1.5f, 0);

        // The fixture keeps its own copy of the shape, so the native shape can be freed once the
        // fixture exists.
        groundShape.dispose();


        // The sky is added first, so it sits beneath every other layer. At 8000 by 4200 from
        // (-4000, -800), it reaches from -4000 to 4000 across and from -800 to 3400 up.
        bg = new Image(atlas.createSprite("sky"));
        bg.setSize(8000, 4200);
        bg.setPosition(-4000, -800);
        addActor(bg);

        // The three scenery layers come next, from far to near. Only far and mid are shifted in
        // act.
        farGroup = new Group();
        addActor(farGroup);

        midGroup = new Group();
        addActor(midGroup);

        nearGroup = new Group();
        addActor(nearGroup);

        // 刀光遮罩
        mark = new Image(atlas.createSprite("mark"));
        mark.setSize(9000, 5000);
        mark.setPosition(-4500, -1600);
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

        // groundGroup is added last of all, so platforms and sand draw over roles, effects and
        // text.
        groundGroup = new Group();
        addActor(groundGroup);

        // 日
        Image sun = new Image(atlas.createSprite("sun"));
        sun.setPosition(-100, 820);
        farGroup.addActor(sun);

        // 云1
        Image far_cloud1 = new Image(atlas.createSprite("cloud1"));
        far_cloud1.setScale(2);
        far_cloud1.setPosition(-1000, 820);
        farGroup.addActor(far_cloud1);

        Image far_cloud12 = new Image(atlas.createSprite("cloud1"));
        far_cloud12.setScale(2);
        far_cloud12.setPosition(2000, 1220);
        farGroup.addActor(far_cloud12);

        // 云2
        Image far_cloud2 = new Image(atlas.createSprite("cloud2"));
        far_cloud2.setScale(2);
        far_cloud2.setPosition(800, 720);
        farGroup.addActor(far_cloud2);

        Image far_cloud22 = new Image(atlas.createSprite("cloud2"));
        far_cloud22.setScale(2);
        far_cloud22.setPosition(2800, 1720);
        farGroup.addActor(far_cloud22);

        // 云3
        Image far_cloud3 = new Image(atlas.createSprite("cloud3"));
        far_cloud3.setScale(2);
        far_cloud3.setPosition(-300, 1120);
        farGroup.addActor(far_cloud3);

        // 云  运动
        far_cloud1.addAction(new Action() {
            float speed1 = 10;

            @Override
            public boolean act(float delta) {
                far_cloud1.moveBy(speed1 * delta, 0);
                far_cloud12.moveBy(speed1 * delta, 0);
                far_cloud2.moveBy(speed1 * delta, 0);
                far_cloud3.moveBy(speed1 * delta, 0);
                // A cloud whose x passes 2000 jumps back to -2500. far_cloud12 starts at exactly
                // 2000, so its first step takes it past 2000 and it wraps on the very first frame.
                if(far_cloud1.getX() > 2000) {
                    far_cloud1.setX(-2500);
                }
                if(far_cloud12.getX() > 2000) {
                    far_cloud12.setX(-2500);
                }
                if(far_cloud2.getX() > 2000) {
                    far_cloud2.setX(-2500);
                }
                if(far_cloud3.getX() > 2000) {
                    far_cloud3.setX(-2500);
                }
                // Returning false means the action never finishes, so the stage keeps it on
                // far_cloud1 for as long as that actor lives.
                return false;
            }
        });

        // 山1
        Sprite sprite = atlas.createSprite("mountain1");
        // flip(true, false) mirrors the sprite horizontally. Because createSprite returns a new
        // Sprite each call, other images from "mountain1" are not affected.
        sprite.flip(true, false);
        Image mountain1 = new Image(sprite);
        mountain1.setScale(2);
        mountain1.setPosition(-1200, groundLine);
        farGroup.addActor(mountain1);

        // 山2
        sprite = atlas.createSprite("mountain1");
        sprite.flip(true, false);
        Image mountain2 = new Image(sprite);
        mountain2.setScale(1.8f);
        mountain2.setPosition(600, groundLine);
        farGroup.addActor(mountain2);

        // 金楼群
        Image gold_towers1 = new Image(atlas.createSprite("gold_tower2"));
        gold_towers1.setScale(2);
        gold_towers1.setPosition(-300, groundLine);
        farGroup.addActor(gold_towers1);
        Image gold_towers2 = new Image(atlas.createSprite("gold_tower2"));
        gold_towers2.setScale(2);
        gold_towers2.setPosition(-1500, groundLine);
        farGroup.addActor(gold_towers2);

        // 骨架
        Image bone = new Image(atlas.createSprite("bone"));
        bone.setScale(2);
        bone.setPosition(-1100, groundLine);
        farGroup.addActor(bone);

        // 金楼
        Image gold_tower1 = new Image(atlas.createSprite("gold_tower1"));
        gold_tower1.setScale(2);
        gold_tower1.setPosition(300, groundLine);
        farGroup.addActor(gold_tower1);

        // 狮身人面
        Image sphinx = new Image(atlas.createSprite("sphinx"));
        sphinx.setScale(2);
        // The sphinx sits 200 to the right of the gold tower, at x = 500.
        sphinx.setPosition(gold_tower1.getX() + 200, groundLine);
        farGroup.addActor(sphinx);

        // 地2
        Image ground2 = new Image(atlas.createSprite("ground2"));
        ground2.setSize(8000, 30);
        ground2.setPosition(-4000, groundLine);
        // Unlike the sand tiles, this strip is in midGroup, so it moves with the mid parallax
        // layer.
        midGroup.addActor(ground2);

        // 山群
        Image hill11 = new Image(atlas.createSprite("hill1"));
        // The hill rows sit 10, 20 and 30 above groundLine, so each later row is drawn higher and
        // on top of the earlier ones.
        hill11.setPosition(-800, groundLine + 10);
        midGroup.addActor(hill11);
        Image hill12 = new Image(atlas.createSprite("hill1"));
        hill12.setPosition(100, groundLine + 10);
        midGroup.addActor(hill12);
        Image hill13 = new Image(atlas.createSprite("hill1"));
        hill13.setPosition(1000, groundLine + 10);
        midGroup.addActor(hill13);
        Image hill21 = new Image(atlas.createSprite("hill2"));
        hill21.setPosition(-400, groundLine + 20);
        midGroup.addActor(hill21);
        Image hill22 = new Image(atlas.createSprite("hill2"));
        hill22.setPosition(100, groundLine + 20);
        midGroup.addActor(hill22);
        Image hill23 = new Image(atlas.createSprite("hill2"));
        hill23.setPosition(900, groundLine + 20);
        midGroup.addActor(hill23);
        Image hill31 = new Image(atlas.createSprite("hill3"));
        hill31.setPosition(-540 + 600, groundLine + 30);
        midGroup.addActor(hill31);
        Image hill32 = new Image(atlas.createSprite("hill3"));
        hill32.setPosition(1260, groundLine + 30);
        midGroup.addActor(hill32);
        Image hill33 = new Image(atlas.createSprite("hill3"));
        hill33.setPosition(-960, groundLine + 30);
        midGroup.addActor(hill33);

        Image hill34 = new Image(atlas.createSprite("hill3"));
        hill34.setPosition(-960 + 500, groundLine + 30);
        midGroup.addActor(hill34);
        Image hill35 = new Image(atlas.createSprite("hill3"));
        hill35.setPosition(-960 + 500 - 1000, groundLine + 30);
        midGroup.addActor(hill35);

         // 石头群
        Image stone31 = new Image(atlas.createSprite("stone3"));
        stone31.setPosition(-400 - 1000, groundLine + 30);
        midGroup.addActor(stone31);
        Image stone21 = new Image(atlas.createSprite("stone2"));
        stone21.setPosition(200, groundLine + 30);
        midGroup.addActor(stone21);
        Image stone11 = new Image(atlas.createSprite("stone1"));
        stone11.setPosition(800, groundLine + 30);
        midGroup.addActor(stone11);

        // 山群2
        Image mountain21 = new Image(atlas.createSprite("mountain2"));
        mountain21.setPosition(-1300, groundLine + 20);
        midGroup.addActor(mountain21);
        Image mountain22 = new Image(atlas.createSprite("mountain2"));
        mountain22.setScale(0.8f);
        mountain22.setPosition(-500, groundLine + 20);
        midGroup.addActor(mountain22);
        Image mountain23 = new Image(atlas.createSprite("mountain2"));
        mountain23.setScale(0.9f);
        mountain23.setPosition(900, groundLine + 20);
        midGroup.addActor(mountain23);

        // 许愿灯
        Image magic_lamp = new Image(atlas.createSprite("magic_lamp"));
        magic_lamp.setPosition(-1040, 405);
        midGroup.addActor(magic_lamp);

        // 树
        Image tree1 = new Image(atlas.createSprite("tree"));
        tree1.setPosition(-1300, groundLine + 5);
        midGroup.addActor(tree1);
        Image tree2 = new Image(atlas.createSprite("tree"));
        tree2.setPosition(-100, groundLine + 5);
        midGroup.addActor(tree2);

        sprite = atlas.createSprite("tree");
        sprite.flip(true, false);
        Image tree3 = new Image(sprite);
        tree3.setPosition(1200, groundLine + 5);
        midGroup.addActor(tree3);
        Image tree4 = new Image(atlas.createSprite("tree"));
        tree4.setPosition(1600, groundLine + 5);
        midGroup.addActor(tree4);

        // 标志志牌
        Image guideboard = new Image(atlas.createSprite("guideboard"));
        guideboard.setPosition(1000, groundLine);
        midGroup.addActor(guideboard);

        // 坛群1
        Image jar11 = new Image(atlas.createSprite("jar1"));
        jar11.setPosition(-1300, groundLine);
        nearGroup.addActor(jar11);
        Image jar12 = new Image(atlas.createSprite("jar1"));
        jar12.setPosition(-1200, groundLine);
        nearGroup.addActor(jar12);
        Image jar13 = new Image(atlas.createSprite("jar1"));
        jar13.setPosition(1040, groundLine);
        nearGroup.addActor(jar13);

        // 坛群2
        Image jar21 = new Image(atlas.createSprite("jar2"));
        jar21.setPosition(-1480, groundLine);
        nearGroup.addActor(jar21);
        Image jar22 = new Image(atlas.createSprite("jar2"));
        jar22.setPosition(-500, groundLine);
        nearGroup.addActor(jar22);
        Image jar23 = new Image(atlas.createSprite("jar2"));
        jar23.setPosition(1130, groundLine);
        nearGroup.addActor(jar23);

        // 纸草群
        Image grass11 = new Image(atlas.createSprite("grass2"));
        grass11.setPosition(-1000, groundLine);
        nearGroup.addActor(grass11);
        Image grass12 = new Image(atlas.createSprite("grass2"));
        grass12.setPosition(300, groundLine);
        nearGroup.addActor(grass12);
        Image grass13 = new Image(atlas.createSprite("grass2"));
        grass13.setPosition(650, groundLine);
        nearGroup.addActor(grass13);
        Image grass14 = new Image(atlas.createSprite("grass2"));
        grass14.setPosition(1400, groundLine);
        nearGroup.addActor(grass14);

        // 仙人掌
        Image cactus = new Image(atlas.createSprite("cactus"));
        cactus.setPosition(600, groundLine);
        nearGroup.addActor(cactus);


        // Makes one platform for each left position. Index i picks both the sprite and the body
        // shape by the same name.
        for(int i = 0; i < posLeft.length; i++) {
            // The names cycle through three entries: i = 0, 1, 2, 3 gives p1, p2, p3, p1.
            String name = "p" + (i % 3 + 1);
            Image img = new Image(atlas.createSprite(name));
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            // 0.0125 is the same factor StoneTable.setPosition uses to turn actor coordinates into
            // body coordinates.
            Body body =  xml2body.createBody(name,
                    world,
                    bodyDef,
                    0,
                    0,
                    0.0125f,
                    0.0125f,
                    false,
                    false, 127, -1);

            Platform p = new Platform(img, body);
            // The image, body and position are all handed to Platform. How the body follows that
            // position is up to that class.
            p.setPosition(posLeft[i].x, posLeft[i].y);
            groundGroup.addActor(p);
        }

        for(int i = 0; i < posRight.length; i++) {
            // The right side works like the left, but mirrors the sprite and passes true in the
            // place where the left loop passes false.
            String name = "p" + (i % 3 + 1);
            sprite = atlas.createSprite(name);
            sprite.flip(true, false);
            Image img = new Image(sprite);
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            Body body =  xml2body.createBody(name,
                    world,
                    bodyDef,
                    0,
                    0,
                    0.0125f,
                    0.0125f,
                    true,
                    false, 127, -1);

            Platform p = new Platform(img, body);
            p.setPosition(posRight[i].x, posRight[i].y);
            groundGroup.addActor(p);
        }

        // 沙地片
        for(int i = 0; i < 20; i++) {
            Image ground1 = new Image(atlas.createSprite("ground"));
            groundGroup.addActor(ground1);
            // Each tile's width is read after the image is created. For a tile of width w, i = 0
            // gives x = -10w and i = 19 gives x = 9w. Subtracting the height puts each tile's top
            // edge on groundLine.
            ground1.setPosition((i - 10) * ground1.getWidth(), groundLine - ground1.getHeight());
        }
        // 地3
        Image ground3 = new Image(atlas.createSprite("ground3"));
        ground3.setSize(8000, 1000);
        // Centres the 8000-wide fill across x = 0 and puts its top edge at y = -20, beneath the
        // sand tiles.
        ground3.setPosition(-ground3.getWidth() / 2, -20 - ground3.getHeight());
        groundGroup.addActor(ground3);

        // Runs last, once ultGroup and the rest of the scene exist.
        hideUlt();
    }

    @Override
    public void unload() {
        super.unload();
    }

    /**
     * The base act runs first, so actions such as the cloud drift step before the layers are
     * placed. For example, with paintGroup at x = -400, farGroup moves to 300 and midGroup to 250.
     * On screen, far then moves 100 and mid 150 for the camera's 400, while near follows in full.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        farGroup.setPosition(-paintGroup.getX() * farScale, 0);
        midGroup.setPosition(-paintGroup.getX() * midScale, 0);
    }

    /**
     * An image paired with a Box2D body, with user data set the same way as on the ground body.
     */
    public class StoneTable extends Image {

        private Body body;

        public StoneTable(Sprite tex, Body body){
            super(tex);
            this.body = body;
            WallUserData wallData = new WallUserData();
            this.body.setUserData(wallData);
        }

        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            // Actor coordinates are multiplied by 0.0125 for the body, so (800, 400) places the
            // body at (10, 5) with no rotation.
            body.setTransform(x * 0.0125f, y * 0.0125f, 0);
        }
    }
}
