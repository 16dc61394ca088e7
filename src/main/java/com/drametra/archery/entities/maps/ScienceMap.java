/*
 * Builds a side-scrolling battle scene from one texture atlas: a Box2D floor and one static
 * platform body per slot in the given physics world, plus stacked scene2d layers for sky, scenery,
 * gameplay groups and ground art. The constructor only stores the world, the paint group and a
 * body loader. init must run before the getters or act, because it creates every group they return
 * or move. Children draw in the order they are added, so the sky is at the back and groundGroup,
 * added last, draws over every other layer. Each frame, act shifts the far and mid scenery groups
 * against the paint group's x to give parallax.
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

public class ScienceMap extends BaseMap {

    /**
     * Parallax factors used in act: a group's x becomes the paint group's x, negated and
     * multiplied by this factor.
     */
    public static final float farScale = 0.75f;
    public static final float midScale = 0.625f;
    public static final float nearScale = 0.5f;

    /**
     * Height in scene units of the ground tiles' top edge; each tile is placed so that its top
     * sits on this line.
     */
    private final float groundLine = 220f;
    private Group paintGroup;
    private Image bg;
    private World world;
    private Xml2Body xml2body;
    /**
     * All created in init; the weapon, role, effect, ult and text groups are handed to other code
     * through the getters below.
     */
    private Group groundGroup, weaponGroup, roleGroup, effectGroup, textGroup, ultGroup;
    private Group farGroup, midGroup, nearGroup;

    /**
     * Static Box2D body for the floor, created in init.
     */
    private Body groundBody;

    public ScienceMap(World world, Group paintGroup, Vector2[] posLeft, Vector2[] posRight) {
        super(posLeft, posRight);
        this.world = world;
        this.paintGroup = paintGroup;
        // Loads body shapes for the platform sprites, looked up by sprite name in init.
        this.xml2body = new Xml2Body("data/images/science_map/box2d_science_map.xml");
    }

    public void init() {
        super.init();

        // Linear filtering on every page of the atlas keeps scaled sprites, such as the 2x clouds
        // and buildings, smooth.
        TextureAtlas atlas = AM.instance().getTexAtls("data/images/science_map/science_map.atlas");
        Iterator iterator = atlas.getTextures().iterator();
        Texture tex;
        while (iterator.hasNext()) {
            tex = (Texture) iterator.next();
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        PolygonShape ps = new PolygonShape();
        // setAsBox takes half extents, so the floor is 2500 by 2.5 physics units, centred on the
        // body origin.
        ps.setAsBox(1250F, 1.25F);
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.density = 2.0F;
        groundFixtureDef.friction = 1.0F;
        groundFixtureDef.restitution = 0.0F;
        groundFixtureDef.shape = ps;
        Filter groundFilter = new Filter();
        // Category 0x7F with mask -1 (every bit set) makes the floor's side of a Box2D collision
        // test accept every category; the platforms below pass the same bits.
        groundFilter.categoryBits = 0x7F;
        groundFilter.maskBits = -1;
        this.groundBody = this.world.createBody(groundBodyDef);
        Fixture fix = this.groundBody.createFixture(groundFixtureDef);
        fix.setFilterData(groundFilter);
        WallUserData wud = new WallUserData();
        // Tags the floor with a WallUserData instance that contact code can read back from the
        // body.
        this.groundBody.setUserData(wud);
        // Moves the floor's centre to y 1.5, which puts its top at 2.75 and its bottom at 0.25.
        this.groundBody.setTransform(0, 1.5f, 0);
        // The fixture keeps its own copy of the shape, so the native shape can be freed once the
        // fixture exists.
        ps.dispose();

        // The sky and the later mark image cover the same 8000 by 4200 rectangle, starting at
        // (-4000, -800).
        bg = new Image(atlas.createSprite("sky"));
        bg.setSize(8000f, 4200f);
        bg.setPosition(-4000f, -800f);
        this.addActor(bg);

        Image ground = new Image(atlas.createSprite("mid_ground"));
        ground.setSize(8000f, 60f);
        ground.setPosition(-4000f, 200f);
        this.addActor(ground);

        this.farGroup = new Group();
        this.addActor(this.farGroup);
        Image star = null;
        // Forty stars with random scale in [0, 1), x in [-2000, 2000) and y in [800, 1800); they
        // sit in farGroup, so they scroll with the far layer.
        for (int i = 0; i < 40; i++) {
            star = new Image(atlas.createSprite("star"));
            star.setScale((float)Math.random());
            star.setPosition((float)(Math.random() * 4000f - 2000f), (float)(Math.random() * 1000f + 800f));
            this.farGroup.addActor(star);
        }


        this.midGroup = new Group();
        this.addActor(this.midGroup);

        // act never moves nearGroup, so anything added to it stays fixed relative to this map.
        this.nearGroup = new Group();
        this.addActor(this.nearGroup);

        mark = new Image(atlas.createSprite("mark"));
        mark.setSize(8000f, 4200f);
        mark.setPosition(-4000f, -800f);
        this.addActor(mark);

        this.weaponGroup = new Group();
        this.addActor(this.weaponGroup);

        this.roleGroup = new Group();
        this.addActor(this.roleGroup);

        this.effectGroup = new Group();
        this.addActor(this.effectGroup);

        this.ultGroup = new Group();
        this.addActor(this.ultGroup);

        this.textGroup = new Group();
        this.addActor(this.textGroup);

        // Added last, so platforms and ground tiles draw over characters, effects and text.
        this.groundGroup = new Group();
        this.addActor(this.groundGroup);

        final Image far_cloud1 = new Image(atlas.createSprite("cloud1"));
        far_cloud1.setScale(2f);
        far_cloud1.setPosition(-1600f, 1220f);
        this.farGroup.addActor(far_cloud1);
        final Image far_cloud2 = new Image(atlas.createSprite("cloud2"));
        far_cloud2.setScale(2f);
        far_cloud2.setPosition(0f, 1120f);
        this.farGroup.addActor(far_cloud2);
        final Image far_cloud3 = new Image(atlas.createSprite("cloud1"));
        far_cloud3.setScale(2f);
        far_cloud3.setPosition(1600f, 1420f);
        this.farGroup.addActor(far_cloud3);
        final Image far_cloud4 = new Image(atlas.createSprite("cloud3"));
        far_cloud4.setScale(2f);
        far_cloud4.setPosition(2600f, 1220f);
        this.farGroup.addActor(far_cloud4);
        // One action attached to the first cloud drives all four. Each cloud moves right at 10
        // units per second, for example 0.16 units on a 0.016 s frame, and any cloud past x 2000
        // jumps back to -2500.
        far_cloud1.addAction(new Action() {
            float speed1 = 10f;
            @Override
            public boolean act(float delta) {
                far_cloud1.moveBy(speed1 * delta, 0f);
                far_cloud2.moveBy(speed1 * delta, 0f);
                far_cloud3.moveBy(speed1 * delta, 0f);
                far_cloud4.moveBy(speed1 * delta, 0f);
                if (far_cloud1.getX() > 2000f) far_cloud1.setX(-2500f);
                if (far_cloud2.getX() > 2000f) far_cloud2.setX(-2500f);
                if (far_cloud3.getX() > 2000f) far_cloud3.setX(-2500f);
                if (far_cloud4.getX() > 2000f) far_cloud4.setX(-2500f);
                // Returning false keeps the action attached, so the drift never ends.
                return false;
            }
        });
        Sprite tmp = atlas.createSprite("mountain");
        // Flipping the sprite gives a mirrored copy of the mountain for the left side.
        tmp.flip(true, false);
        Image mountain1 = new Image(tmp);
        mountain1.setPosition(-1500f, 185f);
        mountain1.setScale(2f);
        this.farGroup.addActor(mountain1);
        Image mountain2 = new Image(atlas.createSprite("mountain"));
        mountain2.setPosition(900f, 185f);
        mountain2.setScale(2f);
        this.farGroup.addActor(mountain2);


        Image far_building12 = new Image(atlas.createSprite("far_building1"));
        far_building12.setPosition(-700f, 220f);
        far_building12.setScale(2f);
        this.farGroup.addActor(far_building12);
        Image far_building11 = new Image(atlas.createSprite("far_building1"));
        far_building11.setPosition(1100f, 220f);
        far_building11.setScale(2.2f);
        this.farGroup.addActor(far_building11);
        Image far_building2 = new Image(atlas.createSprite("far_building2"));
        far_building2.setPosition(-400f, 220f);
        far_building2.setScale(2f);
        this.farGroup.addActor(far_building2);

        // Animated Spine building that reads its skeleton from this same atlas.
        JianZhu jianzhu = new JianZhu(atlas);
        jianzhu.setPosition(800f, 230f);
        this.midGroup.addActor(jianzhu);
        Image mid_building41 = new Image(atlas.createSprite("mid_building2"));
        mid_building41.setPosition(1500f, 230f);
        mid_building41.setScale(2f);
        this.midGroup.addActor(mid_building41);
        Image mid_building5 = new Image(atlas.createSprite("mid_building2"));
        mid_building5.setPosition(-1100f, 220f);
        mid_building5.setScale(2f);
        this.midGroup.addActor(mid_building5);
        Image mid_building3 = new Image(atlas.createSprite("mid_building3"));
        mid_building3.setPosition(-500f, 220f);
        mid_building3.setScale(2f);
        this.midGroup.addActor(mid_building3);
        Image mid_building4 = new Image(atlas.createSprite("mid_building4"));
        mid_building4.setPosition(100f, 220f);
        mid_building4.setScale(2f);
        this.midGroup.addActor(mid_building4);

        // Each left slot gets a platform sprite that cycles p1, p2, p3 by index (i = 0 gives p1, i
        // = 4 gives p2) and a static body built from the shape of the same name at scale 0.0125.
        for (int i = 0; i < posLeft.length; i++) {
            String name = "p" + (i % 3 + 1);
            Image img = new Image(atlas.createSprite(name));
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            Body body = xml2body.createBody(name, this.world, bodyDef, 0, 0, 0.0125f, 0.0125f, false, false, 0x7F, -1);
            Platform p = new Platform(img, body);
            p.setPosition(posLeft[i].x, posLeft[i].y);
            this.groundGroup.addActor(p);
        }

        // Right slots use the same sprite cycle, flipped horizontally. They pass true where the
        // left loop passes false, so the body matches the mirrored sprite.
        for (int i = 0; i < posRight.length; i++) {
            String name = "p"+(i % 3 + 1);
            tmp = atlas.createSprite(name);
            tmp.flip(true, false);
            Image img = new Image(tmp);
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            Body body = xml2body.createBody(name, this.world, bodyDef, 0, 0, 0.0125f, 0.0125f, true, false, 0x7F, -1);
            Platform p = new Platform(img, body);
            p.setPosition(posRight[i].x, posRight[i].y);
            this.groundGroup.addActor(p);
        }

        Image tmpground;
        // Ten tiles laid side by side; with tile width w, i = 0 sits at -5w and i = 9 at 4w, so
        // the row spans -5w to 5w.
        for (int i = 0; i < 10; i++) {
            tmpground = new Image(atlas.createSprite("ground"));
            this.groundGroup.addActor(tmpground);
            tmpground.setPosition((i - 5) * tmpground.getWidth(), groundLine - tmpground.getHeight());
        }

        tmpground = new Image(atlas.createSprite("deep_ground"));
        tmpground.setSize(8000f, 1000f);
        // Centred horizontally; the top edge lands at y -96, since y is -96 minus the 1000 height.
        tmpground.setPosition(-tmpground.getWidth() / 2f, -96f - tmpground.getHeight());
        this.groundGroup.addActor(tmpground);

        this.hideUlt();
    }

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


    /**
     * Parallax example: with the paint group at x -400, the far group moves to 300 and the mid
     * group to 250, so far scenery is offset more than mid scenery.
     */
    public void act(float delta) {
        super.act(delta);
        float paintGroupX = this.paintGroup.getX();
        farGroup.setPosition(-paintGroupX * farScale, 0f);
        midGroup.setPosition(-paintGroupX * midScale, 0f);
    }
}
