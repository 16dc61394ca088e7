/*
 * Defines a shuriken-throwing role built on the same pattern. It has a pool of physics-backed
 * RealTimeShuriken weapons sized from the atlas "weapon" sprite, a Spine skeleton whose animation
 * state has no mixes, and static Box2D bodies made from the skeleton's Box2D attachments.
 * readyAttack sets attacking and setDegree stores the aim. Each frame act turns "bone" by the aim
 * times rotationScale and moves the guide line to the zuoshou bone. attack throws the next pooled
 * shuriken, then attack2 clears attacking. After a victory, the listener and afterWin cycle
 * through idle, taunt, idle and win.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.GreenBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeShuriken;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

/**
 * 忍者
 */
public class RealTimeNijia extends RealTimeRole {
    /**
     * Aim-to-bone factor: act turns bone by degree times 0.3, and getDegree divides the base value
     * by 0.3.
     */
    private float rotationScale = 0.3f; //射击旋转
    /**
     * Aim angle in degrees stored by setDegree; act uses it only while attacking.
     */
    private float degree = 0f;
    /**
     * Shape loader for body parts, assigned before init() so it exists during setup.
     */
    private Xml2Body xml2body;

    /**
     * Blood effect given to every shuriken in initWeapon; its side follows toRight.
     */
    private GreenBlood greenBlood;

