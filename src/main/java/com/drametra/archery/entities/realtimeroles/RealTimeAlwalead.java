/*
 * A playable role built from a Spine skeleton. Each slot whose attachment is a Box2dAttachment
 * gets a static physics body from XML shape data. The role throws pooled RealTimeMoney
 * projectiles. readyAttack() plays "atk" and sets attacking. While that flag is set, act() turns
 * the "bone" bone toward the stored degree, moves the hit bodies with the pose and puts guideLine
 * on the "qian3" hand. attack() launches the next projectile from the pool, then attack2() plays
 * "atk2", queues idle and clears the flag. When "win" finishes, afterWin() starts a timed cycle
 * that ends by playing "win" again, so the cycle repeats.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeMoney;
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
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class RealTimeAlwalead extends RealTimeRole {
    /**
     * getDegree() divides by this value and act() multiplies by it, so at 1 the two cancel.
     */
    private float rotationScale = 1f;
    private float degree = 0;

    private Xml2Body xml2body;
    private RadialBlood radialBlood;

    public RealTimeAlwalead(RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, RealTimePlayerAgent playerAgent, int weaponNum) {
        // The four direction-dependent ints come in reverse order by facing: toRight passes 1, 2,
        // 4, 8, and facing left passes 8, 4, 2, 1.
        super(gameMgr, "data/roles/alwalead/alwalead", "data/roles/alwalead/alwalead_gu", toRight, toRight ? 1 : 8, toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup, playerAgent, weaponNum);
        radialBlood = new RadialBlood(toRight);
        xml2body = new Xml2Body("data/roles/alwalead/box2d_alwalead.xml");

        // radialBlood and xml2body are assigned above this call. The initWeapon and
        // initSkeletonBody overrides read them and would get null if they ran before these
        // assignments.
        init();

        // Centres the health bar horizontally over the role's origin, 230 units up.
        hpBar.setPosition(-hpBar.getWidth() / 2f, 230);

        // When "atk2", "angry" or "win" completes, the skeleton resets to its setup pose so no
        // bone keys are left over. Only "win" goes on to afterWin().
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                String name = trackEntry.getAnimation().getName();
                if (name.equals("atk2")) {
                    skeleton.setToSetupPose();
                } else if (name.equals("angry")) {
                    skeleton.setToSetupPose();
                } else if (name.equals("win")) {
                    skeleton.setToSetupPose();
                    afterWin();
                }
            }
        });


    }

    public void afterWin() {
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
        // All three timers are created in the same call, so 4, 6 and 10 are counted from the
        // afterWin() call and not from one another. The sequence is idle, then taunt at 4, idle at
        // 6 and a one-shot "win" at 10. When that "win" completes, the listener calls afterWin()
        // again.
        new KTimer(4f, new KCallback() {
            @Override
            public void onCallback(boolean callByWorldWillStep) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "taunt", true);
            }
        });
        new KTimer(6f, new KCallback() {
            @Override
            public void onCallback(boolean callByWorldWillStep) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "idle", true);
            }
        });
        new KTimer(10f, new KCallback() {
            @Override
            public void onCallback(boolean callByWorldWillStep) {
                skeleton.setToSetupPose();
                state.setAnimation(0, "win", false);
            }
        });


    }

    @Override
    public void initWeapon() {
        super.initWeapon();
        // One physics body is built for each weapon slot, so the pool holds weapon.length
        // projectiles.
        for (int i = 0; i < weapon.length; i++) {
            PolygonShape wuqiBoxPoly = new PolygonShape();
            // Half extents again, so the projectile box is 0.375 by 0.225.
            wuqiBoxPoly.setAsBox(0.1875f, 0.1125f, new Vector2(0, 0), 0);

            BodyDef wuqidBodyDef = new BodyDef();
            wuqidBodyDef.type = BodyDef.BodyType.DynamicBody;

            Body wuqiBody = gameMgr.getWorld().createBody(wuqidBodyDef);
            // Bullet mode turns on Box2D continuous collision, which keeps a fast projectile from
            // passing through thin bodies between steps.
            wuqiBody.setBullet(true);

            MassData wuqiMd = new MassData();
            wuqiMd.mass = 1;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            wuqiBody.setMassData(wuqiMd);

            Fixture f = wuqiBody.createFixture(wuqiBoxPoly, 1);
            // createFixture with a non-zero density recomputes the body's mass from the shape,
            // which discards the mass set above. Setting it again restores mass 1. The later
            // setDensity does not recompute mass by itself, so the mass stays 1.
            wuqiBody.setMassData(wuqiMd);
            f.setFriction(1f);
            f.setRestitution(0);
            f.setDensity(0.1f);

            Filter filter = new Filter();
            // Filter fields are shorts, so the role's category and mask bits are narrowed here.
            filter.categoryBits = (short) weaponCategoryBit;
            filter.maskBits = (short) weaponMaskBit;
            f.setFilterData(filter);
            wuqiBoxPoly.dispose();
            weapon[i] = new RealTimeMoney(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
            // Parks the unused body at (-10, -10), out of play until cast() places it.
            wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/alwalead/alwalead", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        // The skeleton is mirrored when the role faces left.
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);   // Defines mixing (crossfading) between animations.
        // The 0.1 second crossfade applies only when going from "atk" to "idle"; other changes
        // switch with no mix.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);    // Holds the animation state for a skeleton (which animation is currently set, % into the animation, etc).
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();
        // Applying frame 0 of idle and updating world transforms gives each attachment a current
        // pose before bodies are built from it.
        state.setAnimation(0, "idle", false);   // Sets the current animation. Track entries can be configured separately or just use TrackEntry defaults.
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();    // Calculates world transforms for rendering.


        // Attachment sizes are scaled by 1.25 and offsets by 2.5 before they go to createBody. For
        // example, an attachment 40 wide at x 40 gives a width of 50 and an offset of 100.
        float widthScale = 1.25f;
        float heightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float vScaleX = 2.5f;
        float vScaleY = 2.5f;
        //box2d init data
        Vector2 vt = new Vector2();
        Array<Slot> slots = skeleton.getSlots();
        for (Slot slot : slots) {
            // Only slots whose current attachment is a Box2dAttachment get a body; other slots are
            // skipped.
            if (slot.getAttachment() instanceof Role.Box2dAttachment) {
                Role.Box2dAttachment bone = (Role.Box2dAttachment) slot.getAttachment();
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyDef.BodyType.StaticBody;
                bone.body = xml2body.createBody(bone.getPath(), gameMgr.getWorld(), bodyDef, bone.getWidth() * widthScale,
                        bone.getHeight() * heightScale, originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit,
                        bone.getX() * vScaleX, bone.getY() * vScaleY, bone.getRotation());

                // createBody can return null, for example when the XML has no matching entry;
                // those attachments keep no body and get no user data.
                if (bone.body != null) {
                    bone.body.setLinearDamping(0.7f);
                    bone.body.setAngularDamping(0.9f);


                    RealTimeRoleUserData userData = new RealTimeRoleUserData();
                    userData.name = slot.getData().getName();
                    userData.roleRef = this;
                    // Hits on the "tou" slot are flagged as critical through the user data.
                    if (slot.getData().getName().equals("tou")) {
                        userData.isCriticalHit = true;
                    }
                    bone.body.setUserData(userData);
                    // Every fixture on the "huangguan" body gets the filter from
                    // GM.getEmptyFilter() in place of the role's body bits.
                    if (slot.getData().getName().equals("huangguan")) {
                        for (Fixture fixture : bone.body.getFixtureList()) {
                            fixture.setFilterData(GM.instance().getEmptyFilter());
                        }
                    }
                    MassData md = new MassData();
                    md.mass = 1000;
                    bone.body.setMassData(md);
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
        state.setAnimation(0, "atk", false);
        attacking = true;
    }

    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);

        Bone wuqiBone = skeleton.findBone("qian3");

        // The pool works as a ring. With 3 weapons, count 4 picks slot 1, and reuse() resets that
        // projectile before it is cast again.
        RealTimeMoney money = (RealTimeMoney) weapon[count % weapon.length];
        money.reuse();
        weaponGroup.addActor(money);
        // Degrees become radians with degreesToRadians (pi / 180); the spawn point is 40 units out from
        // the "qian3" hand along the aim. The last argument is true when the angle is outside
        // 90-270, that is when aiming right.
        money.cast(getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 40), getY() + wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 40), degree, power, true, !(degree < 270 && degree > 90));

        // Counting up after the cast makes the next attack take the next slot.
        ++count;
        AM.instance().playUISound(7);
        // attack2() runs at once, so aiming in act() stops as soon as the shot is fired.
        attack2();
    }

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
        state.setAnimation(0, "atk2", false);
        // Looping idle is queued on track 0 to follow "atk2". The listener also resets the pose
        // when "atk2" completes.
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
    public float getDegree() {
        // This is the inverse of the multiply in act(), so a caller gets back the angle in the
        // units it set.
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Only the angle and the facing change here. The bone turns in act(), and only while
        // attacking.
        skeleton.setFlipX(!toRight);
        this.degree = degree;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The order matters. World transforms must be recomputed after the bone turns, both for
        // updateBox2DBone() to move the bodies to the new pose and for the hand position read for
        // guideLine to be current.
        if (attacking) {
            if (!realTimePlayerAgent.isDead()) {
                Bone bone = skeleton.findBone("bone");
                bone.setRotation(degree * rotationScale);
                skeleton.updateWorldTransform();
                updateBox2DBone();
                Bone zuoshou = skeleton.findBone("qian3");
                guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
            }
        }
    }
}
