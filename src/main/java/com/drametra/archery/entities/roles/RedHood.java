/*
 * Builds a playable fighter from a Spine skeleton whose attachments each get a Box2D body, so hits
 * land on individual parts such as the head. The constructor chains to Role, runs init(), then
 * creates the skill weapon. A listener on the animation state returns the skeleton to its setup
 * pose after one-shot animations. Attacks throw Basket weapons taken in turn from the weapon
 * array. Many reactions (hit, fall, skill, lucky, win) are sequenced with KTimer callbacks that
 * first check whether the battle agent is already dead.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Basket;
import com.drametra.archery.entities.weapons.skillweapon.NaiNai;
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

public class RedHood extends Role {
    /**
     * True from the start of castSkill until its 2.92 s timer fires and the skill weapon is
     * launched.
     */
    private boolean isCastSkilling = false;
    /**
     * Maps the stored aim angle to bone rotation in act(), and is divided back out in getDegree().
     */
    private float rotationScale = 0.3f;
    /**
     * Raw aim angle from setDegree; act() applies it to the "bone" bone only while attacking.
     */
    private float degree = 0;
    /**
     * Counts electric-shock ticks and is never reset, so the flicker phase of one shock carries
     * into the next.
     */
    private int shockCount = 0;
    /**
     * Body shape definitions for the skeleton parts, looked up by attachment path in
     * initSkeletonBody.
     */
    private Xml2Body xml2body = new Xml2Body("data/roles/redhood/box2d_redhood.xml");

    /**
     * Shared by every Basket created in initWeapon.
     */
    private RadialBlood radialBlood;
    private SkillWeapon skillWeapon;

    public RedHood(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent) {
        // The four int arguments come in reverse order depending on facing: 1, 2, 4, 8 when facing
        // right and 8, 4, 2, 1 otherwise.
        super(gameMgr, "data/roles/redhood/redhood", "data/roles/redhood/redhood_gu",
                toRight,
                toRight ? 1 : 8, toRight ? 2 : 4,
                toRight ? 4 : 2, toRight ? 8 : 1,
                weaponGroup, ultGroup, duelReferee, playerAgent);
        // Created before init() because initWeapon hands it to each Basket.
        radialBlood = new RadialBlood(toRight);
        init();
        // Centers the bar horizontally over the role at height 140; the arrow sits 25 units above
        // the bar.
        hpBar.setPosition(-hpBar.getWidth() / 2, 140);
        arrow.setPosition(0, hpBar.getY() + 25);
        skillWeapon = new NaiNai(gameMgr);
        ultGroup.addActor(skillWeapon);
        skillWeapon.init();
        // Only the listed one-shot animations reset the pose when they complete; "hit", "atk" and
        // "idle" do not. Completing "win" also calls afterWin, which queues "win" again, so the
        // victory sequence repeats.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            public void complete(AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();
                if (animationName.equals("taunt")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("lucky")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("angry")) {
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
    public void beHit(boolean repel, final int hitType) {
        // Forces a single idle frame and its world transform before "hit" is played, so the hit
        // animation starts from a known pose.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", false);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        String[] hideSlot = {};
        for (int i = 0; i < hideSlot.length; i++) {
            setVisiable(skeleton.findSlot(hideSlot[i]).getAttachment(), false);
        }
        skeleton.setToSetupPose();
        state.setAnimation(0, "hit", false);
        // While alive, the role recovers after 2 s: each part body becomes static and damageable
        // again, then angry() plays. A death during that wait cancels the recovery.
        if (!playerAgent.getBattleAgent().isDead) {
            new KTimer(2f, new KCallback() {
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    for (Slot slot : skeleton.getSlots()) {
                        if (slot.getAttachment() instanceof Box2dAttachment) {
                            Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
                            if (attachment.body != null) {
                                attachment.body.setType(BodyDef.BodyType.StaticBody);
                                ((RoleUserData) attachment.body.getUserData()).canDemage = true;
                            }
                        }
                    }
                    angry();
                }
            });
        } else {
            resetBehaviour();
            // Each listed slot must exist, because the result of findSlot is dereferenced
            // directly.
            String[] hideSlot2 = {"braid_right", "braid_right2", "hair_1", "hair_2", "hair_3", "weiba", "basket"};
            for (int i = 0; i < hideSlot2.length; i++) {
                setVisiable(skeleton.findSlot(hideSlot2[i]).getAttachment(), false);
            }
            dieWithHitType(hitType);
        }
    }

    @Override
    public void fellToTheGround() {
        skeleton.setToSetupPose();
        state.setAnimation(0, "hit", false);
        // Same 2 s recovery as beHit, but the part bodies are left as they are.
        if (!playerAgent.getBattleAgent().isDead) {
            new KTimer(2f, new KCallback() {
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    angry();
                }
            });
        } else {
            String[] hideSlot = {"braid_right", "braid_right2", "hair_1", "hair_2", "hair_3", "weiba", "basket"};
            for (int i = 0; i < hideSlot.length; i++) {
                setVisiable(skeleton.findSlot(hideSlot[i]).getAttachment(), false);
            }
            // The death call is delayed 1 s so the "hit" animation can play first.
            new KTimer(1f, new KCallback() {
                public void onCallback(boolean isLastOne) {
                    beDie(1f);
                }
            });
        }
    }

    public void initWeapon() {
        super.initWeapon();
        // Builds one body per pool entry. The box half-extents are 3.7/16 by 3/16, a 0.4625 by
        // 0.375 world-unit box.
        for (int i = 0; i < weapon.length; i++) {
            PolygonShape wuqiBoxPoly = new PolygonShape();
            wuqiBoxPoly.setAsBox(3.7f / 16f, 3f / 16f);
            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            wuqiBody.setBullet(true);
            MassData wuqiMd = new MassData();
            wuqiMd.mass = 2;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0f;
            wuqiBody.setMassData(wuqiMd);
            // Adding a fixture with density makes Box2D recompute the mass, so the mass of 2 is
            // set again afterwards. Changing density after that does not recompute it.
            Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
            wuqiBody.setMassData(wuqiMd);
            fixture1.setFriction(1);
            fixture1.setRestitution(0);
            fixture1.setDensity(0.1f);
            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);
            // The fixture keeps its own copy of the shape, so the shape can be disposed here.
            wuqiBoxPoly.dispose();
            weapon[i] = new Basket(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
            // Parks the body at (-10, -10) until attack() casts the basket from the hand.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    public void initSkeleton() {
        super.initSkeleton();
        // Loads the skeleton at a 0.4 scale argument; facing left is done by flipping on X rather
        // than with separate data.
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/redhood/redhood", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setFlipX(!toRight);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Crossfades atk into idle over 0.1 s.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    public void initSkeletonBody() {
        super.initSkeletonBody();

        // The idle pose is applied before the loop so that each attachment's offset and rotation
        // match what the bodies are built from.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", false);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Attachment sizes are scaled by 1.25 and offsets by 2.5. For example, an attachment 40
        // wide at x = 8 is passed as width 50 at x = 20.
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = 2.5f;
        Vector2 halfSize = new Vector2();
        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyDef.BodyType.StaticBody;
                attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef, attachment.getWidth() * halfWidthScale, attachment.getHeight() * halfHeightScale, originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit, attachment.getX() * dxScale, attachment.getY() * dyScale, attachment.getRotation());
                // createBody can return null, presumably when the path has no entry in the xml;
                // such parts get no body and no user data.
                if (attachment.body != null) {
                    attachment.body.setLinearDamping(0.7f);
                    attachment.body.setAngularDamping(0.9f);
                    RoleUserData rud = new RoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    if (slot.getData().getName().equals("tou")) {
                        // Only the head part is flagged for critical hits.
                        rud.isCriticalHit = true;
                    }
                    attachment.body.setUserData(rud);
                    // parts outside this list get a filter that takes no damage
                    if (!(slot.getData().getName().equals("coat") ||
                            slot.getData().getName().equals("qunzi") ||
                            slot.getData().getName().equals("shenti") ||
                            slot.getData().getName().equals("tou") ||
                            slot.getData().getName().equals("ult_zui") ||
                            slot.getData().getName().equals("youbi1") ||
                            slot.getData().getName().equals("youbi2") ||
                            slot.getData().getName().equals("youjiao") ||
                            slot.getData().getName().equals("youshou") ||
                            slot.getData().getName().equals("youtui1") ||
                            slot.getData().getName().equals("youtui2") ||
                            slot.getData().getName().equals("zuobi1") ||
                            slot.getData().getName().equals("zuojiao") ||
                            slot.getData().getName().equals("zuotui1") ||
                            slot.getData().getName().equals("zuotui2"))) {
                        for (Fixture fixture : attachment.body.getFixtureList()) {
                            fixture.setFilterData(GM.instance().getNoDemageFilter());
                        }
                    }
                    // Every part body gets the same mass of 1000.
                    MassData md = new MassData();
                    md.mass = 1000f;
                    attachment.body.setMassData(md);
                }
            }
        }
    }

    @Override
    public void initState() {
        super.initState();
        idle();
    }

    public void readyAttack() {
        super.readyAttack();
        skeleton.setToSetupPose();
        // Sets attacking, which makes act() rotate the arm bone toward the aim until attack2()
        // clears it.
        state.setAnimation(0, "atk", false);
        attacking = true;
    }

    public void attack(float degree, float power) {
        super.attack(degree, power);
        Bone wuqiBone = skeleton.findBone("basket");
        // Round-robin through the pool. With 3 weapons and count 4, weapon[1] is thrown.
        Basket wuqi = (Basket) (weapon[count % weapon.length]);
        curWeapon = wuqi;
        wuqi.reuse();
        weaponGroup.addActor(wuqi);
        // Launches from the basket bone offset by (-10·cos, 20·sin) of the angle. At 0° that is
        // x-10, and at 90° it is y+20. The last flag is true outside 90°–270°: 45° gives true and
        // 180° gives false.
        wuqi.cast(getX() + wuqiBone.getWorldX() + (float) (-10 * Math.cos(degree * (float) (Math.PI / 180))), getY() + wuqiBone.getWorldY() + (float) (20 * Math.sin(degree * (float) (Math.PI / 180))), degree, power, true, !(degree < 270 && degree > 90));
        count++;
        AM.instance().playUISound(7);
        // Plays the throw follow-through and ends the aiming phase.
        attack2();
    }

    public void castSkill(final Role target) {
        super.castSkill(target);
        // The camera follows the role 100 units up and zooms to 0.7 during the skill wind-up.
        gameMgr.getFocus().setFollowActor(this, 0, 100, true, 0f, null);
        gameMgr.getFocus().scaleTo(0.7f, true, 0f);
        skeleton.setToSetupPose();
        state.setAnimation(0, "ult", false);
        state.addAnimation(0, "idle", true, 0);
        isCastSkilling = true;
        AM.instance().playSkillSound(7, 0);
        // The skill weapon is launched 2.92 s into the ult animation, aimed right when the target
        // is to the right.
        new KTimer(2.92f, new KCallback() {
            public void onCallback(boolean isLastOne) {
                isCastSkilling = false;
                AM.instance().playSkillSound(7, 1);
                skillWeapon.cast(RedHood.this, target, target.getX() > getX());
            }
        });
    }

    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        state.addAnimation(0, "idle", true, 0);
        // Clearing attacking here stops act() from steering the arm bone after the throw.
        attacking = false;
    }

    public void idle() {
        super.idle();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    public void angry() {
        super.angry();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "angry", false);
        state.addAnimation(0, "idle", true, 0);
    }

    public void lucky() {
        super.lucky();
        // Waits 0.2 s before playing lucky, without a setup-pose reset first.
        new KTimer(0.2f, new KCallback() {
            public void onCallback(boolean isLastOne) {
                GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画，后接Idle动画");
                state.setAnimation(0, "lucky", false);
                state.addAnimation(0, "idle", true, 0);
            }
        });
    }

    public void taunt() {
        super.taunt();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "taunt", false);
        state.addAnimation(0, "idle", true, 0);
    }

    public void win() {
        super.win();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
        skeleton.setToSetupPose();
        // Idle plays once before win; completing win triggers afterWin through the listener.
        state.setAnimation(0, "idle", false);
        state.addAnimation(0, "win", false, 0);
    }

    /**
     * Loops idle, plays taunt at 3 s, and plays win again at 6 s. Win's completion calls this
     * method again, so the cycle continues as long as the listener fires.
     */
    public void afterWin() {
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
        new KTimer(3f, new KCallback() {
            public void onCallback(boolean isLastOne) {
                state.setAnimation(0, "taunt", false);
                state.addAnimation(0, "idle", true, 0);
            }
        });
        new KTimer(6f, new KCallback() {
            public void onCallback(boolean isLastOne) {
                state.setAnimation(0, "win", false);
            }
        });
    }

    @Override
    public float getDegree() {
        // Undoes the bone scaling. A base value of 9 gives 9 / 0.3 = 30.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Stores the raw angle and updates the flip; the rotation itself is applied each frame in
        // act().
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Only while aiming. An angle of 30 rotates "bone" by 9. The world transform must be
        // rebuilt before updateBox2DBone so the part bodies follow the new pose, and the guide
        // line is pinned to the basket.
        if (attacking) {
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            skeleton.updateWorldTransform();
            updateBox2DBone();
            Bone zuoshou = skeleton.findBone("basket");
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }

    @Override
    public void electricShock(final RoleState toState) {
        super.electricShock(toState);
        final Bone bone = skeleton.findBone("bone");
        // Ticks until isLastOne, jittering the body bone and flickering textures every third tick.
        new KTimer(0.033f, 30, new KCallback() {
            public void onCallback(boolean isLastOne) {
                shockCount++;
                if (isLastOne) {
                    // The final tick restores normal regions on every region slot and moves to the
                    // requested state, going through beHit for BeHit.
                    if (toState == RoleState.BeHit) {
                        beHit(false, 0);
                    } else {
                        roleState = toState;
                    }
                    Array<Slot> slots = skeleton.getSlots();
                    for (int i = 0; i < slots.size; i++) {
                        Slot slot = slots.get(i);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                            if (ar != null) {
                                ((RegionAttachment) (slot.getAttachment())).setRegion(ar);
                            }
                        }
                    }
                } else {
                    Array<Slot> slots = skeleton.getSlots();
                    for (int i = 0; i < slots.size; i++) {
                        Slot slot = slots.get(i);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            // With shockCount 6, slots switch to their "_gu" hurt regions; at 9
                            // they switch back; at 12 they switch to hurt again. Slots without a
                            // matching region keep their current one.
                            if (shockCount % 6 == 0) {
                                TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
                                if (ar != null) {
                                    ((RegionAttachment) (slot.getAttachment())).setRegion(ar);
                                }
                            } else if (shockCount % 6 == 3) {
                                TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                                if (ar != null) {
                                    ((RegionAttachment) (slot.getAttachment())).setRegion(ar);
                                }
                            }
                        }
                    }
                    // Jitters rotation in [-7, 7) degrees and position in x [-10, 10), y (20, 30].
                    bone.setRotation((float) (Math.random() * 14 - 7));
                    bone.setPosition((float) (Math.random() * 20 - 10), (float) (30 - Math.random() * 10));
                }
            }
        });
    }

    @Override
    public TextureRegion getRoleTextureRegion() {
        // The portrait comes from the hurt atlas region "redhood".
        return atlasHurt.findRegion("redhood");
    }

    @Override
    public void beHitFace() {
        super.beHitFace();
    }
}
