/*
 * Defines an apple-throwing role. It builds a pool of physics-backed RealTimeApple weapons, a
 * Spine skeleton with its animation state, and static Box2D bodies made from the skeleton's Box2D
 * attachments. Aiming works through shared state: readyAttack sets attacking, and setDegree stores
 * the aim angle. Each frame, act then turns the skeleton's "bone" by that angle times
 * rotationScale. This lasts until attack throws the next pooled apple and attack2 clears
 * attacking. The completion listener and afterWin chain idle, taunt and win, so each finished win
 * restarts the victory sequence.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeApple;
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

/**
 * 苹果男
 */
public class RealTimeNewton extends RealTimeRole {

    /**
     * Factor between the aim angle and the body bone's rotation: act multiplies by it, so an aim
     * of 100 turns the bone 30, and getDegree divides by it.
     */
    private float rotationScale = 0.3f; //射击旋转
    /**
     * Latest aim angle in degrees from setDegree; act reads it only while attacking is true.
     */
    private float degree = 0f;

    /**
     * Shape loader for the role's body parts, assigned before init() so it already exists during
     * setup.
     */
    private Xml2Body xml2body;
    /**
     * Blood effect handed to every apple built in initWeapon; its side follows toRight.
     */
    private RadialBlood radialBlood;

