/*
 * Builds a Spine-animated fighter that punches with pooled fist projectiles and is hit through
 * Box2D bodies generated from its skeleton attachments. The constructor sets up the physics reader
 * and blood effect, calls init(), and hooks an animation listener that snaps back to the setup
 * pose. An attack runs in order: readyAttack plays "atk" and sets attacking. While attacking, act
 * turns the "bone" bone toward the aim angle set by setDegree, syncs the bodies and moves the
 * guide line. attack then fires the next fist from the "youshou" bone, and attack2 queues idle and
 * clears attacking.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeFist;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RealTimeRoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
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
import com.esotericsoftware.spine.attachments.Attachment;

/**
 * 配合Spine动画，创建一个Role。
 */
public class RealTimeFrankEnstein extends RealTimeRole {

    /**
     * act multiplies the stored angle by this and getDegree divides by it, so at 1.0 both leave
     * the angle unchanged.
     */
    private float rotationScale = 1.0f;
    /**
     * Aim angle in degrees, written by setDegree and applied to the skeleton in act.
     */
    private float degree = 0.f;

    // XML读取器
    private Xml2Body xml2body;
    /**
     * Created with the facing direction and handed to every fist built in initWeapon.
     */
    private RadialBlood radialBlood;

    public RealTimeFrankEnstein(RealTimeGameMgr gameMgr_, boolean toRight, Group weaponGroup,
                                RealTimePlayerAgent playerAgent, int weaponNum) {
        // The four collision values are mirrored between sides: a right-facing role passes 1, 2,
        // 4, 8 and a left-facing one passes 2^3..2^0, that is 8, 4, 2, 1.
        super(gameMgr_, "data/roles/frankenstein/frankenstein",
              "data/roles/frankenstein/frankenstein_gu", toRight, toRight ? 1 : (int) Math.pow(2, 3),
              toRight ? 2 : (int) Math.pow(2, 2), toRight ? 4 : (int) Math.pow(2, 1), toRight ? 8 : (int) Math.pow(2, 0), weaponGroup,
              playerAgent, weaponNum);

        // initSkeletonBody reads xml2body and initWeapon reads radialBlood, so both are assigned
        // before init().
        xml2body = new Xml2Body("data/roles/frankenstein/box2d_frankenstein.xml");
        radialBlood = new RadialBlood(toRight);
        init();
        // Centres the bar over the role: a bar 100 wide sits at x = -50, 220 units above the
        // origin.
        hpBar.setPosition(-hpBar.getWidth() / 2, 220);
        // Every completed animation snaps the skeleton back to its setup pose. "win" also calls
        // afterWin, which schedules a new "win" 6 s later, so the win sequence keeps repeating.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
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
                } else {
                    skeleton.setToSetupPose();
                }
            }
        });
    }

    //武器是一个拳头
    @Override
    public void initWeapon() {
        super.initWeapon();
        // Fills each pool slot that super.initWeapon allocated with its own physics body and fist.
        for (int i = 0; i < weapon.length; i++) {
            PolygonShape wuqiBoxPoly = new PolygonShape();
            // Half-extents 0.375 by 0.0625 give a centred, unrotated box 0.75 by 0.125 world
            // units.
            wuqiBoxPoly.setAsBox(
                    0.375f,
                    0.0625f,
                    new Vector2(0, 0),   //偏移
                    0); // 角度
            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            // Continuous collision keeps a fast fist from tunnelling through thin bodies.
            wuqiBody.setBullet(true);   //子弹属性打开，防止飞的太快穿透其他body
            MassData wuqiMd = new MassData();
            wuqiMd.mass = 1f;
            wuqiMd.center.x = 0f;   //重心偏移
            wuqiMd.center.y = 0f;
            wuqiBody.setMassData(wuqiMd);   //设置物体的惯性

            Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1f);
            wuqiBody.setMassData(wuqiMd);
            fixture1.setFriction(1.0f);
            fixture1.setRestitution(0.0f);
            fixture1.setDensity(0.1f);
            // Category and mask come from the bits chosen by the constructor, so fists collide
            // only with what those bits allow.
            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);
            // Box2D copies the shape into the fixture, so the shape can be released here.
            wuqiBoxPoly.dispose();
            weapon[i] = new RealTimeFist(atlasHurt,
                                         wuqiBody, this, gameMgr, radialBlood);

            // Parks the idle fist away from the play area until cast places it.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        //骨骼动画
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk,
                                                       true,
                                                       "data/roles/frankenstein/frankenstein",
                                                       true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // A left-facing role is mirrored horizontally.
        skeleton.setFlipX(toRight ? false : true);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();
        //设置阶段
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", false);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        //配合SpineAnimation制定Role的参数
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.005f;
        float originYScale = 0.005f;
        // 刚体位置的移动距离是X,Y距离的2.5倍
        float dxScale = 2.5f;
        float dyScale = 2.5f;

        BodyDef bodyDef;
        Vector2 position = new Vector2();
        // Only slots holding a Box2dAttachment get a body; other attachments are skipped.
        for (Slot slot : skeleton.getSlots()) {
            Attachment attachment = slot.getAttachment();
            if (attachment instanceof Role.Box2dAttachment) {
                Role.Box2dAttachment xmlAttachment = ((Role.Box2dAttachment) attachment);
                bodyDef = new BodyDef();
                bodyDef.type = BodyDef.BodyType.StaticBody;
                xmlAttachment.body = xml2body.createBody(
                        xmlAttachment.getPath(),
                        gameMgr.getWorld(),
                        bodyDef,
                        // 随骨骼中的配置和XML中的宽高同比例伸缩。
                        xmlAttachment.getWidth() * halfWidthScale,
                        xmlAttachment.getHeight() * halfHeightScale,
                        originXScale,
                        originYScale,
                        toRight,
                        bodyCategoryBit,
                        bodyMaskBit,
                        xmlAttachment.getX() * dxScale,
                        xmlAttachment.getY() * dyScale,
                        xmlAttachment.getRotation());

                // When createBody returns null, the slot gets no damping, user data or mass.
                if (xmlAttachment.body != null) {
                    xmlAttachment.body.setLinearDamping(0.7f);
                    xmlAttachment.body.setAngularDamping(0.9f);
                    RealTimeRoleUserData rud = new RealTimeRoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    // Hits on the "tou" slot are flagged as critical through the body's user data.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }
                    xmlAttachment.body.setUserData(rud);
                    MassData md = new MassData();   // 惯性
                    // A mass of 1000 with the default zero centre.
                    md.mass = 1000f;
                    xmlAttachment.body.setMassData(md);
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
        super.readyAttack();
        skeleton.setToSetupPose();
        // Plays "atk" once; setting attacking makes act start aiming.
        state.setAnimation(0, "atk", false);
        attacking = true;
    }


    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);
        Bone wuqiBone = skeleton.findBone("youshou");
        // Pool slots are used round-robin: with 3 fists and count 4, slot 1 is reused. reuse is
        // called before the fist is added to the group.
        RealTimeFist fist = ((RealTimeFist) weapon[count % weapon.length]);
        fist.reuse();
        weaponGroup.addActor(fist);
        //创建坐标原点偏移
        fist.cast(
                (getX() + wuqiBone.getWorldX()) + ((float) (20 * Math.cos(degree * MathUtils.degreesToRadians))),
                (getY() + wuqiBone.getWorldY() + ((float) (20 * Math.sin(degree * MathUtils.degreesToRadians)))),
                degree, power, true,
                (degree < 270 && degree > 90) ? false : true);
        // Advanced after the cast so the next attack takes the next slot.
        count++;
        AM.instance().playUISound(8);
        // Ends the attack right away: attacking is cleared in attack2, so act stops rotating the
        // bone.
        attack2();
    }

    @Override
    public void attack2() {
        // 注意Track的位置
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        // Queued on track 0 with zero delay, so idle loops once the current entry finishes.
        state.addAnimation(0, "idle", true, 0);
        attacking = false;
    }

    @Override
    public void idle() {
        super.idle();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        // Replaces whatever runs on track 0 with a looping idle.
        state.setAnimation(0, "idle", true);
    }

    public void afterWin() {
        skeleton.setToSetupPose();
        // Both timers start now, so the taunt fires at 3 s and "win" at 6 s after this call. The
        // taunt is followed by a queued idle loop.
        state.setAnimation(0, "idle", true);
        // 3S后嘲讽
        new KTimer(3.f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                state.setAnimation(0, "taunt", false);
                state.addAnimation(0, "idle", true, 0);
            }
        });

        // 6S后播放胜利动画
        new KTimer(6.f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                state.setAnimation(0, "win", false);
            }
        });
    }

    @Override
    public float getDegree() {
        // Undoes the rotationScale factor applied in act.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Only stores the angle and facing; the skeleton bone is rotated on the next act while
        // attacking.
        this.skeleton.setFlipX(toRight ? false : true);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Aiming runs only during an attack and stops once the player agent is dead.
        if (attacking) {
            if (realTimePlayerAgent.isDead()) {
                return;
            }
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            // World transforms must be refreshed after the rotation, before updateBox2DBone and
            // the bone reads below use them.
            skeleton.updateWorldTransform();
            updateBox2DBone();

            // 右手的位置就是准星瞄准的位置
            Bone zuoshou = skeleton.findBone("youshou");
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());


        }
    }
}
