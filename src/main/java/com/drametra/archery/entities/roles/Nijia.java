/*
 * Implements a ninja fighter on top of Role. It poses a Spine skeleton, gives each Box2dAttachment
 * slot a static Box2D body built from an XML shape file, and throws pooled Shuriken bodies that
 * share one GreenBlood effect. Role hooks such as readyAttack, attack, beHit, castSkill and win
 * swap Spine animations. Follow-up animations are chained through KTimer delays and a Spine
 * completion listener. While attacking is set, act turns the "bone" bone by the stored aim angle
 * times rotationScale and re-syncs the bodies and guide line. castSkill fires a NijiaDragon skill
 * weapon after four seconds, and electricShock flickers slot regions between the normal and "_gu"
 * atlases.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.GreenBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Shuriken;
import com.drametra.archery.entities.weapons.skillweapon.NijiaDragon;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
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

public class Nijia extends Role {
    /**
     * 手里剑使用的绿色血液特效
     */
    private GreenBlood greenBlood;

    /**
     * 忍者现在放的是不是技能
     */
    private boolean isCastSkilling = false;
    /**
     * 旋转角度缩放比例
     */
    private float rotationScale = 0.3f;
    /**
     * 旋转角度
     */
    private float degree = 0;
    /**
     * 抖动次数
     */
    private int shockCount = 0;

    /**
     * The dragon skill weapon, added to ultGroup in the constructor and launched by castSkill.
     */
    private SkillWeapon skillWeapon;

    /**
     * box2d骨骼文件的解析器
     */
    private Xml2Body xml2body = new Xml2Body("data/roles/nijia/box2d_nijia.xml");

    public Nijia(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent) {
        // The four ternaries pass 1, 2, 4, 8 when facing right and the reverse order, 8, 4, 2, 1,
        // when facing left.
        super(gameMgr, "data/roles/nijia/nijia", "data/roles/nijia/nijia_gu", toRight,
                (toRight ? 1 : 8),
                (toRight ? 2 : 4),
                (toRight ? 4 : 2),
                (toRight ? 8 : 1),
                weaponGroup, ultGroup, duelReferee, playerAgent);

        greenBlood = new GreenBlood(toRight);

        init();

        // Centres the HP bar horizontally on the role at height 170, and places the arrow 25 units
        // above the bar.
        hpBar.setPosition(-hpBar.getWidth() / 2, 170);
        arrow.setPosition(0, hpBar.getY() + 25);

        // The dragon goes into ultGroup and is initialised here, so castSkill can use it at any
        // later time.
        skillWeapon = new NijiaDragon(gameMgr);
        ultGroup.addActor(skillWeapon);
        skillWeapon.init();

        // 监听spine动画事件
        state.addListener(new AnimationState.AnimationStateAdapter() {
            // Runs when a non-looping animation on track 0 finishes. After atk2, angry or win the
            // pose is reset. After ult2 the role returns to idle. After win, afterWin starts the
            // celebration loop.
            public void complete(AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();

                if (animationName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("angry")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("ult2")) {
                    idle();
                } else if (animationName.equals("win")) {
                    skeleton.setToSetupPose();

                    afterWin();
                }
            }
        });
    }

    @Override
    public void beHit(boolean isPunch, final int hitType) {
        // Living roles play "hit" and recover into "angry" after 2.5 seconds. Dead roles stop all
        // body and weapon behaviour, play "hit", hide any listed slots and then run the death
        // animation chosen by hitType.
        if (!playerAgent.getBattleAgent().isDead) {
            // 还没挂

            // HIT动画
            skeleton.setToSetupPose();
            state.setAnimation(0, "hit", false);

            // Checks isDead again on firing, because the role may have died during the delay. In
            // that case the bodies are left as they are and no angry animation plays.
            new KTimer(2.5f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    if (playerAgent.getBattleAgent().isDead) {
                        return;
                    }
                    // 受伤动画后的愤怒动画
                    for (Slot slot : skeleton.getSlots()) {
                        if (slot.getAttachment() instanceof Box2dAttachment) {
                            Box2dAttachment box2dAttachment = (Box2dAttachment) slot.getAttachment();

                            // Every Box2dAttachment body is set to StaticBody and its RoleUserData
                            // is marked able to take damage again.
                            if (box2dAttachment.body != null) {
                                // 变回Static属性
                                box2dAttachment.body.setType(BodyDef.BodyType.StaticBody);

                                ((RoleUserData) box2dAttachment.body.getUserData()).canDemage = true;
                            }
                        }
                    }
                    angry();
                }
            });
        } else {
            // 已经挂了

            // 1. 停止所有body和weapon的行为，例如move、rotate等
            resetBehaviour();

            // 2. 播放beHit动画
            skeleton.setToSetupPose();
            // The pose is reset before "hit" so that no bone transform from the previous animation
            // carries over.
            state.setAnimation(0, "hit", false);

            // 3. 隐藏指定slot的附着
            String[] hideSlotName2 = {

            };
            Slot _slot;
            for (int i = 0; i < hideSlotName2.length; i++) {
                _slot = skeleton.findSlot(hideSlotName2[i]);
                setVisiable(_slot.getAttachment(), false);
            }

            // 4. 播放死亡动画（旋转动画）
            dieWithHitType(hitType);
        }
    }

    /**
     * 初始化手里剑武器
     */
    @Override
    public void initWeapon() {
        // Builds one shuriken for each slot of the weapon array, each with its own Image, dynamic
        // body and fixture.
        super.initWeapon();

        // 创建body
        for (int i = 0; i < weapon.length; i++) {
            // 创建武器Sprite
            Sprite wuqiTr = atlasHurt.createSprite("weapon");
            Image wuqiImg = new Image(wuqiTr);

            // 首先创建形状
            PolygonShape wuqiBoxPoly = new PolygonShape();
            // Half-extents come from the sprite size minus 30 pixels, halved, then scaled by
            // 0.0125 (80 pixels per world unit). A 94×94 sprite gives 64 / 2 × 0.0125 = 0.4 units.
            wuqiBoxPoly.setAsBox((wuqiImg.getWidth() - 30) / 2f * 0.0125f,
                    (wuqiImg.getHeight() - 30) / 2f * 0.0125f,
                    new Vector2(0, 0), 0);

            // 创建body的定义
            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            // Bullet mode turns on Box2D continuous collision, so a fast shuriken does not pass
            // through thin bodies between steps.
            wuqiBody.setBullet(true);

            // 修改质量
            MassData wuqiMd = new MassData();
            // A mass of 1 centred on the body origin gives every throw the same response to the
            // impulse.
            wuqiMd.mass = 1;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            wuqiBody.setMassData(wuqiMd);

            Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
            wuqiBody.setMassData(wuqiMd);
            fixture1.setFriction(1);
            fixture1.setRestitution(0);
            fixture1.setDensity(0.1f);
            Filter f = new Filter();
            // Category and mask come from Role's weapon bits, so shurikens only collide with
            // fixtures that those bits allow.
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);

            // Box2D copies the shape into the fixture, so the native PolygonShape can be freed
            // right after createFixture.
            wuqiBoxPoly.dispose();

            weapon[i] = new Shuriken(wuqiImg, wuqiBody, this, gameMgr, greenBlood);
            // The body is parked at world (-10, -10) until attack reuses it and cast positions it.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();

        // 创建骨骼
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/nijia/nijia", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // Facing left is drawn by mirroring the skeleton horizontally.
        skeleton.setFlipX(!toRight);

        // 创建混合
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Blends atk into idle over 0.1 seconds; other pairs switch without a mix.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // 更新一次骨骼
        state.setAnimation(0, "idle", false);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Attachment sizes are scaled by 1.25 and attachment offsets by 2.5 before they reach
        // createBody.
        float width = 1.25f, height = 1.25f, ox = 0.0050000004f, oy = 0.0050000004f, dis_rate_x = 2.5f, dis_rate_y = 2.5f;

        Vector2 _vec2 = new Vector2();
        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
                // For example, an attachment at local (20, -8) places its body at (50, -20).
                _vec2.x = attachment.getX() * dis_rate_x; _vec2.y = attachment.getY() * dis_rate_y;

                // 创建body的定义
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyDef.BodyType.StaticBody;

                // createBody may return null; such slots get no body, user data or mass.
                attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef,
                        (width * attachment.getWidth()), (height * attachment.getHeight()), ox, oy, toRight, bodyCategoryBit,
                        bodyMaskBit, _vec2.x, _vec2.y, attachment.getRotation());

                if (attachment.body != null) {
                    attachment.body.setLinearDamping(0.7f);
                    attachment.body.setAngularDamping(0.9f);

                    RoleUserData rud = new RoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    // Only the "tou" slot is flagged as a critical-hit target.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }
                    attachment.body.setUserData(rud);

                    // Every fixture on the "weapon" slot body gets GM's empty filter, overwriting
                    // the body category and mask passed to createBody.
                    if (slot.getData().getName().equals("weapon")) {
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

    @Override
    public void initState() {
        super.initState();

        // A freshly initialised role loops the idle animation.
        idle();
    }

    @Override
    public void readyAttack() {
        super.readyAttack();

        // play读取箭动画
        skeleton.setToSetupPose();
        // Setting attacking lets act follow the aim angle each frame until attack2 clears it.
        state.setAnimation(0, "atk", false);

        attacking = true;
    }

    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);

        // 攻击动画
        Bone wuqiBone = skeleton.findBone("weapon");
        // Shurikens are reused round-robin. With 3 shurikens and count 4, index 4 % 3 = 1 is
        // thrown.
        Shuriken shuriken = (Shuriken) weapon[count % weapon.length];
        curWeapon = shuriken;
        shuriken.reuse();
        // The spawn point is the weapon bone's world position pushed 80 units along the aim. At
        // degree 0 it is 80 to the right, at 90 it is 80 above. The final flag is false only for
        // aims strictly between 90 and 270, i.e. pointing left.
        weaponGroup.addActor(shuriken);
        // Spawn point is the weapon bone's world position pushed 80 units along the aim;
        // degreesToRadians converts degrees to radians. At degree 0 the shuriken starts 80 units to the
        // right of the bone, at 90 it starts 80 units above it. The last argument is true unless
        // the aim lies strictly between 90 and 270, i.e. pointing left.
        shuriken.cast(getX() + wuqiBone.getWorldX() + ((float) (Math.cos(degree * MathUtils.degreesToRadians) * 80)),
                getY() + wuqiBone.getWorldY() + ((float) (Math.sin(degree * MathUtils.degreesToRadians) * 80)), degree, power, true, !(degree < 270 && degree > 90));
        count++;
        AM.instance().playUISound(7); // 角色攻击玩法，攻击音效

        // Ends the attack at once: plays atk2, queues idle and clears attacking.
        attack2();
    }

    @Override
    public void castSkill(Role target) {
        super.castSkill(target);

        // The camera follows the ninja 150 units up and scales to 0.7 while "ult" plays.
        gameMgr.getFocus().setFollowActor(this, 0, 150, true, 0, null);
        gameMgr.getFocus().scaleTo(0.7f, true, 0);

        skeleton.setToSetupPose();
        state.setAnimation(0, "ult", false);
        isCastSkilling = true;
        AM.instance().playSkillSound(6, 1); // 角色放技能玩法-忍者

        // 3秒后显示对方
        new KTimer(3, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                // At three seconds the camera slides 400 units toward whichever side the target
                // stands on.
                gameMgr.getFocus().setFollowActor(Nijia.this, target.getX() > getX() ? 400 : -400, 150, false, 1, null);
            }
        });
        // 4秒之后伤害对方
        new KTimer(4, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                // 播放技能武器动画
                isCastSkilling = false;
                // The last argument is true when the target is to the right of the ninja.
                skillWeapon.cast(Nijia.this, target, target.getX() > getX());

                idle();
            }
        });
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        // Plays atk2 once and queues a looping idle with no delay, so the role does not freeze on
        // the last frame.
        state.setAnimation(0, "atk2", false);
        state.addAnimation(0, "idle", true, 0);

        attacking = false;
    }

    @Override
    public void idle() {
        super.idle();

        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        // The pose is reset first so that no bone left rotated by aiming or shaking carries into
        // idle.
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

        // 0.2秒以后发射lucky
        new KTimer(0.2f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");
                skeleton.setToSetupPose();
                state.setAnimation(0, "lucky", true);

                new KTimer(1, new KCallback() {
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
        // "taunt" loops for exactly one second before a timer switches back to idle.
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
        // The role idles for one second, then plays "win" once. The completion listener then calls
        // afterWin.
        state.setAnimation(0, "idle", true);

        new KTimer(1, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });
    }

    /**
     * Timeline from the call: idle until 4 s, taunt from 4 to 6 s, idle from 6 to 10 s, then
     * "win". When "win" completes the listener calls afterWin again, so the cycle keeps repeating.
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

    /**
     * 获取当前角色的攻击角度
     *
     * @return 当前角色的攻击角度
     */
    @Override
    public float getDegree() {
        // Reverses the scaling used in act, so callers get the aim angle rather than the bone
        // rotation.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Only flips the skeleton and stores the angle; act applies it on the next frame while
        // attacking.
        skeleton.setFlipX(!toRight);

        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Aim tracking runs only between readyAttack and attack2.
        if (attacking) {
            Bone bone = skeleton.findBone("bone");

            bone.setRotation(degree * rotationScale);
            // World transforms must be refreshed before updateBox2DBone, or the bodies would
            // follow the previous frame's pose.
            skeleton.updateWorldTransform();
            updateBox2DBone();

            Bone zuoshou = skeleton.findBone("zuoshou");
            // The aiming guide line is anchored at the "zuoshou" bone's world position.
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }

    @Override
    public void electricShock(final RoleState toState) {
        super.electricShock(toState);

        final Bone bone = skeleton.findBone("bone");
        // Ticks 45 times every 0.033 seconds, shaking the role for about 1.5 seconds.
        new KTimer(0.033f, 45, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                shockCount++;

                if (isLastOne) {
                    // After the shake, a BeHit target state runs the full beHit path; any other
                    // state is assigned directly.
                    if (toState == RoleState.BeHit) {
                        beHit(false, 0);
                    } else {
                        roleState = toState;
                    }

                    Array<Slot> slots = skeleton.getSlots();
                    for (int i1 = 0; i1 < slots.size; i1++) {
                        Slot slot = slots.get(i1);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            // Restores each region attachment to its normal atlas region by
                            // stripping "_gu" from the slot name; slots without a matching region
                            // are skipped.
                            TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
                            if (ar != null) {
                                ((RegionAttachment) slot.getAttachment()).setRegion(ar);
                            }
                        }
                    }
                } else {
                    Array<Slot> slots = skeleton.getSlots();
                    for (int i1 = 0; i1 < slots.size; i1++) {
                        Slot slot = slots.get(i1);
                        if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                            if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
                                // When shockCount % 6 is 0, slots switch to the hurt atlas "_gu"
                                // regions; when it is 3, they switch back. This flickers about
                                // every 0.1 seconds (3 ticks × 0.033).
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
                    // Random jitter: rotation in [-3, 3), x offset in [-5, 5) and y offset in (20,
                    // 30].
                    bone.setRotation((float) (Math.random() * 6 - 3));
                    bone.setPosition((float) (Math.random() * 10 - 5), (float) (30 - Math.random() * 10));
                }
            }
        });
    }

    @Override
    public TextureRegion getRoleTextureRegion() {
        // Portrait region named "nijia" taken from the hurt atlas.
        return atlasHurt.findRegion("nijia");
    }
}
