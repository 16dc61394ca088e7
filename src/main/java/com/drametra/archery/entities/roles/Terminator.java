/*
 * A playable role that drives a Spine skeleton, keeps Box2D bodies on its slots and throws grenade
 * weapons taken from a pool. Aiming runs through several calls: readyAttack plays "atk" and sets
 * attacking, setDegree stores the aim, and act turns the "bone" bone each frame while attacking is
 * set. attack then throws the next ShouLei, and attack2 clears attacking. castSkill plays "ult"
 * and fires a SuperRay at the target on a timer. Hits and electric shocks either lead to the angry
 * animation or death, and an animation listener resets the pose after one-shot clips.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.ShouLei;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperRay;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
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

public class Terminator extends Role {
    /**
     * Set when the "ult" animation starts and cleared by the 1.6 s timer in castSkill, just before
     * the ray is cast.
     */
    private boolean isCastSkilling = false;
    private float old_x = 0;
    private float old_y = 0;
    /**
     * act rotates the bone by degree times this factor, so an aim of 100 degrees turns the bone by
     * 30 degrees; getDegree divides by it again.
     */
    private float rotationScale = 0.3f;
    /**
     * Raw aim angle from setDegree, read by act and scaled there.
     */
    private float degree = 0;
    /**
     * Counts electric-shock ticks. No shown code resets it, so the skin-flicker phase carries on
     * from any earlier shock.
     */
    private int shockCount = 0;
    /**
     * One Xml2Body loaded from this role's shape file; initSkeletonBody uses it to build a body
     * for each Box2dAttachment slot.
     */
    private Xml2Body xml2body = new Xml2Body("data/roles/terminator/box2d_terminator.xml");
    /**
     * Passed to every ShouLei built in initWeapon.
     */
    private RadialBlood radialBlood;
    private SkillWeapon skillWeapon;

    public Terminator(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent) {
        // The four int arguments are swapped by side: facing right gives 1, 2, 4, 8, and facing
        // left gives 8, 4, 2, 1.
        super(gameMgr, "data/roles/terminator/soldier", "data/roles/terminator/terminator_gu", toRight, toRight ? 1 : 8, toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup, ultGroup, duelReferee, playerAgent);
        radialBlood = new RadialBlood(toRight);
        init();
        // Centres the HP bar horizontally over the role, 180 units up; the arrow sits 25 units
        // above the bar.
        hpBar.setPosition(-hpBar.getWidth() / 2, 180);
        arrow.setPosition(0, hpBar.getY() + 25);

        // The ultimate weapon is made once per role and lives in ultGroup; castSkill only triggers
        // it.
        skillWeapon = new SuperRay(gameMgr);
        ultGroup.addActor(skillWeapon);
        skillWeapon.init();

        // When a one-shot "atk2", "angry" or "win" clip finishes, the bones return to the setup
        // pose. Finishing "win" also starts afterWin, whose timers replay "win" after 10 s, so the
        // victory sequence repeats.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();
                if (animationName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("angry")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("win")) {
                    skeleton.setToSetupPose();
                    afterWin();
                }
            }
        });
    }

    @Override
    public void beHit(boolean repel, final int hitType) {
        // A living role plays "hit" and recovers; a dead role plays "hit" and then its death
        // handling.
        if (!playerAgent.getBattleAgent().isDead) {
            skeleton.setToSetupPose();
            state.setAnimation(0, "hit", false);

            // The recovery after 2.5 s is skipped if the role died while the timer was running.
            new KTimer(2.5f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    for (Slot slot : skeleton.getSlots()) {
                        if (slot.getAttachment() instanceof Box2dAttachment) {
                            Box2dAttachment box2dAttachment = (Box2dAttachment) slot.getAttachment();
                            if (box2dAttachment.body != null) {
                                // Every slot body becomes static again and is marked as able to
                                // take damage before the angry animation starts.
                                box2dAttachment.body.setType(BodyDef.BodyType.StaticBody);
                                ((RoleUserData) box2dAttachment.body.getUserData()).canDemage = true;

                            }
                        }
                    }
                    angry();
                }
            });
        } else {
            // Behaviour is reset before the hit animation so the death sequence starts from a
            // clean state.
            resetBehaviour();
            skeleton.setToSetupPose();
            state.setAnimation(0, "hit", false);
            String[] hideSlotName2 = {};
            for (int i = 0; i < hideSlotName2.length; ++i) {
                setVisiable(skeleton.findSlot(hideSlotName2[i]).getAttachment(), false);
            }
            dieWithHitType(hitType);
        }
    }

    @Override
    public void initWeapon() {
        super.initWeapon();
        // The sprite is used only for its size. Half extents are half the pixel size times 0.0125,
        // so a 40 px wide sprite gives a half width of 0.25.
        Sprite wuqiTr = atlasHurt.createSprite("shoulei");
        for (int i = 0; i < weapon.length; ++i) {
            PolygonShape wuqiBoxPoly = new PolygonShape();
            wuqiBoxPoly.setAsBox(wuqiTr.getWidth() / 2 * 0.0125f, wuqiTr.getHeight() / 2 * 0.0125f, new Vector2(0, 0), 0);
            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            // Bullet mode makes Box2D use continuous collision, so a fast grenade does not pass
            // through thin bodies.
            wuqiBody.setBullet(true);

            MassData wuqiMd = new MassData();
            wuqiMd.mass = 1;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            wuqiBody.setMassData(wuqiMd);

            Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
            // createFixture with density 1 recomputes the mass, so the mass of 1 is set again
            // here. The later setDensity(0.1f) does not change the mass until the mass data is
            // reset.
            wuqiBody.setMassData(wuqiMd);
            fixture1.setFriction(1);
            fixture1.setRestitution(0);
            fixture1.setDensity(0.1f);

            Filter filter = new Filter();
            filter.categoryBits = (short) weaponCategoryBit;
            filter.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(filter);

            // Box2D copies the shape into the fixture, so the shape can be freed once the fixture
            // exists.
            wuqiBoxPoly.dispose();

            weapon[i] = new ShouLei(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
            // Unused grenades wait at (-10, -10) until attack calls reuse and cast.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        // Skeleton data is loaded at scale 0.4.
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/terminator/soldier", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // A left-facing role is mirrored.
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Going from "atk" to "idle" blends over 0.1 s instead of snapping.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);

    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // Applies frame 0 of "idle" and updates world transforms, so the attachments are posed
        // before bodies are built from them.
        state.setAnimation(0, "idle", false);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Widths and heights are scaled by 1.25 and attachment offsets by 2.5, so an attachment 40
        // wide at x = 10 is passed as width 50 at offset 25.
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = 2.5f;
        Vector2 origin = new Vector2();

        // 创建刚体
        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();

                BodyDef bodyDef = new BodyDef();
                // Bodies start static, and beHit sets them static again after a hit.
                bodyDef.type = BodyDef.BodyType.StaticBody;
                attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef, attachment.getWidth() * halfWidthScale, attachment.getHeight() * halfHeightScale, originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit, attachment.getX() * dxScale, attachment.getY() * dyScale, attachment.getRotation());

                // 创建刚体成功
                if (attachment.body != null) {
                    attachment.body.setLinearDamping(0.7f);
                    attachment.body.setAngularDamping(0.9f);
                    RoleUserData rud = new RoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;

                    // A body on the "tou" slot is flagged as a critical-hit area.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }

                    attachment.body.setUserData(rud);

                    // 武器的刚体不参与碰撞
                    if (slot.getData().getName().equals("shoulei")) {
                        for (Fixture fixture : attachment.body.getFixtureList()) {
                            fixture.setFilterData(GM.instance().getEmptyFilter());
                        }
                    }

                    // A mass of 1000 with a zero centre makes the slot bodies very heavy compared
                    // with a grenade of mass 1.
                    MassData md = new MassData();
                    md.mass = 1000;
                    attachment.body.setMassData(md);
                }

            }
        }
    }

    @Override
    public void initState() {
        super.initState();
        // After the base state setup, the role starts in looping idle.
        idle();
    }

    @Override
    public void readyAttack() {
        super.readyAttack();
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        // attacking lets act follow the aim each frame until attack2 clears it.
        attacking = true;
    }

    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);

        Bone wuqiBone = skeleton.findBone("shoulei");
        Slot wuqiSlot = skeleton.findSlot("shoulei");

        // Grenades are used round robin: with 3 in the pool, count 4 picks index 1. reuse runs
        // before the grenade is added to the stage and cast.
        ShouLei shoulei = (ShouLei) weapon[count % weapon.length];
        curWeapon = shoulei;
        shoulei.reuse();
        weaponGroup.addActor(shoulei);
        // Spawn point sits 40 units out from the "shoulei" bone along the aim direction (degree to
        // radians via degreesToRadians, pi/180), so the grenade starts ahead of the hand. The last flag
        // is true when the aim points right: any degree outside the open range 90..270, so exactly
        // 90 or 270 counts as right.
        shoulei.cast(getX() + wuqiBone.getWorldX() + (float) (40 * Math.cos(degree * MathUtils.degreesToRadians)), getY() + wuqiBone.getWorldY() + (float) (40 * Math.sin(degree * MathUtils.degreesToRadians)), degree, power, true, !((degree < 270 && degree > 90)));
        count++;

        AM.instance().playUISound(8);

        // attack2 runs right after the throw, so attacking is false from then on and act stops
        // turning the arm.
        attack2();

    }

    @Override
    public void castSkill(final Role target) {
        super.castSkill(target);

        // The camera follows this role with a 100-unit offset and zooms to 0.7 for the ultimate.
        gameMgr.getFocus().setFollowActor(this, 0, 100, true, 0, null);
        gameMgr.getFocus().scaleTo(0.7f, true, 0);

        skeleton.setToSetupPose();
        state.setAnimation(0, "ult", false);
        isCastSkilling = true;

        AM.instance().playSkillSound(8, 1);

        new KTimer(1.6f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                isCastSkilling = false;

                gameMgr.getFocus().moveToActor(target, 0, 50, 0.4f, null);
                // The last argument tells the ray whether the target is to the right of this role.
                skillWeapon.cast(Terminator.this, target, target.getX() > getX());
            }
        });

        // Idle comes back 2.6 s after the cast, 1 s after the ray fires.
        new KTimer(2.6f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                idle();
            }
        });
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        // Looping idle is queued after "atk2"; the listener resets the pose when "atk2" completes.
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
        state.setAnimation(0, "angry", false);
        state.addAnimation(0, "idle", true, 0);
    }

    @Override
    public void lucky() {
        super.lucky();
        // "lucky" starts 0.2 s after the call and loops for 1 s, so idle comes back 1.2 s after
        // the call.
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
        // "taunt" loops for 1 s and then switches back to idle.
        state.setAnimation(0, "taunt", true);

        new KTimer(1, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "idle", true);
            }
        });
    }

    @Override
    public void win() {
        super.win();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
        skeleton.setToSetupPose();
        // "win" plays once; when it completes, the listener calls afterWin.
        state.setAnimation(0, "win", false);
    }

    /**
     * Timed sequence: idle from 0 to 4 s, taunt from 4 to 6 s, idle from 6 to 10 s, then "win"
     * again. These timers run whatever state the role is in at the time.
     */
    public void afterWin() {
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

    @Override
    public float getDegree() {
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Stores the raw angle and only flips the skeleton; act turns the bone, and only while
        // attacking.
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The world transform is updated before updateBox2DBone, so the slot bodies follow the
        // newly turned bone in the same frame.
        if (attacking) {
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            skeleton.updateWorldTransform();
            updateBox2DBone();

            Bone zuoshou = skeleton.findBone("zuoshou");
            // The aiming guide line is placed at the zuoshou bone.
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }

    @Override
    public void electricShock(final RoleState toState) {
        super.electricShock(toState);

        final Bone bone = skeleton.findBone("bone");
        // 45 ticks 0.033 s apart, so the shock lasts about 1.5 s.
        new KTimer(0.033f, 45, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                shockCount++;

                if (isLastOne) {
                    // On the last tick the role either takes a hit or moves to the requested
                    // state. Every region slot then gets its normal texture back, found by
                    // stripping "_gu" from the slot name.
                    if (toState == RoleState.BeHit) {
                        beHit(false, 0);
                    } else {
                        roleState = toState;
                    }
                    Array<Slot> slots = skeleton.getSlots();
                    for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                        Slot slot = slots.get(slotIndex);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                            if (ar != null) {
                                ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                            }
                        }
                    }
                } else {
                    // 遍历骨骼，换皮肤
                    Array<Slot> slots = skeleton.getSlots();
                    for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                        Slot slot = slots.get(slotIndex);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                                // Skins flicker on a six-tick cycle: a count that is a multiple of
                                // 6 shows the "_gu" hurt region, and a remainder of 3 shows the
                                // normal one, so each look lasts about 0.1 s.
                                if (shockCount % 6 == 0) {
                                    TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
                                    if (ar != null) {
                                        ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                                    }
                                } else if (shockCount % 6 == 3) {
                                    TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                                    if (ar != null) {
                                        ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                                    }
                                }
                            }
                        }
                    }

                    // Shakes the bone each tick: rotation in [-3, 3), x in [-5, 5), y in (20, 30].
                    bone.setRotation((float) (Math.random() * 6 - 3));
                    bone.setPosition((float) (Math.random() * 10 - 5), (float) (30 - Math.random() * 10));
                }
            }
        });
    }

    @Override
    public TextureRegion getRoleTextureRegion() {
        // The role's portrait is the "terminator" region of the hurt atlas.
        return atlasHurt.findRegion("terminator");
    }

    @Override
    public boolean canTapWeapon() {
        // This role allows a weapon tap at any time.
        return true;
    }
}