    public RealTimeNewton(final RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, final RealTimePlayerAgent playerAgent, int weaponNum) {
        // The four integer arguments reverse their order with the side: 1, 2, 4, 8 when toRight,
        // 8, 4, 2, 1 otherwise.
        super(gameMgr, "data/roles/newton/newton", "data/roles/newton/newton_gu", toRight, toRight ? 1 : 8, toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup, playerAgent, weaponNum);
        this.xml2body = new Xml2Body("data/roles/newton/box2d_newton.xml");
        this.radialBlood = new RadialBlood(toRight);

        init();

        // Centres the health bar horizontally on the role's origin (x = -width / 2) at height 180.
        hpBar.setPosition(-hpBar.getWidth() / 2f, 180);

        // When taunt, atk2 or ult completes, the skeleton goes back to setup pose so bones moved
        // by those clips do not stay moved. When win completes, the listener also calls afterWin,
        // which plays win again, so the victory sequence keeps repeating while this listener is
        // attached.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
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
    public void initWeapon() {
        super.initWeapon();
        // One apple is built for each slot of the weapon array, each with its own dynamic bullet
        // body so fast throws get Box2D's continuous collision.
        for (int i = 0; i < weapon.length; i++) {
            PolygonShape appleBoxPoly = new PolygonShape();
            // Half extents of 0.25 give a 0.5 by 0.5 box centred on the body.
            appleBoxPoly.setAsBox(0.25f, 0.25f, new Vector2(0, 0), 0);
            BodyDef appleBodyDef = new BodyDef();
            appleBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body appleBody = gameMgr.getWorld().createBody(appleBodyDef);
            appleBody.setBullet(true);
            MassData appleMd = new MassData();
            appleMd.mass = 2f;
            appleMd.center.x = 0;
            appleMd.center.y = 0;
            // Explicit mass data sets the mass to 2. The fixture created afterwards has a nonzero
            // density, so Box2D computes the mass again from the shape and the mass data is set
            // once more after it.
            appleBody.setMassData(appleMd);
            Fixture fixture1 = appleBody.createFixture(appleBoxPoly, 1.0f);
            appleBody.setMassData(appleMd);
            fixture1.setFriction(1f);
            fixture1.setRestitution(0f);
            fixture1.setDensity(0.1f);

            // Weapon fixtures take the role's weapon category and mask, narrowed to short because
            // Box2D filter bits are 16-bit.
            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture1.setFilterData(f);
            // Disposing the shape is possible here because Box2D copies the shape into the fixture
            // when it is created.
            appleBoxPoly.dispose();

            weapon[i] = new RealTimeApple(atlasHurt, appleBody, this, gameMgr, radialBlood);
            // Parks the new body at (-10, -10) with zero angle until the apple is thrown.
            appleBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        // Loads the role's skeleton data from the ok atlas at scale 0.4.
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,
       "data/roles/newton/newton", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // Mirrors the skeleton when the role faces left, so one data set serves both sides.
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Only the change from atk to idle is blended, over 0.1; every other change switches at
        // once.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();

        // Applies the first frame of hit and computes world transforms, so each slot holds the
        // attachment hit starts with before bodies are built from them.
        state.setAnimation(0, "hit", false);
        state.update(0f);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        // Attachment size is scaled by 1.25 and its offset by 2.5 before reaching createBody; an
        // attachment 40 wide is passed as 50, and one at x = 10 as 25.
        float halfWidthScale = 1.25f;
        float halfHeightScale = halfWidthScale;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = dxScale;

        Vector2 calcPos = new Vector2();

        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Role.Box2dAttachment) {
                Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
                // Slots named here get no body at all, unlike apple2 and the hair slots below,
                // which get a body whose filter is then replaced.
                if (slot.getData().getName().equals("yezi") || slot.getData().getName().equals("apple") || slot.getData().getName().equals("youshou3") || slot.getData().getName().equals("youbi2") || slot.getData().getName().equals("xiukou") ||
                        slot.getData().getName().equals("wyj_1") || slot.getData().getName().equals("wyj_2")
                ) {
                    continue;
                }
                BodyDef bodyDef = new BodyDef();
                // Body parts are static bodies, so the physics solver does not move them.
                bodyDef.type = BodyDef.BodyType.StaticBody;
                attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef, attachment.getWidth() * halfWidthScale, attachment.getHeight() * halfHeightScale, originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit, attachment.getX() * dxScale, attachment.getY() * dyScale, attachment.getRotation());
                // createBody can return null; the slot is then left with no body and no user data.
                if (attachment.body != null) {
                    attachment.body.setLinearDamping(0.7f);
                    attachment.body.setAngularDamping(0.9f);
                    RealTimeRoleUserData rud = new RealTimeRoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    // Hits on the face slot are marked critical through the body's user data.
                    if (slot.getData().getName().equals("face")) {
                        rud.isCriticalHit = true;
                    }
                    attachment.body.setUserData(rud);

                    // These slots keep their body and user data, but every fixture gets the filter
                    // from GM.getEmptyFilter().
                    if (slot.getData().getName().equals("apple2") || slot.getData().getName().equals("hair_1") || slot.getData().getName().equals("hair_2") || slot.getData().getName().equals("hair_3")) {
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

        // Clears the hit sampling pose and starts looping idle once all bodies exist.
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    public void initState() {
        // Runs the base setup, then forces setup pose and looping idle.
        super.initState();
        idle();
    }

    @Override
    public void readyAttack() {
        super.readyAttack();
        // Resets to setup pose before atk and sets attacking, which lets act start turning the
        // body toward the aim.
        skeleton.setToSetupPose();
        state.setAnimation(0, "atk", false);
        attacking = true;
    }

    public void attack(float degree, float power) {
        super.attack(degree, power);

        Bone appleBone = skeleton.findBone("apple");
        // Weapons are reused round-robin: with 3 apples, count 4 selects weapon[1].
        RealTimeApple apple = (RealTimeApple) weapon[count % weapon.length];
        apple.reuse();
        weaponGroup.addActor(apple);
        // The apple spawns at the apple bone's world position, pushed 20 along the throw
        // direction; at 90 degrees the push is (0, 20). The last flag is true when degree is at
        // most 90 or at least 270, so 45 gives true and 180 gives false.
        apple.cast(getX() + appleBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 20), getY() + appleBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 20), degree, power, true, !(degree < 270f) || !(degree > 90f));
        count++;
        AM.instance().playUISound(7);
        // Switching to atk2 here also clears attacking, which stops the aim rotation in act.
        attack2();
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        // idle is queued with zero delay so it follows atk2 on the same track.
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
     * Shows idle, then uses KTimer to schedule taunt followed by queued idle at delay 2, and win
     * at delay 6. Win's completion leads back here through the listener.
     */
    public void afterWin() {
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);

        new KTimer(2f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                // taunt
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", false);
                state.addAnimation(0, "idle", true, 0f);
            }
        });

        new KTimer(6f, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });
    }

    public float getDegree() {
        // Inverse of the scaling in act: a base value of 30 returns 100.
        return super.getDegree() / rotationScale;
    }

    public void setDegree(float degree, boolean toRight) {
        // Only stores facing and angle; the bone rotation itself is applied later in act.
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    public void act(float delta) {
        super.act(delta);
        // Aim tracking stops once the agent is dead or after attack2 has cleared attacking.
        if (attacking && !realTimePlayerAgent.isDead()) {
            //控制身体转向特效
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            // World transforms are recomputed before updateBox2DBone so it runs on the rotated
            // pose.
            skeleton.updateWorldTransform();
            updateBox2DBone();
            Bone target = skeleton.findBone("apple2");
            // The guide line moves only when an apple2 bone exists in the skeleton.
            if (target != null) {
                guideLine.setPosition(target.getWorldX(), target.getWorldY());
            }
        }
    }

}