    public RealTimeNijia(final RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, final RealTimePlayerAgent playerAgent, int weaponNum) {
        // The four integer arguments are 1, 2, 4, 8 when toRight and the reverse order otherwise.
        super(gameMgr, "data/roles/nijia/nijia", "data/roles/nijia/nijia_gu", toRight, toRight ? 1 : 8, toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup, playerAgent, weaponNum);
        this.xml2body = new Xml2Body("data/roles/nijia/box2d_nijia.xml");
        this.greenBlood = new GreenBlood(toRight);

        init();

        // Centres the health bar horizontally (x = -width / 2) at height 170.
        hpBar.setPosition(-hpBar.getWidth() / 2f, 170);

        // When atk2 or angry completes, the skeleton returns to setup pose. When ult2 completes,
        // idle() restarts looping idle. When win completes, the pose is reset and afterWin is
        // called, and afterWin schedules win again.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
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
    public void initWeapon() {
        super.initWeapon();

        // Each weapon slot gets its own sprite, image and dynamic bullet body.
        for (int i = 0; i < weapon.length; i++) {
            Sprite wuqiTr = atlasHurt.createSprite("weapon");
            Image wuqiImg = new Image(wuqiTr);
            PolygonShape wuqiBoxPoly = new PolygonShape();
            // Half extents come from the image size: ((size - 30) / 2) * 0.0125, so a 70-pixel
            // side gives 0.25 and a 0.5-wide box.
            wuqiBoxPoly.setAsBox(((wuqiImg.getWidth() - 30f) / 2f) * 0.0125f, ((wuqiImg.getHeight() - 30f) / 2f) * 0.0125f, new Vector2(0, 0), 0);
            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
            wuqiBody.setBullet(true);
            MassData wuqiMd = new MassData();
            wuqiMd.mass = 1;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            // Explicit mass data sets the mass to 1. The fixture created afterwards has a nonzero
            // density, so Box2D computes the mass again from the shape and the mass data is set
            // once more after it.
            wuqiBody.setMassData(wuqiMd);
            Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
            wuqiBody.setMassData(wuqiMd);
            fixture1.setFriction(1f);
            fixture1.setRestitution(0f);
            fixture1.setDensity(0.1f);
            // Weapon fixtures use the role's weapon category and mask, narrowed to Box2D's 16-bit
            // filter fields.
            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);
            // Box2D copies the shape into the fixture, so the shape can be disposed here.
            wuqiBoxPoly.dispose();

            weapon[i] = new RealTimeShuriken(wuqiImg, wuqiBody, this, gameMgr, greenBlood);
            // Parks the body at (-10, -10) until the shuriken is thrown.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();

        // Loads skeleton data from the ok atlas at scale 0.4.
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,
                "data/roles/nijia/nijia", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // Mirrors the skeleton when facing left.
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // No mixes are registered, so every animation change here switches instantly.
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // Applies frame zero of idle and updates world transforms, so slots hold idle's
        // attachments before bodies are built from them.
        state.setAnimation(0, "idle", false);
        state.update(0f);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Size is scaled by 1.25 and offset by 2.5 before createBody; a 40-wide attachment at x =
        // 10 is passed as width 50 at x = 25.
        float halfWidthScale = 1.25f;
        float halfHeightScale = halfWidthScale;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = dxScale;

        Vector2 calcPos = new Vector2();

        // No slot is skipped here: every slot currently showing a Box2D attachment gets a body
        // attempt.
        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Role.Box2dAttachment) {
                Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
                BodyDef bodyDef = new BodyDef();
                // Static bodies, so the solver leaves the body parts in place.
                bodyDef.type = BodyDef.BodyType.StaticBody;
                attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef, attachment.getWidth() * halfWidthScale, attachment.getHeight() * halfHeightScale, originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit, attachment.getX() * dxScale, attachment.getY() * dyScale, attachment.getRotation());
                // A null body from createBody leaves the slot without body or user data.
                if (attachment.body != null) {
                    attachment.body.setLinearDamping(0.7f);
                    attachment.body.setAngularDamping(0.9f);

                    RealTimeRoleUserData rud = new RealTimeRoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    // Hits on the tou slot are flagged critical through the user data.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }
                    attachment.body.setUserData(rud);

                    // The weapon slot keeps its body, but every fixture takes GM.getEmptyFilter().
                    if (slot.getData().getName().equals("weapon")) {
                        for (Fixture fixture : attachment.body.getFixtureList()) {
                            fixture.setFilterData(GM.instance().getEmptyFilter());
                        }
                    }

                    MassData md = new MassData();
                    md.mass = 1000f;
                    attachment.body.setMassData(md);
                }
            }
        }
    }

    public void initState() {
        // Base setup, then setup pose with looping idle.
        super.initState();
        idle();
    }

    @Override
    public void readyAttack() {
        super.readyAttack();
        // Resets the pose, plays atk once and sets attacking, so act starts following the aim.
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        attacking = true;
    }

    public void attack(float degree, float power) {
        super.attack(degree, power);

        Bone wuqiBone = skeleton.findBone("weapon");
        // Round-robin reuse: with 4 shurikens, count 6 picks weapon[2].
        RealTimeShuriken shuriken = (RealTimeShuriken) weapon[count % weapon.length];
        shuriken.reuse();
        weaponGroup.addActor(shuriken);
        // Spawns 80 along the throw direction from the weapon bone's world point, for example (80,
        // 0) at 0 degrees. The last flag is true for angles at most 90 or at least 270.
        shuriken.cast(getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 80), getY() + wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 80), degree, power, true, !(degree < 270f) || !(degree > 90f));
        count++;
        AM.instance().playUISound(7);
        // attack2 clears attacking, which ends the aim rotation in act after the throw.
        attack2();
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        // Queues looping idle right after atk2 with zero delay.
        state.addAnimation(0, "idle", true, 0f);
        attacking = false;
    }

    public void idle() {
        super.idle();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    /**
     * Shows idle now, then uses KTimer to start looping taunt at delay 4, idle at delay 6 and win
     * at delay 10. Win's completion calls this method again, so the cycle restarts.
     */
    public void afterWin() {
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);

        new KTimer(4f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                // taunt
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", true);
            }
        });

        new KTimer(6f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                // idle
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

    public float getDegree() {
        // Undoes act's scaling: a base value of 30 returns 100.
        return super.getDegree() / rotationScale;
    }

    public void setDegree(float degree, boolean toRight) {
        // Stores facing and angle only; act applies the rotation later.
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    public void act(float delta) {
        super.act(delta);
        // Skipped when the agent is dead or attacking has been cleared.
        if (attacking && !realTimePlayerAgent.isDead()) {
            //控制身体转向特效
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            // World transforms are refreshed before updateBox2DBone so it uses the rotated pose.
            skeleton.updateWorldTransform();
            updateBox2DBone();
            // The guide line follows the zuoshou bone's world position, read after the rotated
            // pose is computed.
            Bone zuoshou = skeleton.findBone("zuoshou");
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }

}
