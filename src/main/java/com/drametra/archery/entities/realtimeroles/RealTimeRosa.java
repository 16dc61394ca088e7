/*
 * Drives a role that throws pooled RealTimeBook weapons and builds its body parts from an XML
 * shape file. The constructor picks collision bits by facing side, then runs init: one bullet body
 * per pooled book, parked off screen; a skeleton flipped when facing left; a static body for each
 * Box2dAttachment slot; then idle. readyAttack starts aiming, during which act turns the bone
 * named "bone" to the stored degree and moves the bodies and the guide line. attack then throws
 * the next book and plays atk2 followed by idle.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeBook;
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

public class RealTimeRosa extends RealTimeRole{


	/**
	 * Aim degrees are scaled onto the bone by 0.3: an aim of 60 turns the bone 18, and getDegree
	 * divides by 0.3 so it reads 60 again.
	 */
	private float rotationScale = 0.3f;
	
	/**
	 * Hides the base class field; setDegree writes it and act reads it.
	 */
	private float degree = 0;

	private Xml2Body xml2body = new Xml2Body("data/roles/rosa/box2d_rosa.xml");

	private RadialBlood radialBlood;

    public RealTimeRosa(RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, RealTimePlayerAgent playerAgent,int weaponNum) {
        // The two sides get swapped bits: facing right the body is 0x1 and hits 0x2, and weapons
        // are 0x4 and hit 0x8; facing left the body is 0x8 and hits 0x4, and weapons are 0x2 and
        // hit 0x1, before the base class ORs 6 into the weapon mask.
        super(gameMgr, "data/roles/rosa/rosa", "data/roles/rosa/rosa_gu", toRight,
                toRight ? 0x00000001 : 0x00000008,
                toRight ? 0x00000002 : 0x00000004,
                toRight ? 0x00000004 : 0x00000002,
                toRight ? 0x00000008 : 0x00000001,
                weaponGroup, playerAgent,weaponNum);

        // Made before init because initWeapon hands it to every book.
        radialBlood = new RadialBlood(toRight);

        init();
        // Replaces the height of 210 that init set.
        hpBar.setPosition(-hpBar.getWidth()/2,200);

        // When atk2 or angry ends, the skeleton returns to its setup pose. When win ends, afterWin
        // runs, and its last timer plays win again, so the cycle repeats.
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
    public void initWeapon() {
        super.initWeapon();

		// Each pooled book gets a 0.675 by 0.875 metre box, which is 54 by 70 pixels at 80 pixels
		// per metre.
		for (int i = 0;i<weapon.length;i++) {
		    PolygonShape wuqiBoxPoly = new PolygonShape();

		    wuqiBoxPoly.setAsBox(0.3375f, 0.4375f, new Vector2(0, 0), 0);

		    BodyDef wuqiBodyDef = new BodyDef();
		    wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
		    Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
		    wuqiBody.setBullet(true);



		    MassData wuqiMd = new MassData();
		    wuqiMd.mass = 1;
		    wuqiMd.center.x = 0;
		    wuqiMd.center.y = 0;

		    wuqiBody.setMassData(wuqiMd);

		    Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
		    // Set again because createFixture recomputes mass from density, which overrides the
		    // first setMassData.
		    wuqiBody.setMassData(wuqiMd);
		    fixture1.setFriction(1);
		    fixture1.setRestitution(0);
		    fixture1.setDensity(0.1f);
		    Filter f = new Filter();
		    // Filter bits are shorts in Box2D, so the int fields are cast down.
		    f.categoryBits = (short) weaponCategoryBit;
		    f.maskBits = (short) weaponMaskBit;
		    fixture1.setFilterData(f);

		    wuqiBoxPoly.dispose();

			weapon[i] = new RealTimeBook(atlasHurt,wuqiBody,this,gameMgr, radialBlood);

			// Parked at (-10, -10) metres until attack casts it.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
		}
	}

    @Override
	public void initSkeleton() {
	    super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,"data/roles/rosa/rosa",true,0.4f);


		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);

		// Facing left flips the skeleton; updateBox2DBone and the base act mirror body angles on
		// this flag.
		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);


		state = new AnimationState(stateData);
	}

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();
        //先更新一次骨骼状态的信息，然后才能拿到当前骨骼的信息
        state.setAnimation(0,"idle",false);
        state.update(0f);
        state.apply(skeleton);
        skeleton.updateWorldTransform();

        //骨骼数据转box2d body的参数
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxscale = 1f/0.4f;
        float dyscale = 1f/0.4f;

        Vector2 bodyPos = new Vector2();

        for (Slot slot : skeleton.getSlots()) {

            if (!(slot.getAttachment() instanceof Role.Box2dAttachment)) continue;

            Role.Box2dAttachment attachment = (Role.Box2dAttachment)slot.getAttachment();

            BodyDef bodyDef = new BodyDef();
            // Parts start static and move only when updateBox2DBone sets them; realDie makes them
            // dynamic.
            bodyDef.type = BodyDef.BodyType.StaticBody;
            attachment.body = xml2body.createBody(
                    attachment.getPath(),
                    gameMgr.getWorld(),
                    bodyDef,
                    attachment.getWidth() * halfWidthScale,
                    attachment.getHeight() * halfHeightScale,
                    originXScale,
                    originYScale,
                    toRight,
                    bodyCategoryBit,
                    bodyMaskBit,
                    attachment.getX() * dxscale,
                    attachment.getY() * dyscale,
                    attachment.getRotation()
            );
            // A slot where Xml2Body gives no body keeps a null body, and realDie hides it.
            if (attachment.body == null) continue;


            attachment.body.setLinearDamping(0.7f);
            attachment.body.setAngularDamping(0.9f);

            RealTimeRoleUserData rud = new RealTimeRoleUserData();
            rud.name = slot.getData().getName();
            rud.roleRef = this;

            // Only the slot "tou" is marked for critical hits.
            if (slot.getData().getName().equals("tou")) {
                rud.isCriticalHit = true;
            }

            attachment.body.setUserData(rud);

            // Mass 1000, with center and rotational inertia left at zero, replaces whatever the
            // created fixtures gave.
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

    @Override
    public void readyAttack() {
        super.readyAttack();
        // Loops atk and sets attacking, which gives body placement to this class's act until
        // attack clears it.
        skeleton.setToSetupPose();
		state.setAnimation(0, "atk", true);
		attacking = true;
	}

    @Override
    public void attack(float degree, float power) {
        super.attack(degree, power);
		attacking = false;

		Bone wuqiBone = skeleton.findBone("zuosshou");
		Slot wuqiSlot = skeleton.findSlot("zuosshou");
		
		// Books are used in turn: with three in the pool, the fourth attack (count 3) reuses book
		// 0.
		RealTimeBook wuqi = (RealTimeBook)weapon[count % weapon.length];
		wuqi.reuse();
		weaponGroup.addActor(wuqi);
        // The release point is 80 pixels from the hand bone along the aim, so degree 0 adds 80 to
        // x. The last argument is false only when degree is strictly between 90 and 270: 180 gives
        // false, 90 gives true.
        wuqi.cast(
                getX() + wuqiBone.getWorldX() + (float)(80 * Math.cos(MathUtils.degreesToRadians * degree)),
                getY() + wuqiBone.getWorldY() + (float)(80 * Math.sin(MathUtils.degreesToRadians * degree)),
                degree, power, true,!(degree<270&&degree>90));
		count++;
        AM.instance().playUISound(8);

        attack2();

	}

    @Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true,0);
        attacking = false;
    }

    @Override
    public void idle() {
        super.idle();
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
        skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
    }

    /**
     * Starts idle now, then taunt, idle and win on KTimers with arguments 4, 6 and 10.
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

    @Override
    public float getDegree() {
        return super.getDegree() / rotationScale;
    }

    @Override
    public void setDegree(float degree, boolean toRight) {
        // Flips at once, but the stored degree reaches the bone only while attacking, in act.
        this.skeleton.setFlipX(!toRight);
        this.degree = degree;
    }






    /**
     * Runs after the base act has played the animation and skipped body updates for attacking. The
     * rotation set here overrides the animated one before the bodies move, and the guide line
     * follows the hand bone.
     */
    public void act(float delta) {
        super.act(delta);
        if (attacking && !realTimePlayerAgent.isDead()) {
            Bone bone = skeleton.findBone("bone");
            bone.setRotation(degree * rotationScale);
            skeleton.updateWorldTransform();

            updateBox2DBone();
            Bone zuoshou = skeleton.findBone("zuosshou");
            guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
        }
    }
}
