/*
 * Builds a Spine-animated role that throws stones: the constructor passes side-dependent values to
 * RealTimeRole, prepares the body layout file and blood effect, then calls init(). initWeapon
 * fills a pool of bullet-mode Box2D stones, and initSkeleton and initSkeletonBody load the
 * skeleton and give each Box2D attachment slot a static body. readyAttack sets attacking, which
 * lets act() turn the "bone" bone toward the stored degree each frame and move the guide line to
 * the "zuoshou" bone. attack fires the next pooled stone, and attack2 clears the flag and returns
 * to idle.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeStone;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RealTimeRoleUserData;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class RealTimeKimGang extends RealTimeRole {
    /**
     * Multiplier between the stored aim degree and the rotation given to the "bone" bone. At 1 the
     * bone turns by exactly the aim degree, and getDegree divides by the same value.
     */
    private float rotationScale = 1;
    /**
     * Aim angle last passed to setDegree. act() reads it only while attacking, and it is reset to
     * 0 when "atk" completes.
     */
    private float degree = 0;

    private Xml2Body xml2body;

    private RadialBlood radialBlood;

    public RealTimeKimGang(RealTimeGameMgr gameMgr,
                           boolean toRight,
                           Group weaponGroup,
                           RealTimePlayerAgent playerAgent,
                           int weaponNum) {
        // The four side-dependent int values are mirrored: facing right passes 1, 2, 4, 8 and
        // facing left passes 8, 4, 2, 1.
        super(gameMgr,
                "data/roles/kimgang/kimgang",
                "data/roles/kimgang/kimgang_gu",
                toRight,
                toRight ? 1 : 8,
                toRight ? 2 : 4,
                toRight ? 4 : 2,
                toRight ? 8 : 1,
                weaponGroup,
                playerAgent,
                weaponNum);

        // initSkeletonBody reads xml2body and initWeapon hands radialBlood to each stone, so both
        // are assigned before init() runs.
        xml2body = new Xml2Body("data/roles/kimgang/box2d_kimgang.xml");
        radialBlood = new RadialBlood(toRight);

        init();
        // Centres the health bar horizontally over the role (x = -width / 2) and raises it 200
        // units.
        hpBar.setPosition(-hpBar.getWidth() / 2, 200);

        // Non-looping animations leave bone values behind, so they snap back to setup pose when
        // they complete. Completing "atk" instead clears the aim through setDegree.
        state.addListener(new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void complete(AnimationState.TrackEntry entry)
            {
                String name = entry.getAnimation().getName();
                if (name.equals("atk2"))
                    skeleton.setToSetupPose();
                else if (name.equals("angry"))
                    skeleton.setToSetupPose();
                else if (name.equals("ult"))
                    skeleton.setToSetupPose();
                else if (name.equals("lucky"))
                    skeleton.setToSetupPose();
                else if (name.equals("taunt"))
                    skeleton.setToSetupPose();
                else if (name.equals("atk"))
                    setDegree(0, RealTimeKimGang.this.toRight);
            }
        });
    }

    @Override
    public void initWeapon()
    {
        super.initWeapon();

        // One stone per pool slot. attack() cycles through them by count, so the array length caps
        // how many stones exist before the oldest is reused.
        for (int i = 0; i < weapon.length; ++i)
        {
            Sprite tr = atlasHurt.createSprite("wuqi");
            Image img = new Image(tr);
            PolygonShape boxPoly = new PolygonShape();
            // Half-extents in world units at 0.0125 per pixel, with 20 pixels trimmed from the
            // width: a 100 by 40 image gives 0.5 by 0.25.
            boxPoly.setAsBox((img.getWidth() - 20) / 2 * 0.0125f, img.getHeight() / 2 * 0.0125f);

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            Body body = gameMgr.getWorld().createBody(bodyDef);
            // Bullet mode turns on continuous collision, so a fast stone is not stepped past thin
            // bodies between physics steps.
            body.setBullet(true);

            MassData md = new MassData();
            md.mass = 10;
            md.center.x = 0;
            md.center.y = 0;
            body.setMassData(md);

            Fixture fixture = body.createFixture(boxPoly, 1);
            // Adding a fixture with density makes Box2D recompute mass, so the 10-unit mass
            // centred on the body origin is set again afterwards.
            body.setMassData(md);

            fixture.setFriction(1);
            fixture.setRestitution(0);
            // setDensity after creation only changes the stored density; the body keeps the mass
            // just set.
            fixture.setDensity(1);

            Filter filter = new Filter();
            filter.categoryBits = (short) weaponCategoryBit;
            filter.maskBits = (short) weaponMaskBit;

            fixture.setFilterData(filter);

            // Box2D copies the shape into the fixture, so the native shape is released here.
            boxPoly.dispose();

            weapon[i] = new RealTimeStone(img, body, this, gameMgr, radialBlood);
            // Parks the idle body at (-10, -10); cast() positions it when the stone is thrown.
            body.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton()
    {
        super.initSkeleton();

        SkeletonData data = SV.getSkeletonData(atlasOk, true,
                "data/roles/kimgang/kimgang",
                true, 0.4f);

        skeleton = new Skeleton(data);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");

        // Facing left mirrors the skeleton horizontally.
        skeleton.setFlipX(!toRight);

        // No mixes are set, so animation changes switch without blending.
        AnimationStateData stateData = new AnimationStateData(data);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody()
    {
        super.initSkeletonBody();

        float boxWidthScalar = 1.25f;
        float boxHeightScalar = 1.25f;
        float boxOriginXScalar = 0.0050000004f;
        float boxOriginYScalar = 0.0050000004f;
        float dxScalar = 2.5f;
        float dyScalar = 2.5f;

        new Vector2();

        // Only slots whose current attachment is a Box2dAttachment get a body; all others are
        // skipped.
        for (Slot slot : skeleton.getSlots())
        {
            if (!(slot.getAttachment() instanceof Role.Box2dAttachment))
                continue;

            Role.Box2dAttachment att = (Role.Box2dAttachment) slot.getAttachment();

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;

            // The attachment's path selects the shape in the XML file. Width and height are scaled
            // by 1.25 and the offsets by 2.5, and toRight plus the body category and mask bits
            // come from the role.
            att.body = xml2body.createBody(att.getPath(), gameMgr.getWorld(),
                    bodyDef,
                    att.getWidth() * boxWidthScalar,
                    att.getHeight() * boxHeightScalar,
                    boxOriginXScalar,
                    boxOriginYScalar,
                    toRight,
                    bodyCategoryBit,
                    bodyMaskBit,
                    att.getX() * dxScalar,
                    att.getY() * dyScalar,
                    att.getRotation());

            // A null result leaves the slot without a body and skips damping, user data and mass.
            if (att.body == null)
                continue;

            att.body.setLinearDamping(0.7f);
            att.body.setAngularDamping(0.9f);

            RealTimeRoleUserData rud = new RealTimeRoleUserData();
            rud.name = slot.getData().getName();
            rud.roleRef = this;

            // Hits on the "tou" slot's body are flagged as critical hits.
            if (slot.getData().getName().equals("tou"))
                rud.isCriticalHit = true;

            att.body.setUserData(rud);

            MassData md = new MassData();
            md.mass = 1000;
            att.body.setMassData(md);
        }
    }

    @Override
    public void initState()
    {
        super.initState();
        idle();
    }

    @Override
    public void readyAttack()
    {
        super.readyAttack();

        // Resetting to setup pose first stops bone values left by the previous animation from
        // carrying into "atk".
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        // Enables the per-frame aiming in act().
        attacking = true;
    }

    @Override
    public void attack(float degree, float power)
    {
        super.attack(degree, power);

        Bone bone = skeleton.findBone("zuoshou");
        skeleton.findSlot("zuoshou");

        // Round-robin pick from the pool: with 3 stones and count 4, index 4 % 3 = 1 is reused.
        RealTimeStone w = (RealTimeStone) weapon[count % weapon.length];
        w.reuse();
        weaponGroup.addActor(w);

        // The spawn point is 80 pixels out from the "zuoshou" bone along the aim angle, using
        // degreesToRadians as degrees to radians. At 90 degrees the stone starts 80 above the bone. The
        // last argument is true unless the angle lies strictly between 90 and 270, which is the
        // leftward half.
        w.cast(getX() + bone.getWorldX() + (float) (80.0 * Math.cos(MathUtils.degreesToRadians * degree)),
                getY() + bone.getWorldY() + (float) (80.0 * Math.sin(MathUtils.degreesToRadians * degree)),
                degree, power,
                true, !(degree < 270 && degree > 90));

        ++count;

        // Plays UI sound 8, then hands off to attack2 for the follow-through animation and the
        // return to idle.
        AM.instance().playUISound(8);
        attack2();

    }

    @Override
    public void attack2()
    {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        // "atk2" plays once, and "idle" is queued to loop after it with no extra delay.
        state.setAnimation(0, "atk2", false);
        state.addAnimation(0, "idle", true, 0f);
        // Clearing attacking stops act() from steering the aim bone.
        attacking = false;
    }

    @Override
    public void idle()
    {
        super.idle();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        // Setup pose first, so "idle" starts from a clean pose.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    @Override
    public void setDegree(float degree, boolean toRight)
    {
        // Only stores the angle and sets the flip; the bone is rotated later in act().
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public float getDegree()
    {
        // Divides by rotationScale; at 1 the base value passes through unchanged.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Aiming runs only between readyAttack and attack2, and not at all once the player is
        // dead.
        if (!attacking || realTimePlayerAgent.isDead()) return;
        Bone bg = skeleton.findBone("bone");
        bg.setRotation(degree * rotationScale);
        // World transforms must be recomputed after the rotation, before updateBox2DBone and the
        // bone world positions below use them.
        skeleton.updateWorldTransform();
        updateBox2DBone();
        Bone zuoshou = skeleton.findBone("zuoshou");
        // The guide line starts at the "zuoshou" bone, which has just moved with the rotated
        // "bone".
        guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
    }
}
