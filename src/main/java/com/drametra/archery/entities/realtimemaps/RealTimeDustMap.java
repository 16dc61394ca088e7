/*
 * Builds a desert battle scene as stacked scene2d layers over a Box2D world. init creates one
 * static ground body, then fills the sky, far, mid, near and ground layers with sprites from one
 * texture atlas, and leaves empty weapon, role and effect groups that callers reach through the
 * getters. Each frame, act shifts the far and mid layers against the x of paintGroup for parallax,
 * while a looping action drifts the clouds sideways. The constructor only stores the world and
 * paintGroup and prepares an Xml2Body loader, so init must run before act, and the getters return
 * null until then.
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
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RealTimeDustMap extends RealTimeBaseMap {
    /**
     * Parallax factors that act multiplies by the negated x of paintGroup to place the far and mid
     * layers.
     */
    public static final float farScale = 0.75f;
    public static final float midScale = 0.625f;
    public static final float nearScale = 0.5f;
    private Image bg;

    private Group farGroup;
    private Group midGroup;
    private Group nearGroup;
    private Group groundGroup;
    /**
     * Screen y of the top of the ground strip, and init lays each ground tile so its upper edge
     * sits on it. At 80 px per world unit, 220 equals the top of the physics ground (1.5 + 1.25 =
     * 2.75 units).
     */
    private final float groundLine = 220f;

    private Group paintGroup;
    private Group weaponGroup;
    private Group roleGroup;
    private Group effectGroup;
    private Body groundBody;


    /**
     * Builds no actors or bodies, because the layers and the ground body exist only after init.
     */
    public RealTimeDustMap(World world, Group paintGroup) {
        this.world = world;
        this.paintGroup = paintGroup;
        xml2body = new Xml2Body("data/images/dust_map/box2d_dust.xml");
    }

    /**
     * Returns null until init has created the group, and the same holds for the role and effect
     * getters.
     */
    public Group getWeaponGroup() {
        return weaponGroup;
    }

    public Group getRoleGroup(){
        return roleGroup;
    }

    public Group getEffectGroup() {
        return effectGroup;
    }

    @Override
    public void init() {
        super.init();
        // Linear filtering for both minification and magnification smooths the many sprites drawn
        // at scale 2 or stretched with setSize.
        atlas = AM.instance().getTexAtls("data/images/dust_map/dust_map.atlas");
        for (Texture tex : atlas.getTextures()) {
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape ps = new PolygonShape();
        // setAsBox takes half extents, so the ground is 2500 by 2.5 world units, centred on the
        // body.
        ps.setAsBox(1250, 1.25f);
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.density = 2f;
        groundFixtureDef.friction = 1f;
        groundFixtureDef.restitution = 0f;
        groundFixtureDef.shape = ps;

        Filter groundFilter = new Filter();
        // Category 127 sets the low seven bits, and a mask of -1 has every bit set, so the ground
        // accepts fixtures of any category whose own mask includes one of those seven bits.
        groundFilter.categoryBits = 127;
        groundFilter.maskBits = -1;

        groundBody = world.createBody(groundBodyDef);
        Fixture fix = groundBody.createFixture(groundFixtureDef);
        fix.setFilterData(groundFilter);
        WallUserData wud = new WallUserData();
        groundBody.setUserData(wud);
        // With the 1.25 half height, a centre at y 1.5 puts the top surface at 2.75 units and the
        // bottom at 0.25.
        groundBody.setTransform(0, 1.5f, 0);
        // The fixture keeps its own copy of the shape once createFixture returns, so the native
        // shape can be freed here but not before that call.
        ps.dispose();

        bg = new Image(atlas.createSprite("sky"));
        // Stretched from (-4000, -800), the sky spans x -4000 to 4000 and y -800 to 3400 behind
        // every other layer.
        bg.setSize(8000,4200);
        bg.setPosition(-4000,-800);
        addActor(bg);

        // Groups draw in the order they are added, which sets the stacking: far, mid and near
        // scenery, then weapons, roles and effects, and last the ground strip over all of them.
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

        // Positions here are local to farGroup, which act moves every frame, so these props follow
        // the 0.75 parallax instead of staying fixed.
        Image sun = new Image(atlas.createSprite("sun"));
        sun.setPosition(-100, 820);
        farGroup.addActor(sun);
        Image far_cloud1 = new Image(atlas.createSprite("cloud1"));
        far_cloud1.setScale(2f);
        far_cloud1.setPosition(-1000, 820);
        farGroup.addActor(far_cloud1);
        Image far_cloud12 = new Image(atlas.createSprite("cloud1"));
        far_cloud12.setScale(2f);
        far_cloud12.setPosition(2000, 1220);
        farGroup.addActor(far_cloud12);
        Image far_cloud2 = new Image(atlas.createSprite("cloud2"));
        far_cloud2.setScale(2f);
        far_cloud2.setPosition(800, 720);
        farGroup.addActor(far_cloud2);
        Image far_cloud22 = new Image(atlas.createSprite("cloud2"));
        far_cloud22.setScale(2f);
        far_cloud22.setPosition(2800, 1720);
        farGroup.addActor(far_cloud22);
        Image far_cloud3 = new Image(atlas.createSprite("cloud3"));
        far_cloud3.setScale(2f);
        far_cloud3.setPosition(-300, 1120);
        farGroup.addActor(far_cloud3);
        // drifts the clouds to the right and wraps them back to the left edge
        far_cloud1.addAction(new Action() {
            // At 10 px per second and with a jump from past 2000 back to -2500, each cloud needs
            // 4500 / 10 = 450 seconds per cycle. far_cloud12 starts at exactly 2000, so its first
            // move takes it past 2000 and it wraps on the first frame.
            float speed1 = 10f;
            @Override
            public boolean act(float delta) {
                far_cloud1.moveBy(speed1 * delta, 0);
                far_cloud12.moveBy(speed1 * delta, 0);
                far_cloud2.moveBy(speed1 * delta, 0);
                far_cloud3.moveBy(speed1 * delta, 0);
                if (far_cloud1.getX() > 2000) {
                    far_cloud1.setX(-2500);
                }
                if (far_cloud12.getX() > 2000) {
                    far_cloud12.setX(-2500);
                }
                if (far_cloud2.getX() > 2000) {
                    far_cloud2.setX(-2500);
                }
                if (far_cloud3.getX() > 2000) {
                    far_cloud3.setX(-2500);
                }

                // Returning false means the action never completes, so it stays on far_cloud1 and
                // runs each frame while that actor is acted on.
                return false;
            }
        });
        // createSprite returns a new Sprite, so the horizontal flip mirrors only this copy, as
        // with the second mountain and the third tree.
        Sprite tmp = atlas.createSprite("mountain1");
        tmp.flip(true, false);
        Image mountain1 = new Image(tmp);
        // Scale applies from the actor origin, which defaults to the lower-left corner, so scaled
        // props grow up and to the right and keep their base on y 220.
        mountain1.setScale(2f);
        mountain1.setPosition(-1200, 220);
        farGroup.addActor(mountain1);
        tmp = atlas.createSprite("mountain1");
        tmp.flip(true, false);
        Image mountain2 = new Image(tmp);
        mountain2.setScale(1.8f);
        mountain2.setPosition(600, 220);
        farGroup.addActor(mountain2);
        Image gold_towers1 = new Image(atlas.createSprite("gold_tower2"));
        gold_towers1.setScale(2f);
        gold_towers1.setPosition(-300, 220);
        farGroup.addActor(gold_towers1);
        Image gold_towers2 = new Image(atlas.createSprite("gold_tower2"));
        gold_towers2.setScale(2f);
        gold_towers2.setPosition(-1500, 220);
        farGroup.addActor(gold_towers2);
        Image bone = new Image(atlas.createSprite("bone"));
        bone.setScale(2f);
        bone.setPosition(-1100, 220);
        farGroup.addActor(bone);
        Image gold_tower1 = new Image(atlas.createSprite("gold_tower1"));
        gold_tower1.setScale(2f);
        gold_tower1.setPosition(300, 220);
        farGroup.addActor(gold_tower1);
        Image sphinx = new Image(atlas.createSprite("sphinx"));
        sphinx.setScale(2f);
        // Placed relative to the gold tower, at x 300 + 200 = 500.
        sphinx.setPosition(gold_tower1.getX() + 200, 220);
        farGroup.addActor(sphinx);
//        hills
        Image ground2 = new Image(atlas.createSprite("ground2"));
        // A thin strip from x -4000 to 4000 at y 220 forms the base of the mid layer that the
        // hills, stones and trees stand on.
        ground2.setSize(8000f,30f);
        ground2.setPosition(-4000,220);
        midGroup.addActor(ground2);
        Image hill11 = new Image(atlas.createSprite("hill1"));
        hill11.setPosition(-800, 230);
        midGroup.addActor(hill11);
        Image hill12 = new Image(atlas.createSprite("hill1"));
        hill12.setPosition(100, 230);
        midGroup.addActor(hill12);
        Image hill13 = new Image(atlas.createSprite("hill1"));
        hill13.setPosition(1000, 230);
        midGroup.addActor(hill13);

        Image hill21 = new Image(atlas.createSprite("hill2"));
        hill21.setPosition(-400, 240);
        midGroup.addActor(hill21);
        Image hill22 = new Image(atlas.createSprite("hill2"));
        hill22.setPosition(100, 240);
        midGroup.addActor(hill22);
        Image hill23 = new Image(atlas.createSprite("hill2"));
        hill23.setPosition(900, 240);
        midGroup.addActor(hill23);

        Image hill31 = new Image(atlas.createSprite("hill3"));
        hill31.setPosition(60, 250);
        midGroup.addActor(hill31);
        Image hill32 = new Image(atlas.createSprite("hill3"));
        hill32.setPosition(1260, 250);
        midGroup.addActor(hill32);
        Image hill33 = new Image(atlas.createSprite("hill3"));
        hill33.setPosition(-960, 250);
        midGroup.addActor(hill33);
        Image hill34 = new Image(atlas.createSprite("hill3"));
        hill34.setPosition(-460, 250);
        midGroup.addActor(hill34);
        Image hill35 = new Image(atlas.createSprite("hill3"));
        hill35.setPosition(-1460, 250);
        midGroup.addActor(hill35);

        Image stone31 = new Image(atlas.createSprite("stone3"));
        stone31.setPosition(-1400, 250);
        midGroup.addActor(stone31);
        Image stone21 = new Image(atlas.createSprite("stone2"));
        stone21.setPosition(200, 250);
        midGroup.addActor(stone21);
        Image stone11 = new Image(atlas.createSprite("stone1"));
        stone11.setPosition(800, 250);
        midGroup.addActor(stone11);

        Image mountain21 = new Image(atlas.createSprite("mountain2"));
        mountain21.setPosition(-1300, 240);
        midGroup.addActor(mountain21);
        Image mountain22 = new Image(atlas.createSprite("mountain2"));
        mountain22.setScale(0.8f);
        mountain22.setPosition(-500, 240);
        midGroup.addActor(mountain22);
        Image mountain23 = new Image(atlas.createSprite("mountain2"));
        mountain23.setScale(0.9f);
        mountain23.setPosition(900, 240);
        midGroup.addActor(mountain23);

        Image magic_lamp = new Image(atlas.createSprite("magic_lamp"));
        magic_lamp.setPosition(-1040, 405);
        midGroup.addActor(magic_lamp);

        Image tree1 = new Image(atlas.createSprite("tree"));
        tree1.setPosition(-1300, 225);
        midGroup.addActor(tree1);
        Image tree2 = new Image(atlas.createSprite("tree"));
        tree2.setPosition(-100, 225);
        midGroup.addActor(tree2);
        tmp = atlas.createSprite("tree");
        tmp.flip(true, false);
        Image tree3 = new Image(tmp);
        tree3.setPosition(1200, 225);
        midGroup.addActor(tree3);
        Image tree4 = new Image(atlas.createSprite("tree"));
        tree4.setPosition(1600, 225);
        midGroup.addActor(tree4);

        Image guideboard = new Image(atlas.createSprite("guideboard"));
        guideboard.setPosition(1000, 220);
        midGroup.addActor(guideboard);

        // act never moves nearGroup, so near props stay with the map instead of taking a parallax
        // offset.
        Image jar11 = new Image(atlas.createSprite("jar1"));
        jar11.setPosition(-1300, 220);
        nearGroup.addActor(jar11);
        Image jar12 = new Image(atlas.createSprite("jar1"));
        jar12.setPosition(-1200, 220);
        nearGroup.addActor(jar12);
        Image jar13 = new Image(atlas.createSprite("jar1"));
        jar13.setPosition(1040, 220);
        nearGroup.addActor(jar13);

        Image jar21 = new Image(atlas.createSprite("jar2"));
        jar21.setPosition(-1480, 220);
        nearGroup.addActor(jar21);
        Image jar22 = new Image(atlas.createSprite("jar2"));
        jar22.setPosition(-500, 220);
        nearGroup.addActor(jar22);
        Image jar23 = new Image(atlas.createSprite("jar2"));
        jar23.setPosition(1130, 220);
        nearGroup.addActor(jar23);

        Image grass11 = new Image(atlas.createSprite("grass2"));
        grass11.setPosition(-1000, 220);
        nearGroup.addActor(grass11);
        Image grass12 = new Image(atlas.createSprite("grass2"));
        grass12.setPosition(300, 220);
        nearGroup.addActor(grass12);
        Image grass13 = new Image(atlas.createSprite("grass2"));
        grass13.setPosition(650, 220);
        nearGroup.addActor(grass13);
        Image grass14 = new Image(atlas.createSprite("grass2"));
        grass14.setPosition(1400, 220);
        nearGroup.addActor(grass14);

        Image cactus = new Image(atlas.createSprite("cactus"));
        cactus.setPosition(600, 220);
        nearGroup.addActor(cactus);
        // platformGroup enters groundGroup before the tiles, so the tiles draw over any platform
        // that overlaps them.
        platformGroup = new Group();
        groundGroup.addActor(platformGroup);

        // Tile x is (i - 10) times the tile width, so 20 tiles cover -10 to +10 widths, for
        // example -2000 to 2000 for a 200 px tile. Subtracting the height puts each top edge on
        // groundLine.
        for (int i = 0; i < 20; i ++) {
            Image ground1 = new Image(atlas.createSprite("ground"));
            groundGroup.addActor(ground1);
            ground1.setPosition((i - 10) * ground1.getWidth(), groundLine - ground1.getHeight());
        }
        Image ground3 = new Image(atlas.createSprite("ground3"));
        ground3.setSize(8000f, 1000f);
        // The 8000 by 1000 fill is centred on x 0, and its top edge lands at y -20.
        ground3.setPosition(-ground3.getWidth() / 2,  -20f - ground3.getHeight());
        groundGroup.addActor(ground3);


    }

    @Override
    public void unload() {
        super.unload();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Negating paintGroup's x moves the layers against it. With x = -800, the far group sits
        // at 600 and the mid group at 500, so the two layers shift by different amounts.
        farGroup.setPosition(-paintGroup.getX() * farScale, 0);
        midGroup.setPosition(-paintGroup.getX() * midScale, 0);
    }

    /**
     * Image paired with a Box2D body. The constructor tags the body with a new WallUserData, which
     * replaces any user data the body held. As an inner class, each instance keeps a reference to
     * its map.
     */
    public class StoneTable extends Image {
        private Body body;
        public StoneTable(Sprite tex, Body body) {
            super(tex);
            this.body = body;
            WallUserData wud = new WallUserData();
            this.body.setUserData(wud);
        }

        @Override
        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            // Pixel-to-world conversion with 0.0125, which is 80 px per unit. For example, x = 800
            // gives 10 units. Only setPosition syncs the body; other moves such as moveBy
            // bypass it.
            body.setTransform(x * 0.0125f, 0.0125f * y, 0);
        }
    }
}
