/*
 * Newton is one playable fighter: it drives a Spine skeleton and the Box2D bodies attached to its
 * slots, throws pooled Apple projectiles and casts a Moon skill weapon. The skeleton is built in
 * initSkeleton. initSkeletonBody then builds a static body for each Box2dAttachment slot from the
 * "hit" pose, using shapes loaded from the XML file. An attack has three steps: readyAttack sets
 * attacking, act then rotates "bone" toward the stored degree on every frame, and attack launches
 * the next apple and calls attack2, which clears attacking. Most reactions (hit, fall, anger,
 * luck, win, shock) set animations and schedule later pose or state changes through KTimer
 * callbacks.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Apple;
import com.drametra.archery.entities.weapons.skillweapon.Moon;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class Newton extends Role {
    private boolean isCastSkilling = false;
    /**
     * The aim angle is multiplied by this before it rotates "bone". For example, a degree of 60
     * gives a bone rotation of 18, and getDegree divides by the same factor to map back.
     */
    private float rotationScale = 0.3f;
    /**
     * Holds the last aim angle given to setDegree; act reads it only while attacking is true.
     */
    private float degree = 0;
    /**
     * Counts electric-shock ticks and is never reset, so the modulo-6 flicker phase carries over
     * from one shock to the next.
     */
    private int shockCount = 0;

    /**
     * Body shapes are looked up in this file by attachment path when initSkeletonBody builds each
     * slot's body.
     */
    private Xml2Body xml2body = new Xml2Body("data/roles/newton/box2d_newton.xml");

    private SkillWeapon skillWeapon;

    private RadialBlood radialBlood;

    public Newton(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent) {

        // Each of the four side-dependent values is a single bit, and their order reverses for the
        // left-facing side: true gives 1, 2, 4, 8 and false gives 8, 4, 2, 1.
        super(gameMgr, "data/roles/newton/newton", "data/roles/newton/newton_gu", toRight,
                toRight ? 1 : 8,
                toRight ? 2 : 4,
                toRight ? 4 : 2,
                toRight ? 8 : 1,
                weaponGroup, ultGroup,
                duelReferee, playerAgent);
        radialBlood = new RadialBlood(toRight);

        // radialBlood is assigned before init(), and initWeapon hands it to every Apple, so it
        // must exist by the time the weapons are built.
        init();

        // Centres the HP bar horizontally at height 180 and places the arrow 25 units above it.
        hpBar.setPosition(-hpBar.getWidth()/2, 180);
        arrow.setPosition(0, hpBar.getY() + 25);

        // The Moon is added to ultGroup before its own init is called.
        skillWeapon = new Moon(gameMgr);
        ultGroup.addActor(skillWeapon);
        skillWeapon.init();

        // When the one-shot taunt, atk2, ult or win animations finish, the skeleton is reset to
        // its setup pose so their bone changes do not linger. Finishing "win" also calls afterWin,
        // which plays "win" again after 6 seconds, so the celebration repeats.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete (AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();
                if (animationName.equals("taunt")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("ult")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("win")) {
                    skeleton.setToSetupPose();
                    afterWin();
                }
            }
        });
    }

    @Override
    public void beHit(boolean repel, int hitType) {
        // Snaps to idle and applies it immediately, so the world transforms match a known pose
        // before the hit reaction is chosen.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", false);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        if (!this.playerAgent.getBattleAgent().isDead) { // 活
            skeleton.setToSetupPose();
            state.setAnimation(0, "hit", false);
            // The check inside the callback is needed because the fighter can die during the
            // 2.5-second wait. If it is still alive, every slot body is made static again with
            // canDemage re-enabled, and then angry runs.
            new KTimer(2.5f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    for (Slot slot : skeleton.getSlots()) {
                        if (slot.getAttachment() instanceof Box2dAttachment) {
                            Box2dAttachment attachment = (Box2dAttachment)slot.getAttachment();
                            if (attachment.body != null) {
                                attachment.body.setType(BodyDef.BodyType.StaticBody);
                                ((RoleUserData)attachment.body.getUserData()).canDemage = true;
                            }
                        }
                    }

                    angry();
                }
            });
        } else { // 死
            // Dead branch: behaviour is reset, the hit animation is set, and dieWithHitType
            // handles the rest according to hitType.
            resetBehaviour();
            String[] hideSlotName = {};
            for (int i = 0; i < hideSlotName.length; i++) {
                setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
            }
            skeleton.setToSetupPose();
            state.setAnimation(0, "hit", false);
            String[] hideSlotName2 = {};
            for (int i = 0; i < hideSlotName2.length; i++) {
                setVisiable(skeleton.findSlot(hideSlotName2[i]).getAttachment(), false);
            }

            dieWithHitType(hitType);
        }
    }

    @Override
    public void initWeapon() {
        super.initWeapon();
        for (int i = 0; i < weapon.length; i++) {
            // Each pooled apple is a 0.5 by 0.5 box (half extents 0.25) on a dynamic bullet body,
            // so fast throws get continuous collision. It uses the weapon category and mask bits.
            PolygonShape appleBoxPoly = new PolygonShape();
            appleBoxPoly.setAsBox(0.25f, 0.25f, new Vector2(0, 0), 0);
            BodyDef appleBodyDef = new BodyDef();
            appleBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body appleBody = gameMgr.getWorld().createBody(appleBodyDef);
            appleBody.setBullet(true);
            MassData appleMd = new MassData();
            appleMd.mass = 2;
            appleMd.center.x = 0;
            appleMd.center.y = 0;
            appleBody.setMassData(appleMd);
            Fixture fixture1 = appleBody.createFixture(appleBoxPoly, 1);
            // createFixture with density 1 recomputes the mass from the shape, so mass 2 is
            // applied again here. The later setDensity does not recompute mass, so the body keeps
            // mass 2.
            appleBody.setMassData(appleMd);
            fixture1.setFriction(1);
            fixture1.setRestitution(0);
            fixture1.setDensity(0.1f);
            Filter f = new Filter();
            f.categoryBits = (short)weaponCategoryBit;
            f.maskBits = (short)weaponMaskBit;
            fixture1.setFilterData(f);
            // Box2D copies the shape into the fixture, so the polygon can be disposed as soon as
            // the fixture exists.
            appleBoxPoly.dispose();
            weapon[i] = new Apple(atlasHurt, appleBody, this, gameMgr, radialBlood);
            // Parked at (-10, -10) until attack reuses and casts this apple.
            appleBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();

        // Skeleton data comes from atlasOk at scale 0.4, and the skeleton is flipped when facing
        // left.
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/newton/newton", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);

        // Only atk to idle is blended, over 0.1 seconds; every other animation change snaps.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // Applying "hit" at time zero and updating world transforms means every body is built from
        // the hit pose, not the setup pose.
        state.setAnimation(0, "hit", false);
        state.update(0f);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Sizes passed to createBody are scaled by 1.25 and offsets by 2.5. For example, an
        // attachment 40 wide at x 10 is passed as width 50 and offset 25.
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = 2.5f;
        Vector2 tempV2 = new Vector2();
        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment)slot.getAttachment();
                // these slots get no physics body
                if (slot.getData().getName().equals("yezi") ||
                        slot.getData().getName().equals("apple") ||
                        slot.getData().getName().equals("youshou3") ||
                        slot.getData().getName().equals("youbi2") ||
                        slot.getData().getName().equals("xiukou") ||
                        slot.getData().getName().equals("wyj_1") ||
                        slot.getData().getName().equals("wyj_2")) {

                } else {
                    BodyDef bodyDef = new BodyDef();
                    bodyDef.type = BodyDef.BodyType.StaticBody;
                    // createBody can return null; that slot then has no body, and every later body
                    // loop skips it through its null check.
                    attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef,
                            attachment.getWidth() * halfWidthScale, attachment.getHeight() * halfHeightScale,
                            originXScale, originYScale, toRight,
                            bodyCategoryBit, bodyMaskBit,
                            attachment.getX() * dxScale, attachment.getY() * dyScale,
                            attachment.getRotation());

                    if (attachment.body != null) {
                        attachment.body.setLinearDamping(0.7f);
                        attachment.body.setAngularDamping(0.9f);
                        RoleUserData rud = new RoleUserData();
                        rud.name = slot.getData().getName();
                        rud.roleRef = this;
                        // Only the "face" slot is flagged as a critical-hit target.
                        if (slot.getData().getName().equals("face")) {
                            rud.isCriticalHit = true;
                        }
                        attachment.body.setUserData(rud);

                        // These four slots still get bodies, but their fixtures take GM's empty
                        // filter instead of the bodyCategoryBit and bodyMaskBit used for the other
                        // parts.
                        if (slot.getData().getName().equals("apple2") || slot.getData().getName().equals("hair_1")
                                || slot.getData().getName().equals("hair_2") || slot.getData().getName().equals("hair_3")) {
                            for (Fixture fixture : attachment.body.getFixtureList()) {
                                fixture.setFilterData(GM.instance().getEmptyFilter());
                            }
                        }

                        MassData md = new MassData();
                        md.mass = 1000;
                        attachment.body.setMassData(md);
                    }
                }
            }
        }
        // After the bodies are built, the pose returns to setup and idle loops.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    @Override
    public void initState() {
        super.initState();

        idle();
    }

    @Override
    public void readyAttack() {
        // Setting attacking makes act start locking "bone" to the aim angle on each frame.
        super.readyAttack();

        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);

        attacking = true;
    }

    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);
        Bone appleBone = skeleton.findBone("apple");
        // Apples are reused round-robin. With 3 apples and count 4, weapon[1] is thrown and count
        // becomes 5.
        Apple apple = (Apple)weapon[count % weapon.length];
        this.curWeapon = apple;
        apple.reuse();
        this.weaponGroup.addActor(apple);
        // The apple starts 20 units from the apple bone along the throw angle (degrees to radians
        // via degreesToRadians). The last argument is true unless the angle lies strictly between 90
        // and 270, that is, unless it points left.
        apple.cast(
                getX() + appleBone.getWorldX() + (float)(Math.cos(degree * MathUtils.degreesToRadians) * 20),
                getY() + appleBone.getWorldY() + (float)(Math.sin(degree * MathUtils.degreesToRadians) * 20),
                degree, power, true, !(degree < 270 && degree > 90));
        count++;

        AM.instance().playUISound(7);

        // attack2 plays atk2 and clears attacking, so act stops rotating the aim bone after the
        // throw.
        attack2();
    }

    @Override
    public void castSkill(final Role target) {
        super.castSkill(target);
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放ult动画");

        // The camera follows this fighter, zooms to 0.8 and moves 100 units above it over 0.3
        // seconds. After 2 seconds it pans 200 units above the target and zooms to 0.5 over 0.6
        // seconds.
        gameMgr.getFocus().setFollowActor(this, 0, 0, true, 0, null);
        gameMgr.getFocus().scaleTo(0.8f, true, 0);
        gameMgr.getFocus().moveToActor(this, 0, 100, 0.3f, null);

        new KTimer(2f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                gameMgr.getFocus().moveToActor(target, 0, 200, 0.6f, null);
                gameMgr.getFocus().scaleTo(0.5f, false, 0.6f);
            }
        });

        skeleton.setToSetupPose();
        state.setAnimation(0, "ult", false);
        // Idle is queued to loop once "ult" ends.
        state.addAnimation(0, "idle", true, 0);
        isCastSkilling = true;
        AM.instance().playSkillSound(4, 1);

        // After 3.3 seconds the Moon is cast at the target. The direction flag is true when the
        // target's x is greater than Newton's.
        new KTimer(3.3f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                isCastSkilling = false;
                skillWeapon.cast(Newton.this, target, target.getX() > getX());
            }
        });
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        // atk2 plays once and then idle loops; the completion listener resets the pose when atk2
        // ends.
        state.setAnimation(0, "atk2", false);
        state.addAnimation(0, "idle", true, 0);

        attacking = false;
    }

    @Override
    public void idle() {
        super.idle();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");

        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    @Override
    public void angry() {
        super.angry();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");

        skeleton.setToSetupPose();
        // Angry loops until the 1.5-second timer switches back to idle.
        state.setAnimation(0, "angry", true);
        new KTimer(1.5f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "idle", true);
            }
        });
    }

    @Override
    public void lucky() {
        super.lucky();

        // Lucky starts 0.2 seconds after the call, loops for 1 second, and then returns to idle.
        new KTimer(0.2f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");
                state.setAnimation(0, "lucky", true);
                new KTimer(1f, new KCallback() {
                    @Override
                    public void onCallback(boolean isLastOne) {
                        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "后接Idle动画");
                        skeleton.setToSetupPose();
                        state.setAnimation(0, "idle", true);
                    }
                });
            }
        });
    }

    @Override
    public void taunt() {
        super.taunt();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");

        skeleton.setToSetupPose();
        state.setAnimation(0, "taunt", false);
        state.addAnimation(0, "idle", true, 0);
    }

    @Override
    public void win() {
        super.win();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");

        skeleton.setToSetupPose();
        // Idle plays one cycle, and then "win" follows with no extra delay. Its completion
        // triggers afterWin through the listener.
        state.setAnimation(0, "idle", false);
        state.addAnimation(0, "win", false, 0);
    }

    /**
     * Timeline: idle loops from the start, taunt and then idle come at 2 seconds, and "win" plays
     * again at 6 seconds. When that win completes, the listener calls afterWin again.
     */
    public void afterWin() {

        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
        new KTimer(2, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", false);
                state.addAnimation(0, "idle", true, 0);
            }
        });

        new KTimer(6, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });
    }

    @Override
    public float getDegree() {
        // Undoes the rotation scaling. If the base class reports 18, this returns 60.
        return super.getDegree()/this.rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Only the facing and the angle are stored here; act applies the rotation to "bone" while
        // attacking.
        this.skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // On each aiming frame: rotate the bone, refresh the world transforms, sync the Box2D
        // bodies through updateBox2DBone, then put the guide line on the "apple2" bone if that
        // bone exists.
        if (attacking) { // 瞄准锁定角度
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * this.rotationScale);
            skeleton.updateWorldTransform();
            updateBox2DBone();

            Bone target = skeleton.findBone("apple2");
            if (target != null) {
                this.guideLine.setPosition(target.getWorldX(), target.getWorldY());
            }
        }
    }

    @Override
    public void electricShock(final RoleState toState) {
        super.electricShock(toState);

        final Bone bone = skeleton.findBone("bone");

        // The callback runs repeatedly at a 0.033 interval with a count of 30, and isLastOne marks
        // the final call.
        new KTimer(0.033f, 30, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                shockCount++;
                // Final tick: the state is resolved first (beHit or the requested state), and then
                // every region is swapped back to its normal atlasOk version, with the "_gu"
                // suffix removed from the name.
                if (isLastOne) {
                    if (toState == RoleState.BeHit) {
                        beHit(false, 0);
                    } else {
                        roleState = toState;
                    }

                    Array<Slot> slots = skeleton.getSlots();
                    for (int i = 0; i < slots.size; i++) {
                        Slot slot = slots.get(i);
                        if (slot == null)
                            continue;
                        if (!(slot.getAttachment() instanceof RegionAttachment))
                            continue;

                        TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                        if (ar != null) {
                            ((RegionAttachment)slot.getAttachment()).setRegion(ar);
                        }
                    }
                } else {
                    Array<Slot> slots = skeleton.getSlots();
                    for (int i = 0; i < slots.size; i++) {
                        Slot slot = slots.get(i);
                        if (slot == null)
                            continue;
                        if (!(slot.getAttachment() instanceof RegionAttachment))
                            continue;

                        if (slot == null)
                            continue;
                        if (!(slot.getAttachment() instanceof RegionAttachment))
                            continue;
                        // The sprite flickers with a period of 6 ticks. A shockCount of 6 shows
                        // the "_gu" regions from atlasHurt, and a shockCount of 9 restores the
                        // atlasOk regions; other counts leave the regions unchanged.
                        if (shockCount % 6 == 0) {
                            TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
                            if (ar != null) {
                                ((RegionAttachment)slot.getAttachment()).setRegion(ar);
                            }
                        } else if (shockCount % 6 == 3) {
                            TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                            if (ar != null) {
                                ((RegionAttachment)slot.getAttachment()).setRegion(ar);
                            }
                        }
                    }
                    // Jitters the bone on each tick: rotation in [-3, 3), x in [-5, 5) and y in
                    // (20, 30], because Math.random returns a value in [0, 1).
                    bone.setRotation((float)(Math.random() * 6 - 3));
                    bone.setPosition((float)(Math.random() * 10 - 5), (float)(30 - Math.random() * 10));
                }
            }
        });
    }

    @Override
    public TextureRegion getRoleTextureRegion() {
        // The portrait is the "newton" region in atlasHurt.
        return atlasHurt.findRegion("newton");
    }

    @Override
    public void fellToTheGround() {
        super.fellToTheGround();
        skeleton.setToSetupPose();
        state.setAnimation(0, "hit", false);
        // The "wyj_1" and "wyj_2" attachments are hidden on any fall.
        setVisiable(skeleton.findSlot("wyj_1").getAttachment(), false);
        setVisiable(skeleton.findSlot("wyj_2").getAttachment(), false);
        if (!this.playerAgent.getBattleAgent().isDead) { // 活
            // Alive branch: after 2 seconds, unless the fighter died meanwhile, the bodies become
            // static with canDemage re-enabled, and angry plays.
            new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    for (Slot slot : skeleton.getSlots()) {
                        if (slot.getAttachment() instanceof Box2dAttachment) {
                            Box2dAttachment attachment = (Box2dAttachment)slot.getAttachment();
                            if (attachment.body != null) {
                                attachment.body.setType(BodyDef.BodyType.StaticBody);
                                ((RoleUserData)attachment.body.getUserData()).canDemage = true;
                            }
                        }
                    }

                    angry();
                }
            });
        } else { // 死
            // Dead branch: the listed slots are hidden, the hit pose is set, and beDie(1) runs
            // after 2 seconds.
            String[] hideSlotName = {
                    "zuojiao", "yezi", "apple", "youshou3", "youbi2"
            };
            for (int i = 0; i < hideSlotName.length; i++) {
                setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
            }
            skeleton.setToSetupPose();
            state.setAnimation(0, "hit", false);
            setVisiable(skeleton.findSlot("wyj_1").getAttachment(), false);
            setVisiable(skeleton.findSlot("wyj_2").getAttachment(), false);
            new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    beDie(1);
                }
            });
        }
    }

    @Override
    public void beHitFace() {
        super.beHitFace();

        String[] faceSlots = {};

        for (int i = 0; i < faceSlots.length; i++) {
            setVisiable(skeleton.findSlot(faceSlots[i]).getAttachment(), false);
        }
    }
}
