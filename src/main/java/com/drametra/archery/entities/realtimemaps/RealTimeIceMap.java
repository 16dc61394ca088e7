/*
 * Builds an ice scene from the same layer stack and static physics ground as the desert map. init
 * creates the ground body and then fills several layers: a far layer of randomly placed stars with
 * hills and trees, a mid layer of ice props, a near layer of randomly placed and flipped ice
 * pieces, and a tiled ground strip. Math.random places the stars and ice pieces, so their layout
 * changes on every init. act shifts the far and mid layers against paintGroup's x for parallax,
 * and the weapon, role and effect getters return null until init runs.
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

public class RealTimeIceMap extends RealTimeBaseMap {
    public static final float farScale = 0.75f;
    public static final float midScale = 0.625f;
    public static final float nearScale = 0.5f;
    private Image bg;
    private Group farGroup;
    private Group midGroup;
    private Group nearGroup;
    private Group groundGroup;
    private final float groundLine = 220f;

    private Group paintGroup;
    private Group weaponGroup;
    private Group roleGroup;
    private Group effectGroup;
    private Body groundBody;


    /**
     * Only stores references, so init must run before act, which reads farGroup and midGroup.
     */
    public RealTimeIceMap(World world, Group paintGroup) {
        this.world = world;
        this.paintGroup = paintGroup;
        xml2body = new Xml2Body("data/images/ice_map/box2d_ice_map.xml");
    }

    @Override
    public void init() {
        super.init();
        atlas = AM.instance().getTexAtls("data/images/ice_map/ice_map.atlas");
        for (Texture tex : atlas.getTextures()) {
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape ps = new PolygonShape();
        // Half extents give a 2500 by 2.5 unit box, and with its centre at y 1.5 the top surface
        // is at 2.75 units, which is 220 px at 80 px per unit.
        ps.setAsBox(1250, 1.25f);
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.density = 2f;
        groundFixtureDef.friction = 1f;
        groundFixtureDef.restitution = 0f;
        groundFixtureDef.shape = ps;

        Filter groundFilter = new Filter();
        // Mask -1 lets the ground meet fixtures of any category whose mask covers one of the low
        // seven bits set here.
        groundFilter.categoryBits = 127;
        groundFilter.maskBits = -1;

        groundBody = world.createBody(groundBodyDef);
        Fixture fix = groundBody.createFixture(groundFixtureDef);
        fix.setFilterData(groundFilter);
        WallUserData wud = new WallUserData();
        groundBody.setUserData(wud);
        groundBody.setTransform(0, 1.5f, 0);
        // Freed only after createFixture, which holds its own copy of the shape.
        ps.dispose();

        bg = new Image(atlas.createSprite("sky"));
        bg.setSize(8000,4200);
        bg.setPosition(-4000,-800);
        addActor(bg);

        farGroup = new Group();
        addActor(farGroup);

        // 90 passes add two stars each, 180 in all, with x in [-2000, 2000) and y in [800, 1800)
        // because Math.random returns values in [0, 1).
        for (int i = 0; i < 90; i ++) {
            Image star1 = new Image(atlas.createSprite("star1"));
            star1.setPosition((float)(Math.random() * 4000 - 2000), (float)(Math.random() * 1000 + 800));
            farGroup.addActor(star1);

            Image star2 = new Image(atlas.createSprite("star2"));
            star2.setPosition((float)(Math.random() * 4000 - 2000), (float)(Math.random() * 1000 + 800));
            farGroup.addActor(star2);
        }

        // Added after farGroup, so the mid, near, weapon, role, effect and ground layers draw over
        // the stars in that order.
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

        // Goes into groundGroup ahead of the tiles, so the tiles drawn later cover overlapping
        // platforms.
        platformGroup = new Group();
        groundGroup.addActor(platformGroup);

        // Added after the stars, so hills and trees draw in front of them within farGroup. Scaling
        // grows from the lower-left corner, which keeps each base on y 220.
        Image hill1 = new Image(atlas.createSprite("hill"));
        hill1.setPosition(-1500, 220);
        hill1.setScale(2f);
        farGroup.addActor(hill1);
        Image hill2 = new Image(atlas.createSprite("hill"));
        hill2.setPosition(900, 220);
        hill2.setScale(2f);
        farGroup.addActor(hill2);

        Image tree2 = new Image(atlas.createSprite("tree"));
        tree2.setPosition(-1300, 220);
        tree2.setScale(2.2f);
        farGroup.addActor(tree2);
        Image tree1 = new Image(atlas.createSprite("tree"));
        tree1.setPosition(-1500, 220);
        tree1.setScale(2.0f);
        farGroup.addActor(tree1);
        Image tree3 = new Image(atlas.createSprite("tree"));
        tree3.setPosition(-1100, 220);
        tree3.setScale(2f);
        farGroup.addActor(tree3);
        Image tree4 = new Image(atlas.createSprite("tree"));
        tree4.setPosition(-800, 220);
        tree4.setScale(2f);
        farGroup.addActor(tree4);

        Image tree8 = new Image(atlas.createSprite("tree"));
        tree8.setPosition(1400, 220);
        tree8.setScale(1.8f);
        farGroup.addActor(tree8);
        Image tree5 = new Image(atlas.createSprite("tree"));
        tree5.setPosition(1100, 220);
        tree5.setScale(2.5f);
        farGroup.addActor(tree5);
        Image tree6 = new Image(atlas.createSprite("tree"));
        tree6.setPosition(820, 220);
        tree6.setScale(1.8f);
        farGroup.addActor(tree6);
        Image tree7 = new Image(atlas.createSprite("tree"));
        tree7.setPosition(1000, 220);
        tree7.setScale(1.8f);
        farGroup.addActor(tree7);
        Image tree9 = new Image(atlas.createSprite("tree"));
        tree9.setPosition(400, 220);
        tree9.setScale(2f);
        farGroup.addActor(tree9);


        // Spans x -4500 to 4500 at y 220 and forms the base under the mid-layer props.
        Image mid_ground = new Image(atlas.createSprite("mid_ground"));
        mid_ground.setSize(9000f,70f);
        mid_ground.setPosition(-4500,220);
        midGroup.addActor(mid_ground);
        Image ice_room = new Image(atlas.createSprite("ice_room"));
        ice_room.setPosition(-750, 220);
        ice_room.setScale(2f);
        midGroup.addActor(ice_room);
        Image ice_boat = new Image(atlas.createSprite("ice_boat"));
        ice_boat.setPosition(-200, 220);
        ice_boat.setScale(2f);
        midGroup.addActor(ice_boat);
        Image ice_mountain = new Image(atlas.createSprite("ice_mountain"));
        ice_mountain.setPosition(-1300, 220);
        ice_mountain.setScale(2f);
        midGroup.addActor(ice_mountain);
        Image bone = new Image(atlas.createSprite("bone"));
        bone.setPosition(500, 220);
        bone.setScale(2f);
        midGroup.addActor(bone);

        for (int i = 0; i < 4; i ++) {
            // Each piece flips horizontally on a coin toss and gets an x in [-1500, 1500). The
            // second set sits at y 217, three pixels lower.
            Sprite tmp = atlas.createSprite("ice1");
            tmp.flip(Math.random() > 0.5, false);
            Image ice11 = new Image(tmp);
            ice11.setPosition((float)(Math.random() * 3000 - 1500), 220);
            nearGroup.addActor(ice11);
        }
        for (int i = 0; i < 4; i ++) {
            Sprite tmp = atlas.createSprite("ice2");
            tmp.flip(Math.random() > 0.5, false);
            Image ice21 = new Image(tmp);
            ice21.setPosition((float)(Math.random() * 3000 - 1500), 217);
            nearGroup.addActor(ice21);
        }
        for (int i = 0; i < 20; i ++) {
            Image ground1 = new Image(atlas.createSprite("ground"));
            groundGroup.addActor(ground1);
            ground1.setPosition((i - 10) * ground1.getWidth(), groundLine - ground1.getHeight());
        }
        // A second run of 8 tiles from -4 to +4 tile widths overlaps the centre of the first 20
        // and draws on top of it because it is added later.
        for (int i = 0; i < 8; i ++) {
            Image ground1 = new Image(atlas.createSprite("ground"));
            groundGroup.addActor(ground1);
            ground1.setPosition((i - 4) * ground1.getWidth(), groundLine - ground1.getHeight());
        }
        Image ground3 = new Image(atlas.createSprite("deep_ground"));
        ground3.setSize(8000f, 1000f);
        // Centred on x 0, this fill's top edge lands at y 30 - 1000 + 1000 = 30.
        ground3.setPosition(-ground3.getWidth() / 2,  30f - ground3.getHeight());
        groundGroup.addActor(ground3);
    }

    @Override
    public Group getWeaponGroup() {
        return weaponGroup;
    }

    @Override
    public Group getRoleGroup(){
        return roleGroup;
    }

    @Override
    public Group getEffectGroup() {
        return effectGroup;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // With paintGroup at x -400, the far group moves to 300 and the mid group to 250.
        farGroup.setPosition(-paintGroup.getX() * farScale, 0);
        midGroup.setPosition(-paintGroup.getX() * midScale, 0);
    }
}
