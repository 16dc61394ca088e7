/*
 * Builds a Spine-animated role that throws boomerangs, with a constructor, init(), a pool of
 * bullet-mode Box2D weapons and a static body per Box2D attachment slot. Before reading slot
 * attachments, it applies the "idle" pose at time zero, and it removes collision from the "wuqi"
 * slot's body. readyAttack sets attacking, so act() turns the "bone" bone by 0.3 of the stored
 * degree and moves the guide line to the "zuoshou" bone. attack casts the next boomerang from the
 * "wuqi" bone, and attack2 returns to idle. When "win" completes, afterWin schedules a repeating
 * idle, taunt, idle, win sequence.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeBoomerang;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RealTimeRoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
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

public class RealTimeMaui extends RealTimeRole {
    /**
     * The bone turns only 0.3 of the aim degree, so aiming at 60 rotates "bone" by 18. getDegree
     * divides by the same factor.
     */
    private float rotationScale = 0.3f;
    /**
     * Aim angle stored by setDegree. act() applies it to the bone only while attacking.
     */
    private float degree = 0;

    private Xml2Body xml2body;

    private RadialBlood radialBlood;

    public RealTimeMaui(RealTimeGameMgr gameMgr,
                        boolean toRight,
                        Group weaponGroup,
                        RealTimePlayerAgent playerAgent,
                        int weaponNum) {
        super(gameMgr,
                "data/roles/maui/tuzhu",
                "data/roles/maui/maui_gu",
                toRight,
                toRight ? 1 : 8,
                toRight ? 2 : 4,
                toRight ? 4 : 2,
                toRight ? 8 : 1,
                weaponGroup,
                playerAgent,
                weaponNum);

        // initSkeletonBody reads xml2body and initWeapon passes radialBlood to each boomerang, so
        // both are assigned before init().
        xml2body = new Xml2Body("data/roles/maui/box2d_maui.xml");
        radialBlood = new RadialBlood(toRight);

        init();

        // Health bar centred over the role and raised 190 units.
        hpBar.setPosition(-hpBar.getWidth() / 2, 190);

        // Completing "atk2" or "angry" resets to setup pose. Completing "win" also starts
        // afterWin, so the victory sequence begins again each time "win" ends.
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
                else if (name.equals("win"))
                {
                    skeleton.setToSetupPose();
                    afterWin();
                }

            }
        });
    }

    @Override
    public void initWeapon()
    {
        super.initWeapon();

        for (int i = 0; i < weapon.length; ++i)
        {
            Sprite tr = atlasHurt.createSprite("wuqi");
            Image img = new Image(tr);
            PolygonShape boxPoly = new PolygonShape();
            // Trims 30 pixels of width and 20 of height from the sprite before scaling by 0.0125:
            // a 110 by 60 sprite gives half-extents 0.5 by 0.25, centred and unrotated.
            boxPoly.setAsBox((tr.getWidth() - 30) / 2 * 0.0125f, (tr.getHeight() - 20) / 2 * 0.0125f, new Vector2(0,0), 0);

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            Body body = gameMgr.getWorld().createBody(bodyDef);

            // Continuous collision keeps the fast-moving boomerang from passing through bodies
            // between steps.
            body.setBullet(true);

            MassData md = new MassData();
            md.mass = 1;
            md.center.x = 0;
            md.center.y = 0;
            body.setMassData(md);

            Fixture fixture = body.createFixture(boxPoly, 1);
            // Reapplies mass 1 centred on the origin, because createFixture with a density
            // replaced the mass set above.
            body.setMassData(md);
            fixture.setFriction(1);
            fixture.setRestitution(0);
            // Changing density after creation does not recompute the mass.
            fixture.setDensity(0.1f);

            Filter filter = new Filter();
            filter.categoryBits = (short) weaponCategoryBit;
            filter.maskBits = (short) weaponMaskBit;

            fixture.setFilterData(filter);

            // The fixture holds its own copy of the shape, so the native shape is released here.
            boxPoly.dispose();

            weapon[i] = new RealTimeBoomerang(img, body, this, gameMgr, radialBlood);
            // Parked at (-10, -10) until cast() moves it.
            body.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton()
    {
        super.initSkeleton();

        SkeletonData data = SV.getSkeletonData(atlasOk, true,
                "data/roles/maui/tuzhu",
                true, 0.4f);

        skeleton = new Skeleton(data);
        skeleton.setPosition(0, 0);
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(data);
        // Blends from "atk" into "idle" over 0.1 seconds; every other change switches without
        // blending.
        stateData.setMix("atk", "idle", 0.1f);

        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody()
    {
        super.initSkeletonBody();

        // Applying "idle" at time zero and updating world transforms poses the skeleton first, so
        // each slot holds the attachment that "idle" shows when the bodies are built below.
        state.setAnimation(0, "idle", false);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        float boxWidthScalar = 1.25f;
        float boxHeightScalar = 1.25f;
        float boxOriginXScalar = 0.0050000004f;
        float boxOriginYScalar = 0.0050000004f;
        float dxScalar = 2.5f;
        float dyScalar = 2.5f;

        new Vector2();

        for (Slot slot : skeleton.getSlots())
        {
            if (!(slot.getAttachment() instanceof Role.Box2dAttachment))
                continue;

            Role.Box2dAttachment att = (Role.Box2dAttachment) slot.getAttachment();

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;

            // The path picks the shape in the XML file. Sizes are scaled by 1.25, offsets by 2.5,
            // and the origin factors are 0.005.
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

            // With no body returned, the rest of this slot's setup is skipped.
            if (att.body == null)
                continue;

            att.body.setLinearDamping(0.7f);
            att.body.setAngularDamping(0.9f);

            RealTimeRoleUserData rud = new RealTimeRoleUserData();
            rud.name = slot.getData().getName();
            rud.roleRef = this;

            if (slot.getData().getName().equals("tou"))
                rud.isCriticalHit = true;

            att.body.setUserData(rud);

            // the weapon slot's body does not collide with anything
            if (slot.getData().getName().equals("wuqi"))
                for (Fixture fix : att.body.getFixtureList())
                    fix.setFilterData(GM.instance().getEmptyFilter());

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

        // Setup pose first, so "atk" starts without leftover bone values.
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        attacking = true;
    }

    @Override
    public void attack(float degree, float power)
    {
        super.attack(degree, power);

        // Boomerangs spawn from the "wuqi" bone, while the guide line in act() follows "zuoshou".
        Bone bone = skeleton.findBone("wuqi");

        // Round-robin pool pick: count 5 with 2 boomerangs reuses index 1.
        RealTimeBoomerang w = (RealTimeBoomerang) weapon[count % weapon.length];
        w.reuse();
        weaponGroup.addActor(w);

        // The spawn point sits 80 units from the "wuqi" bone along the aim angle, so at 0 degrees
        // it is 80 to the right. The last argument is false for angles strictly between 90 and
        // 270.
        w.cast(getX() + bone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 80.0),
                getY() + bone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 80.0),
                degree, power,
                true, !(degree < 270 && degree > 90));
        ++count;

        // Plays UI sound 7, then attack2 plays the follow-through and queues idle.
        AM.instance().playUISound(7);
        attack2();

    }

    @Override
    public void attack2()
    {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        // "atk2" plays once, with looping "idle" queued behind it.
        state.setAnimation(0, "atk2", false);
        state.addAnimation(0, "idle", true, 0f);
        // Stops act() from aiming.
        attacking = false;
    }

    @Override
    public void idle()
    {
        super.idle();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        // Clears leftover bone values before looping "idle".
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    /**
     * Runs when "win" completes. It plays idle, then uses three KTimers with delays 4, 6 and 10 to
     * switch to looping "taunt", back to looping "idle", then a single "win", whose completion
     * calls afterWin again.
     */
    public void afterWin()
    {
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
        // Each callback resets to setup pose before its animation, so the previous animation
        // leaves no bone values behind.
        new KTimer(4.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", true);
            }
        });

        new KTimer(6.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "idle", true);
            }
        });

        new KTimer(10.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });
    }

    @Override
    public float getDegree()
    {
        // Divides by 0.3, so a base value of 18 becomes 60, the inverse of the factor act()
        // applies to the bone.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Stores the angle and sets the flip for facing; the bone rotation waits for act().
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Aims only while attacking and while the player is alive.
        if (!attacking || realTimePlayerAgent.isDead()) return;
        Bone bg = skeleton.findBone("bone");
        bg.setRotation(degree * rotationScale);
        // World transforms are recomputed after rotating, so updateBox2DBone and the "zuoshou"
        // position see the new angle.
        skeleton.updateWorldTransform();
        updateBox2DBone();
        Bone zuoshou = skeleton.findBone("zuoshou");
        guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
    }
}
