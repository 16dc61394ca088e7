/*
 * Builds a side-on battle map: one static Box2D ground strip plus a layered scene2d backdrop of
 * sky, stars, drifting clouds, mountains, buildings and tiled ground. init() loads the atlas,
 * creates the physics ground and adds the drawing groups in a fixed order, and that order sets
 * which layer draws over which. Roles, weapons and effects are placed by other code through the
 * group getters. act() moves the far and mid groups against paintGroup's X to give parallax.
 * Because act() uses farGroup and midGroup, init() has to run before the first act().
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

public class RealTimeScienceMap extends RealTimeBaseMap {
    /**
     * Each scale is the fraction of paintGroup's X that a layer is shifted back by in act(). If
     * paintGroup sits at x = -100, farGroup is set to 75 and midGroup to 62.5, so a larger scale
     * cancels more of the pan.
     */
    public final static float nearScale = 0.5f;
    public final static float midScale = 0.625f;
    public final static float farScale = 0.75f;

    private Group paintGroup;
    private Group textGroup;
    private Group farGroup;
    private Group midGroup;
    private Group nearGroup;
    private Group weaponGroup;
    private Group roleGroup;
    private Group effectGroup;
    private Group ultGroup;
    private Group groundGroup;
    private Image bg;

    private Body groundBody;
    /**
     * Y value in scene units on which mountains, buildings and the tops of the ground tiles are
     * lined up.
     */
    private final float groundLine = 220;

    public RealTimeScienceMap(World world, Group paintGroup) {
        this.world = world;
        this.paintGroup = paintGroup;
        xml2body = new Xml2Body("data/images/science_map/box2d_science_map.xml");
    }

    @Override
    public void init() {
        super.init();
        atlas = AM.instance().getTexAtls("data/images/science_map/science_map.atlas");
        // Linear filtering on every atlas page keeps sprites drawn at scale 2 or 2.2 smooth
        // instead of blocky.
        for (Texture tex : atlas.getTextures()) {
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        //ground
        {
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            PolygonShape polygonShape = new PolygonShape();
            // setAsBox takes half extents, so the ground box is 2500 wide and 2.5 tall in world
            // units.
            float widthLen = 2500 / 2f;
            float heightLen = 2.5f / 2f;
            polygonShape.setAsBox(widthLen, heightLen);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.density = 2.0f;
            fixtureDef.friction = 1f;
            fixtureDef.restitution = 0;
            fixtureDef.shape = polygonShape;

            Filter filter = new Filter();
            // Box2D lets two fixtures touch only if each one's mask shares a bit with the other's
            // category. A mask of -1 accepts every category, so any contact is decided by the
            // other fixture's mask against these low seven bits.
            filter.categoryBits = 127;
            filter.maskBits = -1;

            groundBody = world.createBody(bodyDef);
            Fixture fixture = groundBody.createFixture(fixtureDef);
            fixture.setFilterData(filter);
            WallUserData wallUserData = new WallUserData();
            groundBody.setUserData(wallUserData);
            // Moving the centre to y 1.5 with a half height of 1.25 puts the top surface at 2.75
            // and the bottom at 0.25.
            groundBody.setTransform(0, 3 / 2f, 0);
            polygonShape.dispose();
        }
        {
            bg = new Image(atlas.createSprite("sky"));
            // The sky then spans x -4000 to 4000 and y -800 to 3400, behind everything added
            // later.
            bg.setSize(8000, 4200);
            bg.setPosition(-4000, -800);
            addActor(bg);
  
            Image ground = new Image(atlas.createSprite("mid_ground"));
            ground.setSize(8000,60);
            ground.setPosition(-4000, 200);
            addActor(ground);
        }
        // scene2d draws children in the order they were added. So the sky and ground strip sit
        // behind farGroup, then mid, near, weapon, role, effect, ult and text. groundGroup, which
        // holds platformGroup, is added last and draws over all of them.
        farGroup = new Group();
        addActor(farGroup);
          for (int i = 0; i < 40; i++) {
            Image ball = new Image(atlas.createSprite("star"));
            // Math.random() is in [0,1), so each star gets a scale below 1, x in [-2000, 2000) and
            // y in [800, 1800).
            ball.setScale((float) Math.random());
            ball.setPosition((float) (Math.random() * 4000 - 2000), (float) (Math.random() * 1000 + 800));
            farGroup.addActor(ball);
        }
        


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
        
        ultGroup = new Group();
        addActor(ultGroup);
        
        textGroup = new Group();
        addActor(textGroup);


        groundGroup = new Group();
        addActor(groundGroup);
        
        platformGroup = new Group();
        groundGroup.addActor(platformGroup);
        //far
        {
            Image far_cloud1 = new Image(atlas.createSprite("cloud1"));
            far_cloud1.setScale(2f);
            far_cloud1.setPosition(-1600,1220);
            farGroup.addActor(far_cloud1);
            
            Image far_cloud2 = new Image(atlas.createSprite("cloud2"));
            far_cloud2.setScale(2);
            far_cloud2.setPosition(0,1120);
            farGroup.addActor(far_cloud2);
            
            Image far_cloud3 = new Image(atlas.createSprite("cloud1"));
            far_cloud3.setScale(2);
            far_cloud3.setPosition(1600,1420);
            farGroup.addActor(far_cloud3);
            
            Image far_cloud4 = new Image(atlas.createSprite("cloud3"));
            far_cloud4.setScale(2);
            far_cloud4.setPosition(2600,1220);
            farGroup.addActor(far_cloud4);
            
            // One action on far_cloud1 moves all four clouds at 10 units per second. It wraps any
            // cloud past x 2000 back to -2500. Returning false keeps the action running every
            // frame, so the clouds move only while far_cloud1 is on the stage and acting.
            far_cloud1.addAction(new Action() {
                                     float speed1 = 10f;
                                     @Override
                                     public boolean act(float delta) {
                                         far_cloud1.moveBy(speed1*delta, 0);
                                         far_cloud2.moveBy(speed1*delta, 0);
                                         far_cloud3.moveBy(speed1*delta, 0);
                                         far_cloud4.moveBy(speed1*delta, 0);
                                         if (far_cloud1.getX() > 2000){
                                             far_cloud1.setX(-2500);
                                         }
                                         if (far_cloud2.getX() > 2000){
                                             far_cloud2.setX(-2500);
                                         }
                                         if (far_cloud3.getX() > 2000){
                                             far_cloud3.setX(-2500);
                                         }
                                         if (far_cloud4.getX() > 2000){
                                             far_cloud4.setX(-2500);
                                         }
                                         return false;
                                     }
                                 });

            Sprite sprite = atlas.createSprite("mountain");
            // The horizontal flip makes the left mountain a mirror image of the right one.
            sprite.flip(true,false);
            Image mountain1 = new Image(sprite);
            // The y is 220 - 35 = 185, which puts the mountain base below the ground line. The
            // ground tiles in groundGroup draw later and cover that lower edge.
            mountain1.setPosition(-1500,groundLine-35);
            mountain1.setScale(2);
            farGroup.addActor(mountain1);
            Image mountain2 = new Image(atlas.createSprite("mountain"));
            mountain2.setPosition(900,groundLine-35);
            mountain2.setScale(2);
            farGroup.addActor(mountain2);

            Image far_building11 = new Image(atlas.createSprite("far_building1"));
            far_building11.setPosition(-700, groundLine);
            far_building11.setScale(2);
            farGroup.addActor(far_building11);
            
            Image far_building12 = new Image(atlas.createSprite("far_building1"));
            far_building12.setPosition(1100, groundLine);
            far_building12.setScale(2.2f);
            farGroup.addActor(far_building12);

            Image far_building2 = new Image(atlas.createSprite("far_building2"));
            far_building2.setPosition(-400, groundLine);
            far_building2.setScale(2);
            farGroup.addActor(far_building2);
        }
        

        //mid
        {
            JianZhu jianzhu = new JianZhu(atlas);
            jianzhu.setPosition(800,groundLine+10);
            midGroup.addActor(jianzhu);
            
            Image mid_building12 = new Image(atlas.createSprite("mid_building2"));
            mid_building12.setPosition(1500, groundLine+10);
            mid_building12.setScale(2);
            midGroup.addActor(mid_building12);
            
            Image mid_building2 = new Image(atlas.createSprite("mid_building2"));
            mid_building2.setPosition(-1100, groundLine);
            mid_building2.setScale(2);
            midGroup.addActor(mid_building2);
            
            Image mid_building3 = new Image(atlas.createSprite("mid_building3"));
            mid_building3.setPosition(-500, groundLine);
            mid_building3.setScale(2);
            midGroup.addActor(mid_building3);
            
            Image mid_building4 = new Image(atlas.createSprite("mid_building4"));
            mid_building4.setPosition(100, groundLine);
            mid_building4.setScale(2);
            midGroup.addActor(mid_building4);
        }
           
        //ground
        for (int i = 0; i < 10; i++) {
            Image ground = new Image(atlas.createSprite("ground"));
            groundGroup.addActor(ground);
            // Tiles i = 0..9 sit edge to edge from -5 to +5 tile widths. Each y is 220 minus the
            // tile height, so every tile's top lies on groundLine.
            float groundX =(i - 5) * ground.getWidth();
            float groundY =(groundLine ) - ground.getHeight();
            ground.setPosition(groundX, groundY);
        }
        {
            Image ground = new Image(atlas.createSprite("deep_ground"));
            ground.setSize(8000, 1000);
            // This layer is 8000 by 1000, centred on x 0, with its top edge at y -96. It reaches
            // down to y -1096.
            ground.setPosition(-ground.getWidth() / 2,-96 - ground.getHeight());
            groundGroup.addActor(ground);
        }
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
    public void act(float delta) {
        super.act(delta);
        // Parallax step. Only the far and mid groups are shifted here; the other groups stay where
        // they are inside the map.
        farGroup.setPosition(-paintGroup.getX() * farScale,0);
        midGroup.setPosition(-paintGroup.getX() * midScale,0);
    }
}
