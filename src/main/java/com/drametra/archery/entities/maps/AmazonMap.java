/*
 * Builds a side-scrolling battle backdrop as a scene2d Group, along with matching static Box2D
 * ground and platform bodies in the given World. The constructor only keeps the world, the
 * paintGroup whose x drives parallax, and an Xml2Body loader. init then loads the atlas, creates
 * the ground body and stacks the child groups in draw order. It also fills the far, mid and near
 * scenery, builds one platform per stored left and right position, tiles the ground and hides
 * mark. Each act call shifts the far and mid layers against paintGroup's x, and the getters hand
 * the layer groups to other code that adds actors.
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

public class AmazonMap extends BaseMap {
    private Xml2Body xml2body;
    /**
     * Stage y of the ground surface: ground tiles are placed with their top edge here, and most
     * scenery below rests its base on the same 220.
     */
    private final float groundLine = 220f;
    private final float dy = 10;
    private World world;
    private Group groundGroup, roleGroup, weaponGroup, effectGroup, textGroup, ultGroup;
    private Group paintGroup, farGroup, midGroup, nearGroup;
    /**
     * Parallax factors that act multiplies by paintGroup's x; farScale and midScale are applied
     * there.
     */
    public final static float farScale = 0.75f, midScale = 0.625f, nearScale = 0.5f;
    private Body groundBody;

    public Group getWeaponGroup() {
        return weaponGroup;
    }

    @Override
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

    /**
     * Stores references and loads body definitions only; every group and mark stay null until
     * init, so init must run before act, the group getters, showUlt or hideUlt are used.
     */
    public AmazonMap(World world, Group paintGroup, Vector2[] posLeft, Vector2[] posRight) {
        super(posLeft, posRight);
        this.world = world;
        this.paintGroup = paintGroup;
        xml2body = new Xml2Body("data/images/amazon_map/box2d_amazon_map.xml");
    }

    public void init() {
        super.init();

        TextureAtlas atlas = AM.instance().getTexAtls("data/images/amazon_map/amazon_map.atlas");
        // Linear filtering smooths the atlas page holding the first region when images are scaled
        // up by 2 or so below.
        atlas.getRegions().get(0).getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape ps = new PolygonShape();

        // setAsBox takes half extents, so the ground box is 2500 by 2.75 world units.
        ps.setAsBox(1250f, 1.375f);

        FixtureDef groundFixtureDef = new FixtureDef();

        groundFixtureDef.density = 2;
        groundFixtureDef.friction = 1f;
        groundFixtureDef.restitution = 0;
        groundFixtureDef.shape = ps;

        Filter groundFilter = new Filter();
        // 127 sets the low seven category bits, and maskBits -1 sets every bit, so the ground
        // collides with all categories; the platform bodies below pass the same 127 and -1.
        groundFilter.categoryBits = 127;
        groundFilter.maskBits = -1;

        groundBody = world.createBody(groundBodyDef);

        Fixture fix = groundBody.createFixture(groundFixtureDef);
        fix.setFilterData(groundFilter);
        // Tags the ground body with WallUserData, the same user data type the inner image classes
        // give their bodies.
        WallUserData wud = new WallUserData();
        groundBody.setUserData(wud);
        // A centre at y 1.3125 with half height 1.375 puts the top face at 2.6875 and the bottom
        // just under 0; x 0 centres the 2500-wide box on the origin.
        groundBody.setTransform(0,
                1.3125f,
                0);

        // The fixture holds its own copy of the shape after createFixture, so the PolygonShape can
        // be freed here.
        ps.dispose();

        // sky background
        Image bg = new Image(atlas.createSprite("sky"));
        // The sky spans x from -4000 to 4000 and y from -800 to 3400.
        bg.setSize(8000, 4200);
        bg.setPosition(-4000, -800);
        addActor(bg);

        // 远景
        farGroup = new Group();
        // Children draw in the order they are added, so from back to front the stack is sky, far,
        // mid, near, mark, weapons, roles, ground, effects, ult, text; reordering these addActor
        // calls changes what covers what.
        addActor(farGroup);
        // 中景
        midGroup = new Group();
        addActor(midGroup);
        // 近景
        nearGroup = new Group();
        addActor(nearGroup);

        // mark is added after the three scenery layers but before weapons and roles, so once
        // showUlt makes it visible it covers the backdrop while everything added later stays on
        // top. Its y is -800 / 0.5 = -1600, so it spans y from -1600 to 3400.
        mark = new Image(atlas.createSprite("mark"));
        mark.setSize(9000f, 5000f);
        mark.setPosition(-4500f, -800 / 0.5f);
        addActor(mark);

        weaponGroup = new Group();
        addActor(weaponGroup);

        roleGroup = new Group();
        addActor(roleGroup);

        groundGroup = new Group();
        addActor(groundGroup);

        effectGroup = new Group();
        addActor(effectGroup);

        ultGroup = new Group();
        addActor(ultGroup);

        textGroup = new Group();
        addActor(textGroup);

        // far clouds
        final Image far_cloud1 = new Image(atlas.createSprite("cloud1"));
        far_cloud1.setScale(2);
        far_cloud1.setPosition(-1600, 1110f);
        farGroup.addActor(far_cloud1);
        final Image far_cloud6 = new Image(atlas.createSprite("cloud2"));
        far_cloud6.setScale(2);
        far_cloud6.setPosition(-800, 1190f);
        farGroup.addActor(far_cloud6);
        final Image far_cloud2 = new Image(atlas.createSprite("cloud2"));
        far_cloud2.setScale(2);
        far_cloud2.setPosition(0, 1010f);
        farGroup.addActor(far_cloud2);
        final Image far_cloud5 = new Image(atlas.createSprite("cloud3"));
        far_cloud5.setScale(2);
        far_cloud5.setPosition(1000f, 1090f);
        farGroup.addActor(far_cloud5);
        final Image far_cloud3 = new Image(atlas.createSprite("cloud3"));
        far_cloud3.setScale(2);
        far_cloud3.setPosition(2600, 1170f);
        farGroup.addActor(far_cloud3);
        final Image far_cloud4 = new Image(atlas.createSprite("cloud2"));
        far_cloud4.setScale(2);
        far_cloud4.setPosition(3000, 1130f);
        farGroup.addActor(far_cloud4);

        // One Action attached to far_cloud1 drives all six far clouds, so removing far_cloud1 or
        // clearing its actions stops every cloud. Each frame moves them right by 20 * delta, about
        // 0.33 units at 60 frames per second, and any cloud past x 4000 jumps back to -4000.
        // Returning false means the action never completes and stays attached.
        far_cloud1.addAction(new Action() {

            float speed1 = 20f;

            @Override
            public boolean act(float delta) {
                far_cloud1.moveBy(speed1 * delta, 0);
                far_cloud2.moveBy(speed1 * delta, 0);
                far_cloud3.moveBy(speed1 * delta, 0);
                far_cloud4.moveBy(speed1 * delta, 0);
                far_cloud5.moveBy(speed1 * delta, 0);
                far_cloud6.moveBy(speed1 * delta, 0);
                if (far_cloud1.getX() > 4000) {
                    far_cloud1.setX(-4000);
                }
                if (far_cloud2.getX() > 4000) {
                    far_cloud2.setX(-4000);
                }
                if (far_cloud3.getX() > 4000) {
                    far_cloud3.setX(-4000);
                }
                if (far_cloud4.getX() > 4000) {
                    far_cloud4.setX(-4000);
                }
                if (far_cloud5.getX() > 4000) {
                    far_cloud5.setX(-4000);
                }
                if (far_cloud6.getX() > 4000) {
                    far_cloud6.setX(-4000);
                }
                return false;
            }
        });
        /*
         * far mountains
         */
        Image mountain1 = new Image(atlas.createSprite("mountain"));
        // Scenery here uses y 220, the groundLine value, so each base sits on the ground; with the
        // origin left at 0,0, setScale grows the image up and to the right from that bottom-left
        // corner.
        mountain1.setPosition(-1600, 220f);
        mountain1.setScale(2f);
        farGroup.addActor(mountain1);

        Image mountain2 = new Image(atlas.createSprite("mountain"));
        mountain2.setPosition(300, 220f);
        mountain2.setScale(1.7f);
        farGroup.addActor(mountain2);

        /*
         * far trees
         */
        Image far_tree31 = new Image(atlas.createSprite("far_tree3"));
        far_tree31.setPosition(-200, 220f);
        far_tree31.setScale(2);
        farGroup.addActor(far_tree31);

        Image far_tree41 = new Image(atlas.createSprite("far_tree4"));
        far_tree41.setPosition(600, 220f);
        far_tree41.setScale(2);
        farGroup.addActor(far_tree41);

        Image far_tree11 = new Image(atlas.createSprite("far_tree1"));
        far_tree11.setPosition(-1500, 220f);
        far_tree11.setScale(2);
        farGroup.addActor(far_tree11);

        Image far_tree12 = new Image(atlas.createSprite("far_tree1"));
        far_tree12.setPosition(-640, 220f);
        far_tree12.setScale(2);
        farGroup.addActor(far_tree12);

        Sprite tmp = atlas.createSprite("far_tree1");
        // createSprite returns a new Sprite on each call, so flipping tmp mirrors only this image
        // and not others made from the same region.
        tmp.flip(true, false);
        Image far_tree13 = new Image(tmp);
        far_tree13.setPosition(840, 220f);
        far_tree13.setScale(2);
        farGroup.addActor(far_tree13);

        Image far_tree21 = new Image(atlas.createSprite("far_tree2"));
        far_tree21.setPosition(-1000, 220f);
        far_tree21.setScale(2);
        farGroup.addActor(far_tree21);

        tmp = atlas.createSprite("far_tree2");
        tmp.flip(true, false);
        Image far_tree22 = new Image(tmp);
        far_tree22.setPosition(200, 220f);
        far_tree22.setScale(2);
        farGroup.addActor(far_tree22);

        Image far_tree23 = new Image(atlas.createSprite("far_tree2"));
        far_tree23.setPosition(1300, 220f);
        far_tree23.setScale(2);
        farGroup.addActor(far_tree23);

        /*
         * mid ground
         */
        Image mid_ground = new Image(atlas.createSprite("mid_ground"));
        // Stretched to 9000 wide from -4500, so the 50-high strip covers x from -4500 to 4500 with
        // its base on groundLine.
        mid_ground.setSize(9000, 50);
        mid_ground.setPosition(-4500, 220f);
        midGroup.addActor(mid_ground);

        /*
         * mid grass
         */
        tmp = atlas.createSprite("mid_grass1");
        tmp.flip(true, false);
        Image mid_grass11 = new Image(tmp);
        mid_grass11.setPosition(-1450, 220f);
        mid_grass11.setScale(2);
        midGroup.addActor(mid_grass11);

        tmp = atlas.createSprite("mid_grass1");
        tmp.flip(true, false);
        Image mid_grass12 = new Image(tmp);
        mid_grass12.setPosition(-200, 229f);
        mid_grass12.setScale(2);
        midGroup.addActor(mid_grass12);

        tmp = atlas.createSprite("mid_grass1");
        tmp.flip(false, false);
        Image mid_grass13 = new Image(tmp);
        mid_grass13.setPosition(00, 219f);
        mid_grass13.setScale(1.8f);
        midGroup.addActor(mid_grass13);

        tmp = atlas.createSprite("mid_grass2");
        tmp.flip(true, false);
        Image mid_grass21 = new Image(tmp);
        mid_grass21.setPosition(-850, 220f);
        mid_grass21.setScale(2);
        midGroup.addActor(mid_grass21);

        tmp = atlas.createSprite("mid_grass2");
        tmp.flip(false, false);
        Image mid_grass22 = new Image(tmp);
        mid_grass22.setPosition(580, 220f);
        mid_grass22.setScale(2.2f);
        midGroup.addActor(mid_grass22);

        tmp = atlas.createSprite("mid_grass2");
        tmp.flip(false, false);
        Image mid_grass23 = new Image(tmp);
        mid_grass23.setPosition(1200, 220f);
        mid_grass23.setScale(2.1f);
        midGroup.addActor(mid_grass23);

        /*
         * mid_trees
         */
        Image mid_tree21 = new Image(atlas.createSprite("mid_tree2"));
        mid_tree21.setPosition(-820, 220f);
        mid_tree21.setScale(2);
        midGroup.addActor(mid_tree21);

        Image mid_tree22 = new Image(atlas.createSprite("mid_tree2"));
        mid_tree22.setPosition(1100, 220f);
        mid_tree22.setScale(1.2f);
        midGroup.addActor(mid_tree22);

        Image mid_tree11 = new Image(atlas.createSprite("mid_tree1"));
        mid_tree11.setPosition(-1400, 220f);
        mid_tree11.setScale(1.5f);
        midGroup.addActor(mid_tree11);

        Image mid_tree12 = new Image(atlas.createSprite("mid_tree1"));
        mid_tree12.setPosition(0, 220f);
        mid_tree12.setScale(1.7f);
        midGroup.addActor(mid_tree12);

        /*
         * near grasses
         */
        Image near_grass11 = new Image(atlas.createSprite("near_grass1"));
        nearGroup.addActor(near_grass11);
        near_grass11.setScale(2);
        near_grass11.setPosition(280, 220f);

        Image near_grass21 = new Image(atlas.createSprite("near_grass2"));
        nearGroup.addActor(near_grass21);
        near_grass21.setScale(2);
        near_grass21.setPosition(-720, 220f);

        Image near_hill = new Image(atlas.createSprite("mid_hill"));
        nearGroup.addActor(near_hill);
        near_hill.setScale(2);
        near_hill.setPosition(-100, 220f);

        // posLeft here is the inherited field, which BaseMap always sizes to three, so this loop
        // and the next each build three platforms; i % 3 + 1 names them p1, p2, p3 in turn (i = 2
        // gives p3). Each name selects both the atlas sprite and the body definition in the XML.
        for (int i = 0; i < posLeft.length; i++) {

            String name = "p" + (i % 3 + 1);
            Image img = new Image(atlas.createSprite(name));

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;

            // The 0.0125 pair equals the stage-to-world factor in Platfrom.setPosition, one world
            // unit per 80 stage units; the body is created at 0,0 and the Platform is given its
            // stage position just after.
            Body body = xml2body.createBody(name, world, bodyDef,
                    0, 0,
                    0.0125f,
                    0.0125f,
                    false,
                    false,
                    127,
                    -1
            );

            Platform p = new Platform(img, body);

            p.setPosition(posLeft[i].x, posLeft[i].y);
            groundGroup.addActor(p);
        }

        for (int i = 0; i < posRight.length; i++) {

            String name = "p" + (i % 3 + 1);
            Sprite tmp1 = atlas.createSprite(name);
            // Right-side platforms differ from the left ones only by the mirrored sprite and true
            // as the fifth createBody argument.
            tmp1.flip(true, false);
            Image img = new Image(tmp1);

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;

            Body body = xml2body.createBody(name, world, bodyDef,
                    0, 0,
                    0.0125f,
                    0.0125f,
                    true,
                    false,
                    127,
                    -1
            );

            Platform p = new Platform(img, body);

            p.setPosition(posRight[i].x, posRight[i].y);
            groundGroup.addActor(p);
        }

        // Twenty tiles at (i - 10) * width run from -10 to +9 tile widths, so with width w they
        // cover x from -10w to 10w; y = groundLine - height puts each tile's top edge on
        // groundLine.
        for (int i = 0; i < 20; i++) {

            Image ground1 = new Image(atlas.createSprite("ground"));
            groundGroup.addActor(ground1);
            ground1.setPosition((i - 10) * ground1.getWidth(), groundLine - ground1.getHeight());
        }

        Image ground3 = new Image(atlas.createSprite("deep_ground"));
        ground3.setSize(8000, 1000);
        // Centred on x 0 with its top at y 30, below the ground tiles.
        ground3.setPosition(-ground3.getWidth() / 2, 30f - ground3.getHeight());
        groundGroup.addActor(ground3);

        // mark starts hidden; showUlt reveals it.
        hideUlt();
    }

    public void unload() {
        super.unload();

    }

    /**
     * super.act runs first so child actions such as the cloud drift advance. Layers are then moved
     * opposite to paintGroup by their factor: with paintGroup at x -400, farGroup goes to 300 and
     * midGroup to 250, while nearGroup and the remaining groups are not moved here.
     */
    @Override
    public void act(float delta) {

        super.act(delta);

        farGroup.setPosition(-paintGroup.getX() * farScale, 0f);
        midGroup.setPosition(-paintGroup.getX() * midScale, 0f);
    }

    /**
     * Image tied to a Box2D body: setPosition moves the image in stage units and the body to ((dx
     * + x) * 0.0125, y * 0.0125), so x 400, y 240 and dx 0 put the body at (5, 3). The constructor
     * replaces the body's user data with a new WallUserData.
     */
    public class Platfrom extends Image {
        private Body body;
        private float dx = 0;

        public Platfrom(Sprite tex, Body body, float dx) {
            super(tex);
            this.body = body;
            this.dx = dx;
            WallUserData wud = new WallUserData();
            this.body.setUserData(wud);
        }

        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            body.setTransform((dx + x) * 0.0125f, 0.0125f * y, 0f);
        }
    }

    /**
     * Uses the same scheme as Platfrom: the stage position plus the dx offset is scaled by 0.0125
     * into world coordinates for the body, which also gets WallUserData.
     */
    public class Boat extends Image {
        private Body body;
        private float dx = 0f;

        public Boat(Sprite tex, Body body, float dx) {
            super(tex);
            this.body = body;
            this.dx = dx;
            WallUserData wud = new WallUserData();
            this.body.setUserData(wud);
        }

        public void setPosition(float x, float y) {
            super.setPosition(x, y);
            body.setTransform((dx + x) * 0.0125f, 0.0125f * y, 0f);
        }
    }
}
