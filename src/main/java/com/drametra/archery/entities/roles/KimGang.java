/*
 * Defines a playable archer role that throws stones and fires a three-target sound skill, driving
 * a Spine skeleton and Box2D bodies together. Setup builds the skeleton, one static Box2D body per
 * Box2dAttachment slot from an XML shape file, a pool of stone projectiles and three SoundWeapon
 * actors in the ult group. Action methods reset the pose and queue Spine animations, mostly ending
 * in a looping idle. KTimer callbacks delay recovery, death and the skill stages. While attacking,
 * act turns the "bone" bone by the stored aim degree and then moves the Box2D bodies and guide
 * line to match.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Stone;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SoundWeapon;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class KimGang extends Role {

    /**
     * One weapon per opposing seat: castSkill maps seats 3 to 5 onto indexes 0 to 2 for camp 0,
     * and seats 0 to 2 onto the same indexes otherwise.
     */
    private SkillWeapon[] skillWeapon = new SkillWeapon[3];
    /**
     * True from the start of castSkill until its 3-second callback fires the skill weapons.
     */
    private boolean isCastSkilling = false;

    /**
     * act multiplies the aim by this and getDegree divides by it, so the two stay inverse; at 1.0
     * both leave the angle unchanged.
     */
    private float rotationScale = 1.0f;
    /**
     * Last aim stored by setDegree; act applies it to the "bone" bone only while attacking is
     * true.
     */
    private float degree = 0;

    /**
     * Timer tick counter for electricShock; it is reset to 0 on each call, and its value modulo 6
     * picks the flash phase.
     */
    private int shockCount = 0;

    private Xml2Body xml2body;
    private RadialBlood radialBlood;

    /**
     * The four integer arguments to super are mirrored by facing: 1, 2, 4, 8 when toRight and 8,
     * 4, 2, 1 otherwise.
     */
    public KimGang(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent) {
        super(gameMgr, "data/roles/kimgang/kimgang", "data/roles/kimgang/kimgang_gu", toRight,
                toRight?1:8, toRight?2:4, toRight?4:2, toRight?8:1, weaponGroup, ultGroup, duelReferee, playerAgent);

        xml2body = new Xml2Body("data/roles/kimgang/box2d_kimgang.xml");
        radialBlood = new RadialBlood(toRight);

        // init runs only after xml2body and radialBlood are assigned, because initSkeletonBody
        // reads xml2body and initWeapon passes radialBlood to every Stone.
        init();

        // Centres the health bar horizontally on the role at height 200, with the marker arrow 25
        // units above the bar.
        hpBar.setPosition(-hpBar.getWidth() / 2, 200);
        arrow.setPosition(0, hpBar.getY() + 25);

        // Each SoundWeapon is added to ultGroup before its init call, and the array keeps the
        // references that castSkill later fires.
        for(int i = 0; i < skillWeapon.length; i++) {
            skillWeapon[i] = new SoundWeapon(gameMgr);
            ultGroup.addActor(skillWeapon[i]);
            skillWeapon[i].init();
        }

        // When atk2, angry, ult, lucky or taunt finishes, bones moved by that clip go back to the
        // setup pose before the queued idle. When atk finishes, the aim resets to 0 while the
        // current facing is kept.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();
                if(animationName.equals("atk2")) {
                    skeleton.setToSetupPose();
                }
                else
                if(animationName.equals("angry")) {
                    skeleton.setToSetupPose();
                }
                else
                if(animationName.equals("ult")) {
                    skeleton.setToSetupPose();
                }
                else
                if(animationName.equals("lucky")) {
                    skeleton.setToSetupPose();
                }
                else
                if(animationName.equals("taunt")) {
                    skeleton.setToSetupPose();
                }
                else
                if(animationName.equals("atk")) {
                    setDegree(0, KimGang.this.toRight);
                }
            }
        });
    }

    @Override
    public void fellToTheGround() {
        // Plays hit first. A living role recovers into angry after 2 seconds, and a dead one calls
        // beDie(1) after 1 second.
        state.setAnimation(0, "hit", false);
        skeleton.setToSetupPose();

        if(!playerAgent.getBattleAgent().isDead) {
            new KTimer(2.0f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    // Death can happen during the 2-second wait, so the check runs again before
                    // angry is played.
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    angry();
                }
            });
        }
        else {
            new KTimer(1.0f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    beDie(1);
                }
            });
        }
    }

    @Override
    public void beHit(boolean repel, int hitType) {
        // The pose is reset before the hit animation so the clip starts from neutral bones.
        skeleton.setToSetupPose();
        state.setAnimation(0, "hit", false);

        String[] hideSlotName = new String[0];
        for(int i = 0; i < hideSlotName.length; i++) {
            setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
        }

        // A living role waits 2.5 seconds, sets every Box2dAttachment body to StaticBody with
        // canDemage true, then plays angry. A dead role resets its behaviour and dies right away
        // using the given hitType.
        if(!playerAgent.getBattleAgent().isDead) {
            new KTimer(2.5f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    for(Slot slot : skeleton.getSlots()) {
                        if (slot.getAttachment() instanceof Box2dAttachment) {
                            Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
                            if(attachment.body != null) {
                                attachment.body.setType(BodyDef.BodyType.StaticBody);
                                ((RoleUserData)attachment.body.getUserData()).canDemage = true;
                            }
                        }
                    }
                    angry();
                }
            });
        }
        else {
            resetBehaviour();
            dieWithHitType(hitType);
        }
    }

    @Override
    public void initWeapon() {
        super.initWeapon();

        // Builds one stone for each slot of the weapon array set up by super.initWeapon.
        for(int i = 0; i < weapon.length; i++) {
            Sprite stoneTr = atlasHurt.createSprite("wuqi");
            Image stoneImg = new Image(stoneTr);

            PolygonShape stoneBoxPoly = new PolygonShape();
            // The box is the sprite size in pixels, 20 px narrower, times 0.0125 world units per
            // pixel. For example, a 100 by 40 image gives half-extents of 0.5 by 0.25.
            stoneBoxPoly.setAsBox((stoneImg.getWidth() - 20) / 2 * 0.0125f, stoneImg.getHeight() / 2 * 0.0125f);

            BodyDef stoneBodyDef = new BodyDef();
            stoneBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body stoneBody = gameMgr.getWorld().createBody(stoneBodyDef);
            // Bullet mode turns on continuous collision so a fast stone does not pass through thin
            // bodies between steps.
            stoneBody.setBullet(true);

            // Box2D recomputes mass from fixture density when a fixture is added, so the explicit
            // mass of 10 is set again once fixture1 is created.
            MassData stoneMd = new MassData();
            stoneMd.mass = 10;
            stoneMd.center.x = 0;
            stoneMd.center.y = 0;
            stoneBody.setMassData(stoneMd);

            Fixture fixture1 = stoneBody.createFixture(stoneBoxPoly, 1);
            stoneBody.setMassData(stoneMd);
            fixture1.setFriction(1);
            fixture1.setRestitution(0);
            // Box2D does not recompute mass when density is changed on an existing fixture, so the
            // explicit mass of 10 stays in effect.
            fixture1.setDensity(1);

            // 处于的在场景，与环境的类别码
            Filter f = new Filter();
            f.categoryBits = (short)weaponCategoryBit;
            f.maskBits = (short)weaponMaskBit;
            fixture1.setFilterData(f);
            // The shape is disposed only after createFixture, which copies the geometry into the
            // fixture.
            stoneBoxPoly.dispose();

            weapon[i] = new Stone(stoneImg, stoneBody, this, gameMgr, radialBlood);
            // The body is parked at (-10, -10) until attack calls reuse and cast on this stone.
            stoneBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/kimgang/kimgang", true, 0.4f);
        skeleton = new Skeleton(skeletonData);

        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        // The skeleton is mirrored when the role faces left. setDegree flips it again for each new
        // aim direction.
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Adds a 0.1-second crossfade from atk into idle. Other transitions have no mix set here.
        stateData.setMix("atk", "idle", 0.1f);

        state = new AnimationState(stateData);

    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // The shape from each attachment is scaled by 1.25 in size and its offset by 2.5 before
        // being passed to Xml2Body. For example, an attachment 40 wide gives a width of 50 and an
        // x of 10 gives 25.
        float halfWidthScale = 1.25f;
        float halfHeightScale = halfWidthScale;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = 2.5f;

        Vector2 worldPos = new Vector2();
        for(Slot slot : skeleton.getSlots()) {
            if(slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment)slot.getAttachment();

                BodyDef bd = new BodyDef();
                bd.type = BodyDef.BodyType.StaticBody;
                // createBody can return null, for example when the XML has no entry for the
                // attachment path, so the setup below is guarded.
                attachment.body = xml2body.createBody(
                        attachment.getPath(),
                        gameMgr.getWorld(),
                        bd,
                        attachment.getWidth() * halfWidthScale,
                        attachment.getHeight() * halfHeightScale,
                        originXScale,
                        originYScale,
                        toRight,
                        bodyCategoryBit,
                        bodyMaskBit,
                        attachment.getX() * dxScale,
                        attachment.getY() * dyScale,
                        attachment.getRotation());

                if(attachment.body != null) {
                    // Damping slows the body down after it moves, so limbs settle instead of
                    // drifting.
                    attachment.body.setLinearDamping(0.7f);
                    attachment.body.setAngularDamping(0.9f);
                    RoleUserData rud = new RoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;

                    // Only the slot named "tou" is flagged isCriticalHit, and its RoleUserData
                    // carries that flag to any code that reads it on contact.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }
                    attachment.body.setUserData(rud);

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

        idle();
    }

    @Override
    public void readyAttack() {
        // Resets the pose and plays atk once. Setting attacking makes act start turning the aim
        // bone and tracking the guide line.
        super.readyAttack();
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        attacking = true;
    }

    @Override
    public void attack(float degree, float power){
        super.attack(degree, power);

        Bone arrowBone = skeleton.findBone("zuoshou");
        Slot arrowSlot = skeleton.findSlot("zuoshou");

        // Stones are reused in a round robin. With three stones, a count of 4 picks index 1, which
        // is recast even if it is still in flight.
        Stone arrow = (Stone)weapon[count % weapon.length];
        curWeapon = arrow;
        arrow.reuse();
        weaponGroup.addActor(arrow);

        // The stone starts 80 units from the left-hand bone along the aim direction (degreesToRadians
        // converts degrees to radians), so it spawns clear of the thrower's own body. The last
        // flag is true when the degree is at or below 90 or at or above 270, i.e. when the aim
        // points to the right half.
        arrow.cast(getX() + arrowBone.getWorldX() + (float)(80.0f * Math.cos(MathUtils.degreesToRadians * degree)),
                getY() + arrowBone.getWorldY() + (float)(80.0f * Math.sin(MathUtils.degreesToRadians * degree)),
                degree, power, true, !(degree < 270.0f) || !(degree > 90.0f));

        // count goes up only after the cast, so the next throw takes the next stone in the pool.
        count++;

        AM.instance().playUISound(8);

        // attack2 clears attacking, so the aim bone stops following degree once the stone is away.
        attack2();
    }

    @Override
    public void castSkill(Role target) {
        super.castSkill(target);
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放ult动画");

        // The camera follows the role, zooms to 0.8 and moves to 200 units above it over 0.3
        // seconds while ult plays and then loops idle.
        gameMgr.getFocus().setFollowActor(this, 0, 0, true, 0, null);
        gameMgr.getFocus().scaleTo(0.8f, true, 0);
        gameMgr.getFocus().moveToActor(this, 0, 200, 0.3f, null);
        skeleton.setToSetupPose();
        state.setAnimation(0, "ult", false);
        state.addAnimation(0, "idle", true, 0);
        AM.instance().playSkillSound(2, 0);

        // The second part of the skill sound plays 1.5 seconds in, while the ult animation is
        // still running.
        new KTimer(1.5f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                AM.instance().playSkillSound(2, 1);
            }
        });

        isCastSkilling = true;
        new KTimer(3, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                isCastSkilling = false;
                FocusUtils.CameraInfo cameraInfo;
                if (playerAgent.camp == 0) {
                    cameraInfo = gameMgr.calcCamp2Info();
                    // Fires only at opponents whose seat is filled and whose battle agent is
                    // alive, so empty or dead seats leave their weapon unused.
                    for (int i = 3; i < 6; i++) {
                        if (gameMgr.getDuelRefereeSix().playerAgents[i] != null &&
                                !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {
                            skillWeapon[i - 3].cast(KimGang.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), true);
                        }
                    }
                } else {
                    cameraInfo = gameMgr.calcCamp1Info();
                    for (int i = 0; i < 3; i++) {
                        if (gameMgr.getDuelRefereeSix().playerAgents[i] != null &&
                                !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {
                            skillWeapon[i].cast(KimGang.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), false);
                        }
                    }
                }

                // The camera moves to the opposing camp at 1000 units per second. A distance of
                // 500 gives t = 0.5 for both the zoom and the move, and a distance of 0 makes both
                // instant.
                float dx = cameraInfo.x - getX();
                float dy = cameraInfo.y - getY();
                float dis = (float) Math.sqrt(dx * dx + dy * dy);
                float speed = 1000;
                float t = dis / speed;
                gameMgr.getFocus().scaleTo(cameraInfo.scale, false, t);
                gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, t, null);
            }
        });

        // The turn is handed back through attackComplete only after 10 seconds, long after the
        // weapons have been cast at 3 seconds.
        new KTimer(10.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                playerAgent.attackComplete();
            }
        });
    }

    @Override
    public void attack2(){
        // Called from attack right after the throw. It plays atk2 once, then a looping idle, and
        // ends the aim phase by clearing attacking.
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        state.addAnimation(0, "idle", true, 0);
        attacking = false;

    }

    @Override
    public void idle(){
        // Resets the pose and plays a looping idle, replacing whatever is on track 0.
        super.idle();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    @Override
    public void angry(){
        // Plays angry once and then loops idle. The completion listener resets the pose when angry
        // ends.
        super.angry();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "angry", false);
        state.addAnimation(0, "idle", true, 0);
    }

    @Override
    public void lucky(){
        super.lucky();

        // Starts lucky 0.2 seconds after the super call, then queues idle behind it on track 0.
        new KTimer(0.2f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画，后接Idle动画");
                skeleton.setToSetupPose();
                state.setAnimation(0, "lucky", true);
                state.addAnimation(0, "idle", true, 0);
            }
        });
    }

    @Override
    public void taunt(){
        // Plays taunt once and then loops idle, like angry.
        super.taunt();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "taunt", false);
        state.addAnimation(0, "idle", true, 0);
    }

    @Override
    public void win(){
        // Idles for 1 second, then plays win once and returns to a looping idle.
        super.win();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);

        new KTimer(1.0f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
                state.addAnimation(0, "idle", true, 0);
            }
        });
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Facing is applied to the skeleton at once, but the angle only affects the bone during
        // act while attacking is true.
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        // While attacking, rotates "bone" by the scaled aim. updateWorldTransform runs before
        // updateBox2DBone so the bodies and the guide line read this frame's bone positions and
        // not the previous one.
        super.act(delta);

        if (attacking) {
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            skeleton.updateWorldTransform();
            updateBox2DBone();

            Bone zuoshou = skeleton.findBone("zuoshou");
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }

    @Override
    public float getDegree() {
        // Divides by rotationScale to undo the scaling that act applies to the bone.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void electricShock(final RoleState toState) {
        super.electricShock(toState);

        // 闪动7次，闪动时间1.5秒
        shockCount = 0;
        // Declared final so the timer callback can jitter the same bone on every tick.
        final Bone bone = skeleton.findBone("bone");
        // 45 ticks of 0.033 seconds each last about 1.5 seconds. shockCount runs from 1 to 45, and
        // only the 45th tick is the last one.
        new KTimer(0.033f, 45, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                shockCount++;
                if(isLastOne) {
                    // On the last tick, the role either goes into beHit or takes toState directly.
                    // Then each region attachment gets back its normal atlasOk region, named with
                    // "_gu" removed, and missing regions are skipped.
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
                            if(ar != null) {
                                ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                            }
                        }
                    }
                }
                else {
                    Array<Slot> slots = skeleton.getSlots();
                    for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                        Slot slot = slots.get(slotIndex);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
                                // On ticks where shockCount modulo 6 is 0, the region swaps to its
                                // "_gu" hurt version, and at 3 it swaps back. Over ticks 1 to 44
                                // the hurt swap happens at 6, 12 and so on up to 42, which is
                                // seven times.
                                if(shockCount % 6 == 0) {
                                    TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
                                    if(ar != null) {
                                        ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                                    }
                                }
                                else
                                if(shockCount % 6 == 3) {
                                    TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                                    if(ar != null) {
                                        ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                                    }
                                }
                            }
                        }
                    }

                    // Each non-final tick shakes the bone with a rotation in [-7, 7), an x in [-5,
                    // 5) and a y in (18, 23].
                    bone.setRotation((float)(Math.random() * 14 - 7));
                    bone.setPosition((float)(Math.random() * 10 - 5), (float)(23 - Math.random() * 5));
                }
            }
        });
    }

    @Override
    public TextureRegion getRoleTextureRegion() {
        // Returns the "kimgang" region from the hurt atlas, not from atlasOk.
        return atlasHurt.findRegion("kimgang");
    }

}
