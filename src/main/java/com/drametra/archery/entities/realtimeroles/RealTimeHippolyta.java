/*
 * Builds a Spine-animated fighter that throws pooled dart projectiles and is hit through Box2D
 * bodies generated from its skeleton attachments. Construction sets up the physics reader and
 * blood effect, calls init(), and adds a listener that resets the pose after "atk2", "angry" or
 * "ult". An attack runs in order: readyAttack plays "atk" and sets attacking. While attacking, act
 * turns "bone" by the aim angle from setDegree, points the "wuqi" bone along that angle and syncs
 * the bodies. attack then launches the next dart from "wuqi", and attack2 plays "atk2", queues
 * idle and clears attacking.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeDart;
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
public class RealTimeHippolyta extends RealTimeRole {
    /**
     * act multiplies the stored angle by this and getDegree divides by it, so at 1.0 both leave
     * the angle unchanged.
     */
    private float rotationScale = 1.0f;
    /**
     * Aim angle in degrees, written by setDegree and read in act.
     */
    private float degree = 0.f;
    private Xml2Body xml2body;
    private RadialBlood radialBlood;

    public RealTimeHippolyta(RealTimeGameMgr gameMgr_, boolean toRight, Group weaponGroup,
                             RealTimePlayerAgent playerAgent, int weaponNum) {
        // The four collision values are mirrored between sides: 1, 2, 4, 8 when facing right and
        // 8, 4, 2, 1 when facing left.
        super(gameMgr_, "data/roles/hippolyta/hippolyta",
              "data/roles/hippolyta/hippolyta_gu", toRight, toRight ? 1 : (int) Math.pow(2, 3),
              toRight ? 2 : (int) Math.pow(2, 2), toRight ? 4 : (int) Math.pow(2, 1), toRight ? 8 : (int) Math.pow(2, 0), weaponGroup,
              playerAgent, weaponNum);

        // initSkeletonBody reads xml2body and initWeapon reads radialBlood, so both are assigned
        // before init().
        xml2body = new Xml2Body("data/roles/hippolyta/box2d_hippolyta.xml");
        radialBlood = new RadialBlood(toRight);
        init();
        // Centres the bar horizontally, 180 units above the role origin.
        hpBar.setPosition(-hpBar.getWidth() / 2, 180);
        // Only these three animation names reset the pose; any other completion leaves the
        // skeleton as it is.
        state.addListener(new AnimationState.AnimationStateAdapter() {

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String animationName = entry.getAnimation().getName();
                if (animationName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("angry")) {
                    skeleton.setToSetupPose();
                } else if (animationName.equals("ult")) {
                    skeleton.setToSetupPose();
                }
            }
        });
    }

    @Override
    public void initWeapon() {
        super.initWeapon();
        //根据配合的Spine去制作。
        Sprite weaponTr = atlasHurt.createSprite("weapon");
        for (int i = 0; i < weapon.length; i++) {
            PolygonShape weaponBoxPoly = new PolygonShape();
            // The sprite is trimmed by 60 by 30 and scaled by 0.0125. A 200 by 50 sprite gives
            // half-extents 0.875 by 0.125.
            weaponBoxPoly.setAsBox(
                    (weaponTr.getWidth() - 60) / 2 * 0.0125f,
                    (weaponTr.getHeight() - 30) / 2 * 0.0125f);
            BodyDef weaponBodyDef = new BodyDef();
            weaponBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body weaponBody = gameMgr.getWorld().createBody(weaponBodyDef);
            // Continuous collision keeps a fast dart from tunnelling through thin bodies.
            weaponBody.setBullet(true);   //子弹属性打开，防止飞的太快穿透其他body
            MassData weaponMd = new MassData();
            //设置物体的惯性
            weaponMd.mass = 10f;
            weaponMd.center.x = 0f;   //重心偏移
            weaponMd.center.y = 0f;
            weaponBody.setMassData(weaponMd);

            Fixture fixture1 = weaponBody.createFixture(weaponBoxPoly, 1f);
            weaponBody.setMassData(weaponMd);
            fixture1.setFriction(1.0f);
            fixture1.setRestitution(0.0f);
            fixture1.setDensity(1f);
            // Category and mask come from the bits chosen by the constructor.
            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);
            // Box2D copies the shape into the fixture, so the shape can be released here.
            weaponBoxPoly.dispose();
            weapon[i] = new RealTimeDart(atlasHurt,
                                         weaponBody, this, gameMgr, radialBlood);

            // Parks the idle dart away from the play area until cast places it.
            weaponBody.setTransform(new Vector2(-10, -10), 0);
        }
    }


    @Override
    public void initSkeleton() {
        super.initSkeleton();
        //骨骼动画
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk,
                                                       true,
                                                       "data/roles/hippolyta/hippolyta",
                                                       true,
                                                       0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // Selects the "default" skin so its attachments, including any Box2dAttachment ones, are
        // active before bodies are built.
        skeleton.setSkin("default");
        skeleton.setFlipX(toRight ? false : true);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();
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
        for (Slot slot : skeleton.getSlots()) {
            Attachment attachment = slot.getAttachment();
            // Only Box2dAttachment slots get a static body; the rest are skipped.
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

                // A null result from createBody leaves the slot with no body setup.
                if (xmlAttachment.body != null) {
                    xmlAttachment.body.setLinearDamping(0.7f);
                    xmlAttachment.body.setAngularDamping(0.9f);
                    RealTimeRoleUserData rud = new RealTimeRoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    // The "tou" slot is flagged as a critical-hit area.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }
                    xmlAttachment.body.setUserData(rud);
                    MassData md = new MassData();   // 惯性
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
        // Plays "atk" once; attacking enables aiming in act.
        state.setAnimation(0, "atk", false);
        attacking = true;
    }


    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);
        Bone arrowBone = skeleton.findBone("wuqi");
        Slot arrowSlot = skeleton.findSlot("wuqi");
        // Darts are reused round-robin through the pool by count modulo its length.
        RealTimeDart arrow = ((RealTimeDart) weapon[count % weapon.length]);
        arrow.reuse();
        weaponGroup.addActor(arrow);
        //创建坐标原点偏移
        arrow.cast(
                (getX() + arrowBone.getWorldX()) + ((float) (80 * Math.cos(degree * MathUtils.degreesToRadians))),
                (getY() + arrowBone.getWorldY() + ((float) (80 * Math.sin(degree * MathUtils.degreesToRadians)))),
                degree, power, true,
                (degree < 270 && degree > 90) ? false : true);
        count++;
        AM.instance().playUISound(7);
        // attack2 clears attacking, so aiming stops after each throw.
        attack2();
    }


    @Override
    public void attack2() {
        // 注意Track的位置
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        // "atk2" plays once, then the idle loop queued on track 0 takes over with zero delay.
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
    public void setDegree(float degree, boolean toRight) {
        // Stores aim and facing only; act applies the angle while attacking.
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
            // 注意wuqi的位置和bone的关系
            Bone bone = skeleton.findBone("bone");
            Bone wuqi = skeleton.findBone("wuqi");
            bone.setRotation(degree * rotationScale);
            skeleton.updateWorldTransform();

            //左手的位置就是准星瞄准的位置
            Bone zuoshou = skeleton.findBone("zuoshou2");
            // The guide line follows the world position of "zuoshou2" after "bone" has been
            // rotated.
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
            // Offsets by the world rotation of "zuoshou2". For example, an aim of 45° with 30° on
            // "zuoshou2" sets "wuqi" to 15°.
            wuqi.setRotation(degree - Role.worldRotation(zuoshou));
            // A second refresh applies the "wuqi" rotation before updateBox2DBone reads bone
            // positions.
            skeleton.updateWorldTransform();

            updateBox2DBone();


        }
    }

    @Override
    public float getDegree() {
        // Undoes the rotationScale factor applied in act.
        return super.getDegree() / rotationScale;
    }
}
