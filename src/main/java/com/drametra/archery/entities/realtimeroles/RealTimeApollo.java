/*
 * Runs the Apollo role, which shoots arrows. It follows the same role structure as Andrew, with a
 * Spine skeleton, static Box2D bodies per Box2dAttachment slot, and a pool of dynamic weapon
 * bodies reused round-robin by count. readyAttack jumps the "atk" animation forward and sets
 * attacking. While attacking is set, act() rotates "bone" by the full stored degree and moves the
 * guide line. attack() shoots the next arrow from the "jian" bone and calls attack2(), which
 * clears attacking. When "atk" itself completes, the stored degree is reset to 0.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeArrow;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class RealTimeApollo extends RealTimeRole {

    /**
     * A scale of 1 turns the skeleton by the full aim angle, so getDegree returns the base value
     * unchanged.
     */
    private float rotationScale = 1;
    private float degree = 0;
    private Xml2Body xml2body = new Xml2Body("data/roles/apollo/box2d_apollo.xml");
    private RadialBlood radialBlood;

    /**
     * 构造函数
     * @param toRight 朝向右边
     */
    public RealTimeApollo(RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, final RealTimePlayerAgent realTimePlayerAgent, int weaponNum) {
        // The four int arguments read 1, 2, 4, 8 when facing right and 8, 4, 2, 1 when facing
        // left.
        super(gameMgr,
              "data/roles/apollo/apollo",
              "data/roles/apollo/apollo_gu",
              toRight,
              toRight ? 1 : 8, toRight ? 2 : 4,
              toRight ? 4 : 2, toRight ? 8 : 1,
              weaponGroup, realTimePlayerAgent, weaponNum);

        radialBlood = new RadialBlood(toRight);
        init();
        hpBar.setPosition(-hpBar.getWidth() / 2, 160);

        state.addListener(new AnimationState.AnimationStateAdapter() {
            public void complete (AnimationState.TrackEntry entry) {
                String animName = entry.getAnimation().getName();
                if (animName.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (animName.equals("angry")) {
                    skeleton.setToSetupPose();
                } else if (animName.equals("ult")) {
                    skeleton.setToSetupPose();
                } else if (animName.equals("atk")) {
                    // A finished "atk" resets the stored angle to 0 and keeps the current facing
                    // side.
                    setDegree(0, RealTimeApollo.this.toRight);
                }
            }
        });
    }

    public void initWeapon() {
        super.initWeapon();

        for (int i = 0; i < weapon.length; i ++ ) {
            // Each arrow gets its own sprites and Images. The second trail is flipped vertically,
            // so the two trails mirror each other.
            Sprite arrowTr = atlasHurt.createSprite("jian");
            Sprite tailTr1 = atlasHurt.createSprite("tuowei");
            Sprite tailTr2 = atlasHurt.createSprite("tuowei");
            tailTr2.flip(false, true);

            Image arrowImg = new Image(arrowTr);
            Image tailImg1 = new Image(tailTr1);
            Image tailImg2 = new Image(tailTr2);

            PolygonShape arrowBoxPoly = new PolygonShape();
            // Builds a quad that lies behind the body origin along negative x, trimmed by 40 px in
            // length and 10 px in height. A 200x30 arrow runs from x = -0.12 to -1.88 with y =
            // ±0.125.
            float[] vertices = new float[8];
            vertices[0] = -0.120000005f;
            vertices[1] = -(arrowImg.getHeight() - 10) * 0.0125f / 2.0f;
            vertices[2] = -(arrowImg.getWidth() - 40) * 0.0125f + 0.120000005f;
            vertices[3] = -(arrowImg.getHeight() - 10) * 0.0125f / 2.0f;
            vertices[4] = -(arrowImg.getWidth() - 40) * 0.0125f + 0.120000005f;
            vertices[5] = (arrowImg.getHeight() - 10) * 0.0125f / 2.0f;
            vertices[6] = -0.120000005f;
            vertices[7] = (arrowImg.getHeight() - 10) * 0.0125f / 2.0f;
            arrowBoxPoly.set(vertices);

            BodyDef aroowBodyDef = new BodyDef();
            aroowBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body arrowBody = gameMgr.getWorld().createBody(aroowBodyDef);
            // Continuous collision for the fast arrow body.
            arrowBody.setBullet(true);

            MassData arrowMd = new MassData();
            arrowMd.mass = 1000;
            arrowMd.center.x = 0;
            arrowMd.center.y = 0;
            arrowBody.setMassData(arrowMd);

            Fixture fixture1 = arrowBody.createFixture(arrowBoxPoly, 1.0f);
            // The mass of 1000 is set again because createFixture recomputes mass from density.
            arrowBody.setMassData(arrowMd);
            fixture1.setFriction(1f);
            fixture1.setRestitution(0f);
            fixture1.setDensity(1f);

            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);

            arrowBoxPoly.dispose();
            weapon[i] = new RealTimeArrow(arrowImg, tailImg1, tailImg2, arrowBody,this,gameMgr, radialBlood);
            // Parks the idle arrow at (-10, -10) until cast() moves it.
            arrowBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/apollo/apollo", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // Selects the "default" skin, so skin attachments resolve before bodies are built from the
        // slots.
        skeleton.setSkin("default");
        skeleton.setFlipX(toRight ? false : true);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    public void initSkeletonBody() {
        super.initSkeletonBody();

        float hwRatio = 1.25f;
        float hhRatio = 1.25f;

        float xRatio = 0.0050000004f;
        float yRatio = 0.0050000004f;

        float xRatio2 = 2.5f;
        float yRatio2 = 2.5f;

        Vector2 bodyPos = new Vector2();

        for (Slot slot : skeleton.getSlots()) {
            if (!(slot.getAttachment() instanceof Role.Box2dAttachment)) continue;

            Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyDef.BodyType.StaticBody;
            attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef,
                    attachment.getWidth() * hwRatio, attachment.getHeight() * hhRatio,
                    xRatio, yRatio, toRight,
                    bodyCategoryBit, bodyMaskBit,
                    attachment.getX() * xRatio2, attachment.getY() * yRatio2,
                    attachment.getRotation());

            if (attachment.body == null) continue;

            attachment.body.setLinearDamping(0.7f);
            attachment.body.setAngularDamping(0.9f);

            RealTimeRoleUserData rud = new RealTimeRoleUserData();
            rud.name = slot.getData().getName();
            rud.roleRef = this;
            if (slot.getData().getName().equals("tou")) rud.isCriticalHit = true;
            attachment.body.setUserData(rud);

            // Fixtures of these five slots get GM's empty filter in place of the body collision
            // bits.
            if (slot.getData().getName().equals("jian") ||
                    slot.getData().getName().equals("huangguan") ||
                    slot.getData().getName().equals("toufa") ||
                    slot.getData().getName().equals("toufa2") ||
                    slot.getData().getName().equals("wuqi1")) {
                for (Fixture fixture : attachment.body.getFixtureList()) {
                    fixture.setFilterData(GM.instance().getEmptyFilter());
                }
            }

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
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        // Advances "atk" by 1 and applies it at once, so the skeleton shows that pose at once.
        state.update(1);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        attacking = true;
    }

    public void attack(float degree, float power) {
        super.attack(degree, power);

        Bone arrowBone = skeleton.findBone("jian");
        Slot arrowSlot = skeleton.findSlot("jian");

        // Round-robin reuse of the arrow pool. With 4 arrows and count 6, weapon[2] is cast again.
        RealTimeArrow arrow = (RealTimeArrow)weapon[count % weapon.length];
        arrow.reuse();
        weaponGroup.addActor(arrow);
        // Spawns 30 units along the aim direction from the world position of "jian", shifted by
        // the actor position.
        arrow.cast(getX() + arrowBone.getWorldX() + (float) (30 * Math.cos(degree * MathUtils.degreesToRadians)),
                   getY() + arrowBone.getWorldY() + (float) (30 * Math.sin(degree * MathUtils.degreesToRadians)),
                   degree, power, true, !(degree < 270 && degree > 90));
        count ++;

        AM.instance().playUISound(7);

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

    public void setDegree(float degree, boolean toRight) {
        skeleton.setFlipX(toRight ? false : true);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (attacking && !realTimePlayerAgent.isDead()) {
            Bone bone = skeleton.findBone("bone");
            // With rotationScale 1, the bone angle equals the stored degree.
            bone.setRotation(degree * rotationScale);
            skeleton.updateWorldTransform();

            // Body positions follow the rotated bones before the guide line is placed at the left
            // hand.
            updateBox2DBone();

            Bone zuoshou = skeleton.findBone("zuoshou");

            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }

    public float getDegree() {
        // Dividing by 1 returns the base degree as it is.
        return super.getDegree() / rotationScale;
    }
}
