/*
 * Runs the Andrew role, which throws phones. The constructor hands asset paths and side-mirrored
 * values to the base class, then calls init(). The overrides below build the Spine skeleton and
 * its animation state, a static Box2D body for each Box2dAttachment slot, and a fixed pool of
 * dynamic phone bodies. readyAttack sets attacking, and each act() call then turns the "bone" bone
 * toward the stored degree and moves the guide line. attack() throws the next phone in the pool
 * and calls attack2(), which plays "atk2", queues "idle" and clears attacking.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimePhone;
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
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class RealTimeAndrew extends RealTimeRole {

    /**
     * Scales the aim angle down before it turns the skeleton. With degree 60, act() rotates "bone"
     * by 18. getDegree divides by the same value, so it undoes that scaling.
     */
    private float rotationScale = 0.3f;
    private float degree = 0;
    /**
     * Holds the body definitions that initSkeletonBody turns into one static body per attachment.
     */
    private Xml2Body xml2body = new Xml2Body("data/roles/andrew/box2d_andrew.xml");
    private RadialBlood radialBlood;

    public RealTimeAndrew(RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, final RealTimePlayerAgent playerAgent, int weaponNum) {
        // The four int arguments swap order with the side. They are 1, 2, 4, 8 when facing right
        // and 8, 4, 2, 1 when facing left.
        super(gameMgr,
                "data/roles/andrew/andrew",
                "data/roles/andrew/andrew_gu",
                toRight,
                toRight ? 1 : 8, toRight ? 2 : 4,
                toRight ? 4 : 2, toRight ? 8 : 1,
                weaponGroup, playerAgent, weaponNum);

        // Must exist before initWeapon runs, because every RealTimePhone in the pool gets this
        // same instance.
        radialBlood = new RadialBlood(toRight);
        init();
        hpBar.setPosition(-hpBar.getWidth() / 2, 150);

        // state is assigned in initSkeleton and must be non-null here. When "atk2", "angry", "ult"
        // or "win" finishes, the skeleton returns to its setup pose. A finished "win" also starts
        // afterWin.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            public void complete (AnimationState.TrackEntry entry) {
                String animName = entry.getAnimation().getName();
                if (animName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animName.equals("angry")) {
                    skeleton.setToSetupPose();
                } else if (animName.equals("ult")) {
                    skeleton.setToSetupPose();
                } else if(animName.equals("win")){
                    skeleton.setToSetupPose();
                    afterWin();
                }
            }
        });
    }

    public void initWeapon() {
        super.initWeapon();
        // This sprite is only read for its size, which sets the box size of every phone body.
        Sprite wuqiTr = atlasHurt.createSprite("phone_front");

        for (int i = 0; i < weapon.length; i ++ ) {
            PolygonShape wuqiBoxPoly = new PolygonShape();
            // Converts pixels to world units at 0.0125 per pixel. A 40x80 sprite gives
            // half-extents of 0.25 x 0.5, so the box is 0.5 x 1.0, centred on the body origin.
            wuqiBoxPoly.setAsBox(wuqiTr.getWidth() / 2.0f * 0.0125f,
                                wuqiTr.getHeight() / 2.0f * 0.0125f,
                                new Vector2(0, 0), 0);
            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            // Continuous collision, so a fast phone does not pass through thin bodies between
            // steps.
            wuqiBody.setBullet(true);

            MassData wuqiMd = new MassData();
            wuqiMd.mass = 1.0f;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            // createFixture with a density makes Box2D recompute the mass. That is why the mass of
            // 1 is set again after the fixture is added. The later setDensity does not change the
            // mass until the mass data is reset.
            wuqiBody.setMassData(wuqiMd);

            Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
            wuqiBody.setMassData(wuqiMd);
            fixture1.setFriction(1f);
            fixture1.setRestitution(0f);
            fixture1.setDensity(0.1f);

            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            // Weapon category and mask bits come from the base class and decide what the phone can
            // hit.
            fixture1.setFilterData(f);

            // Box2D copies the shape into the fixture, so the native shape can be freed once the
            // fixture exists.
            wuqiBoxPoly.dispose();
            weapon[i] = new RealTimePhone(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
            // Parks the unused phone at (-10, -10) until cast() places it.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/andrew/andrew", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // The skeleton art faces right, so it is mirrored when the role faces left.
        skeleton.setFlipX(toRight ? false : true);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Blends "atk" into "idle" over 0.1 s instead of snapping between them.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    public void initSkeletonBody() {
        super.initSkeletonBody();

        // Poses the skeleton at the first frame of "idle" and updates world transforms before any
        // body is built.
        state.setAnimation(0, "idle", false);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        float hwRatio = 1.25f;
        float hhRatio = 1.25f;

        float xRatio = 0.0050000004f;
        float yRatio = 0.0050000004f;

        float xRatio2 = 2.5f;
        float yRatio2 = 2.5f;

        Vector2 bodyPos = new Vector2();

        for (Slot slot : skeleton.getSlots()) {
            // Only slots that hold a Box2dAttachment get a physics body. Other slots are skipped.
            if (!(slot.getAttachment() instanceof Role.Box2dAttachment)) continue;

            Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            // Width and height are scaled by 1.25 and the attachment offset by 2.5. The facing
            // side and the body collision bits are passed through as well.
            attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef,
                    attachment.getWidth() * hwRatio, attachment.getHeight() * hhRatio,
                    xRatio, yRatio, toRight,
                    bodyCategoryBit, bodyMaskBit,
                    attachment.getX() * xRatio2, attachment.getY() * yRatio2,
                    attachment.getRotation());

            // If no body could be built for this attachment path, the slot is left without a body
            // and without user data.
            if (attachment.body == null) continue;

            attachment.body.setLinearDamping(0.7f);
            attachment.body.setAngularDamping(0.9f);

            RealTimeRoleUserData rud = new RealTimeRoleUserData();
            rud.name = slot.getData().getName();
            rud.roleRef = this;
            // A hit on the "tou" slot is flagged as a critical hit.
            if (slot.getData().getName().equals("tou")) rud.isCriticalHit = true;
            attachment.body.setUserData(rud);

            MassData md = new MassData();
            md.mass = 1000;
            attachment.body.setMassData(md);
        }
    }

    @Override
    public void initState() {
        super.initState();
        idle();
    }

    public void readyAttack() {
        super.readyAttack();
        // Setting attacking makes act() start aiming the skeleton and guide line on each frame.
        attacking = true;
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
    }

    /**
     * degree is in degrees (degreesToRadians = π/180).
     */
    public void attack(float degree, float power) {
        super.attack(degree, power);
        Bone wuqiBone = skeleton.findBone("youshou2");

        // Takes pool slots round-robin. With 3 phones and count 5, weapon[2] is reused, so a phone
        // still in flight can be recast.
        RealTimePhone phone = (RealTimePhone) weapon[count % weapon.length];
        phone.reuse();
        weaponGroup.addActor(phone);
        // Spawns 20 units out along the aim direction from the world position of "youshou2",
        // shifted by the actor position. At degree 0 this adds 20 to x. The last flag is false
        // only when degree is strictly between 90 and 270.
        phone.cast(getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 20),
                   getY() + wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 20),
                   degree, power, true, !(degree < 270 && degree > 90));
        count ++;

        AM.instance().playUISound(7);

        // Ends the aiming phase. attack2 clears attacking, so act() stops turning the bone.
        attack2();
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        // Queues looping "idle" to start as soon as "atk2" ends.
        state.addAnimation(0, "idle", true, 0);

        attacking = false;
    }

    public void idle() {
        super.idle();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    /**
     * Schedules "taunt" at 4, "idle" at 6 and a one-shot "win" at 10, in KTimer's units. When
     * "win" completes, the listener calls afterWin again, so the sequence keeps repeating.
     */
    public void afterWin() {
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);

        new KTimer(4, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", true);
            }
        });

        new KTimer(6, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "idle", true);
            }
        });

        new KTimer(10, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });
    }

    public float getDegree() {
        // Undoes the 0.3 scaling. A base value of 18 returns 60.
        return super.getDegree() / rotationScale;
    }

    /**
     * Stores the angle locally for act() and does not pass it to the base class. toRight only
     * flips the skeleton.
     */
    public void setDegree(float degree, boolean toRight) {
        skeleton.setFlipX(toRight ? false : true);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Aiming updates happen only between readyAttack and attack2, and only while the agent is
        // alive.
        if (attacking && !realTimePlayerAgent.isDead()) {
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            // World transforms must be updated before reading "zuoshou". Otherwise the guide line
            // would sit at the pre-rotation hand position.
            skeleton.updateWorldTransform();

            Bone zuoshou = skeleton.findBone("zuoshou");

            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
            updateBox2DBone();

            // For non-negative angles the bone is shifted with its rotation. At degree 50 the
            // rotation is 15, so the position becomes (-6, 5.5).
            if (degree >= 0) {
                bone.setPosition(bone.getRotation() * -0.4f, 10 - bone.getRotation() * 0.3f);
            }
        }
    }
}
