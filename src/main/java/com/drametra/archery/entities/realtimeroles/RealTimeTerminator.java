/*
 * Drives a grenade-throwing role: its Spine skeleton gets a static physics body for each box2d
 * attachment slot, built from an XML shape file, and a pool of grenades is built with dynamic
 * bullet bodies. readyAttack sets attacking. attack takes the next pooled grenade, casts it from
 * the grenade bone, then plays atk2 back into idle, which clears attacking. While attacking, act
 * turns the aim bone by the stored degree and moves the guide line to the left-hand bone. A
 * completion listener returns finished animations to the setup pose, and a completed win restarts
 * the victory cycle in afterWin.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeShouLei;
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

public class RealTimeTerminator extends RealTimeRole {
    /**
     * Ratio between aim angle and bone rotation in act: an aim of 100 degrees turns the bone 30
     * degrees, and getDegree divides by the same 0.3.
     */
    private float rotationScale = 0.3f;
    /**
     * Last aim angle given to setDegree; act reads it only while attacking.
     */
    private float degree = 0;
    private Xml2Body xml2body;
    private RadialBlood radialBlood;

    public RealTimeTerminator(final RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, RealTimePlayerAgent playerAgent, int weaponNum){
        super(gameMgr, "data/roles/terminator/soldier", "data/roles/terminator/terminator_gu", toRight, toRight ? 1 : 8, toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup, playerAgent, weaponNum);
        xml2body = new Xml2Body("data/roles/terminator/box2d_terminator.xml");
        radialBlood = new RadialBlood(toRight);
        init();
        // Centers the health bar over the role: a bar 100 pixels wide gets x of -50, and it sits
        // 180 pixels above the role origin.
        hpBar.setPosition(-hpBar.getWidth()/2f, 180);

        // When atk2, angry or win ends, the skeleton is reset to the setup pose so bones keyed by
        // that animation don't keep its last frame; only a finished win goes on to afterWin.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();
                if(animationName.equals("atk2")){
                    skeleton.setToSetupPose();
                }
                else if(animationName.equals("angry")){
                    skeleton.setToSetupPose();
                }
                else if(animationName.equals("win")){
                    skeleton.setToSetupPose();
                    afterWin();
                }
            }
        });
    }

    public void initWeapon(){
        super.initWeapon();
        // The sprite is used only for its size, so each grenade's physics box matches the image.
        Sprite wuqiTr = atlasHurt.createSprite("shoulei");

        // Builds one pooled grenade per weapon slot; attack cycles through them by count.
        for(int i=0;i<weapon.length;i++){
            PolygonShape wuqiBoxPoly = new PolygonShape();
            // Half extents convert pixels to world units at 0.0125 per pixel, so a 32 by 24 pixel
            // sprite gives a box 0.4 by 0.3 units.
            wuqiBoxPoly.setAsBox(wuqiTr.getWidth()/2f * .0125f, wuqiTr.getHeight()/2f * .0125f, new Vector2(0,0), 0);

            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            // Bullet mode turns on continuous collision for this fast body, so it can't pass
            // through a thin body within one step.
            wuqiBody.setBullet(true);
            MassData wuqiMd = new MassData();
            wuqiMd.mass = 1f;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            wuqiBody.setMassData(wuqiMd);

            {
                Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
                // Mass is set again after the fixture is added, because creating a fixture with
                // nonzero density recomputes the body's mass.
                wuqiBody.setMassData(wuqiMd);
                fixture1.setFriction(1.f);
                fixture1.setRestitution(0.f);
                fixture1.setDensity(0.1f);
                Filter f = new Filter();
                f.categoryBits = (short) weaponCategoryBit;
                f.maskBits = (short) weaponMaskBit;
                fixture1.setFilterData(f);
                // The fixture keeps its own copy of the shape, so the shape can be released on
                // each pass.
                wuqiBoxPoly.dispose();
            }
            // Every grenade shares the role's single RadialBlood effect.
            weapon[i] = new RealTimeShouLei(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
            // Parks the body at (-10,-10) world units, which is 800 pixels left of and below the
            // origin, until cast places it.
            wuqiBody.setTransform(new Vector2(-10,-10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/terminator/soldier", true, .4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // A left-facing role gets a horizontally flipped skeleton, the same rule setDegree applies
        // later.
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Blends atk into idle over 0.1 seconds instead of snapping between them.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // Idle is applied and world transforms are updated first, so the attachment positions and
        // rotations read below come from the idle pose.
        state.setAnimation(0, "idle", false);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Attachment sizes are scaled by 1.25 and offsets by 2.5 before the XML shapes are built;
        // an attachment at x 10 gets a body offset of 25.
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = 2.5f;

        Vector2 scale = new Vector2();
        for (Slot slot : skeleton.getSlots()) {
            // Only Box2dAttachment slots get a body; other slots are only drawn.
            if(!(slot.getAttachment() instanceof Role.Box2dAttachment))
                continue;

            Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef,
                    attachment.getWidth()*halfWidthScale,
                    attachment.getHeight()*halfHeightScale,
                    originXScale, originYScale, toRight,
                    bodyCategoryBit, bodyMaskBit,
                    attachment.getX() * dxScale, attachment.getY() * dyScale, attachment.getRotation());

            // When createBody returns null, the slot is left with no damping, user data or mass.
            if (attachment.body != null) {
                attachment.body.setLinearDamping(.7f);
                attachment.body.setAngularDamping(.9f);
                RealTimeRoleUserData rud = new RealTimeRoleUserData();
                rud.name = slot.getData().getName();
                rud.roleRef = this;
                // Hits on the "tou" slot are flagged as critical through its user data.
                if(slot.getData().getName().equals("tou")){
                    rud.isCriticalHit = true;
                }
                attachment.body.setUserData(rud);

                // The held grenade's fixtures take GM's empty filter in place of the body category
                // and mask bits.
                if(slot.getData().getName().equals("shoulei")) {
                    for (Fixture fixture : attachment.body.getFixtureList())
                        fixture.setFilterData(GM.instance().getEmptyFilter());
                }

                MassData md = new MassData();
                md.mass = 1000f;
                attachment.body.setMassData(md);
            }
        }
    }

    @Override
    public void initState() {
        super.initState();
        // The role starts in looping idle once the base state is set.
        idle();
    }
    @Override
    public void readyAttack() {
        super.readyAttack();
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        // Setting attacking makes act follow the aim each frame until attack2 clears it.
        attacking = true;
    }

    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);

        Bone wuqiBone = skeleton.findBone("shoulei");
        Slot wuqiSlot = skeleton.findSlot("shoulei");
        // Picks grenades round-robin: with a pool of 3, the fifth throw (count 4) uses slot 1.
        RealTimeShouLei shoulei = (RealTimeShouLei)weapon[count%weapon.length];
        // With a small pool, the chosen grenade may still belong to an earlier throw, so it is
        // reset before it is cast again.
        shoulei.reuse();
        // In the cast below, the last argument is true when the angle is 90 or less, or 270 or
        // more: 45 gives true, 180 gives false.
        weaponGroup.addActor(shoulei);
        // The spawn point is 40 pixels from the grenade bone along the aim; degreesToRadians converts
        // degrees to radians, so 90 degrees puts it 40 pixels straight up.
        shoulei.cast(getX() + wuqiBone.getWorldX() + (float) (40 * Math.cos(MathUtils.degreesToRadians * degree)),
            getY() + wuqiBone.getWorldY() + (float) (40 * Math.sin(MathUtils.degreesToRadians * degree)),
            degree, power, true, !(degree<270 && degree>90));
        // count advances after each throw so the next attack takes the next pool slot.
        count++;
        AM.instance().playUISound(8);
        // attack2 plays atk2 and then idle, and clears attacking so act stops moving the aim.
        attack2();
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        // Queued with delay 0, looping idle starts as soon as atk2 finishes.
        state.addAnimation(0, "idle", true, 0);
        attacking = false;
    }

    @Override
    public void idle() {
        super.idle();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        // The pose is reset first so bones set by the previous animation don't carry into idle.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    /**
     * Loops the victory display: idle now, then taunt, idle and a one-shot win from timers of 4, 6
     * and 10. When win completes, the constructor's listener calls afterWin again and the cycle
     * repeats.
     */
    public void afterWin(){
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);

        new KTimer(4f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", true);
            }
        });

        new KTimer(6f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "idle", true);
            }
        });

        new KTimer(10f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });
    }

    public float getDegree(){
        // Undoes the 0.3 scale: a base angle of 30 comes back as 100.
        return super.getDegree()/rotationScale;
    }

    /**
     * Only flips and stores here; the bone turns in act on a later frame, and only while
     * attacking.
     */
    public void setDegree(float degree, boolean toRight){
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Stop aiming updates once the player is dead.
        if(attacking && !realTimePlayerAgent.isDead()) {
            // The aim bone is turned and world transforms are recomputed before updateBox2DBone
            // and before the left-hand bone is read, so both see this frame's pose.
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree*rotationScale);
            skeleton.updateWorldTransform();
            updateBox2DBone();

            Bone zuoshou = skeleton.findBone("zuoshou");
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }
}
