/*
 * Builds one Spine-animated fighter for a real-time match and keeps its Box2D hit bodies and
 * pooled projectiles in step with the skeleton. readyAttack starts the "atk" animation and sets
 * attacking. While that flag holds, act turns the "fip" bone toward the stored aim, refreshes the
 * physics bodies and moves the guide line to the "wuqi" bone. attack then launches the next pooled
 * RealTimePie, and attack2 plays "atk2", queues looping "idle" and clears the flag. Finishing
 * "win" runs afterWin, whose last timer plays "win" again, so the victory sequence repeats until
 * another animation replaces it.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimePie;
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
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class RealTimeRainbow extends RealTimeRole {
	private float rotationScale = 0.5f;
	private float degree = 0;


	private Xml2Body xml2body;
	private RadialBlood radialBlood;

	public RealTimeRainbow(RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup,
			RealTimePlayerAgent playerAgent, int weaponNum) {
		// The four bit values swap with toRight, so fighters on opposite sides get mirrored
		// values: facing right passes 0x0001, 0x0002, 0x0004, 0x0008, and facing left passes the
		// same values in reverse order.
		super(gameMgr, "data/roles/rainbow/rainbow", "data/roles/rainbow/rainbow_gu", toRight, toRight ? 0x0001 : 0x0008,
				toRight ? 0x0002 : 0x0004, toRight ? 0x0004 : 0x0002, toRight ? 0x0008 : 0x0001, weaponGroup, playerAgent,
						weaponNum);
		// Both fields are set before init() is called; initSkeletonBody reads xml2body and
		// initWeapon passes radialBlood to each projectile.
		xml2body = new Xml2Body("data/roles/rainbow/box2d_rainbow.xml");
		radialBlood = new RadialBlood(toRight);
		init();
		hpBar.setPosition(-hpBar.getWidth() / 2, 180);

		// This is registered after init(); state is the AnimationState built in initSkeleton and
		// must already exist here.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				// One-shot animations snap back to the setup pose when they finish, so bone keys
				// they set do not linger into the next animation.
				if (animationName.equals("atk2")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("angry")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("win")) {
					skeleton.setToSetupPose();
					// afterWin ends by playing "win" again, so each completion of "win" restarts
					// the victory cycle.
					afterWin();
				}
			}
		});

	}

	public void initWeapon() {
		super.initWeapon();
		// The "wuqi" sprite only supplies the projectile size, and 0.0125 scales its half-width
		// and half-height: an 80×40 sprite gives half-extents of 0.5 × 0.25.
		Sprite wuqiTr = atlasHurt.createSprite("wuqi");

		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(wuqiTr.getWidth() / 2 * 0.0125f, wuqiTr.getHeight() / 2 * 0.0125f, new Vector2(0, 0), 0f);

			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;

			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			// Bullet mode turns on Box2D continuous collision, so fast projectiles do not pass
			// through thin bodies between steps.
			wuqiBody.setBullet(true);
			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1;
			wuqiMd.center.x = 0f;
			wuqiMd.center.y = 0f;
			wuqiBody.setMassData(wuqiMd);

			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
			// createFixture with a density recomputes the body's mass from the shape, so the mass
			// of 1 is set again afterwards. The later setDensity does not change the mass until
			// the mass data is reset.
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1.0f);
			fixture1.setRestitution(0f);
			fixture1.setDensity(0.1f);
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(f);

			wuqiBoxPoly.dispose();

			weapon[i] = new RealTimePie(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			// Unused projectiles are parked at (-10, -10) until attack reuses and casts them.
			wuqiBody.setTransform(new Vector2(-10, -10), 0f);
		}
	}

	public void initSkeleton() {
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/rainbow/rainbow", true, 0.4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		// The skeleton is flipped when facing left, so one set of animations serves both sides.
		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Only the atk→idle change is cross-faded, over 0.1 s; other switches use the default mix.
		stateData.setMix("atk", "idle", 0.1f);

		state = new AnimationState(stateData);
	}

	public void initSkeletonBody() {
		super.initSkeletonBody();
		// Applying "idle" at time zero and updating world transforms places the attachments in the
		// pose their bodies are built from.
		state.setAnimation(0, "idle", false);
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();

		// Attachment sizes grow by 1.25 and offsets by 2.5 before Xml2Body builds the shapes; the
		// 0.005 pair is passed as the origin scale.
		float halfWidthScale = 1.25f;
		float halfHeightScale = 1.25f;

		float originXScale = 0.0050000004f;
		float originYScale = 0.0050000004f;
		float dxScale = 2.5f;
		float dyScale = 2.5f;

		Vector2 rotation = new Vector2();

		for (Slot slot : skeleton.getSlots()) {
			if (slot.getAttachment() instanceof Role.Box2dAttachment) {
				Role.Box2dAttachment ba = (Role.Box2dAttachment) slot.getAttachment();

				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;


				ba.body = xml2body.createBody(ba.getPath(), gameMgr.getWorld(), bodyDef, 
						ba.getWidth() * halfWidthScale, ba.getHeight() * halfHeightScale, originXScale,originYScale, 
						toRight, bodyCategoryBit, bodyMaskBit, ba.getX() * dxScale, ba.getY() * dyScale, ba.getRotation());

				// A null result leaves the attachment without a body or user data.
				if (ba.body != null) {
					ba.body.setLinearDamping(0.7f);
					ba.body.setAngularDamping(0.9f);
					RealTimeRoleUserData rud = new RealTimeRoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Each body's user data names its slot and points back to this role; only the
					// "tou" body is marked isCriticalHit.
					if (slot.getData().getName().equals("tou")) {
						rud.isCriticalHit = true;
					}

					ba.body.setUserData(rud);

					// The "huangguan" body keeps its shape, but all its fixtures take GM's empty
					// filter.
					if (slot.getData().getName().equals("huangguan")) {
						for (Fixture fixture : ba.body.getFixtureList()) {
							fixture.setFilterData(GM.instance().getEmptyFilter());
						}
					}
					MassData md = new MassData();
					md.mass = 1000f;
					ba.body.setMassData(md);

				}
			}
		}

	}

	public void initState() {
		super.initState();
		idle();
	}

	public void readyAttack() {
		super.readyAttack();
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", false);

		// act only aims the bone and the guide line while this flag is true.
		attacking = true;
	}

	public void attack(final float degree, final float power) {
		super.attack(degree, power);
		Bone wuqiBone = skeleton.findBone("wuqi");
		// Projectiles are used round-robin: with 3 pooled, shots 0, 1, 2 and 3 take slots 0, 1, 2
		// and 0.
		RealTimePie wuqi = (RealTimePie) weapon[count % weapon.length];
		wuqi.reuse();
		weaponGroup.addActor(wuqi);
		// The spawn point is 40 units from the "wuqi" bone along the aim. degreesToRadians is π/180 for
		// degrees to radians; at 0° this is +40 on x. Angles strictly between 90 and 270 pass
		// false as the final cast flag.
		wuqi.cast(getX() + wuqiBone.getWorldX() + (float) (40 * Math.cos(degree * MathUtils.degreesToRadians)),
				getY() + wuqiBone.getWorldY() + (float) (40 * Math.sin(degree * MathUtils.degreesToRadians)), degree, power, true,
				(degree < 270 && degree > 90) ? false : true);
		count++;
		AM.instance().playUISound(7);
		// attack2 runs straight after the cast and clears attacking, so the aim stops following
		// input once a shot leaves.
		attack2();
	}

	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG,"播放atk2动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk2", false);
		// The idle animation is queued with delay 0, so it starts looping as soon as "atk2" ends.
		state.addAnimation(0, "idle", true, 0);
		attacking = false;

	}

	public void idle() {
		super.idle();

		GM.instance().logD(SV.SHOW_ROLE_DEBUG,"播放Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}

	public void afterWin() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		// KTimer values 4, 6 and 10 switch, in turn, to looping "taunt", back to looping "idle",
		// and to one-shot "win", each from the setup pose.
		new KTimer(4f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "taunt", true);
			}
		});
		new KTimer(6f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "idle", true);
			}
		});
		new KTimer(10f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "win", false);
			}
		});
	}

	/**
	 * Divides by rotationScale, the factor act applies to the bone: a superclass value of 30
	 * returns 60.
	 */
	public float getDegree() {
		return super.getDegree() / rotationScale;
	}

	/**
	 * Stores the aim for act without calling the superclass; the bone only turns on a later act
	 * while attacking.
	 */
	public void setDegree(float degree, boolean toRight) {
		skeleton.setFlipX(!toRight);
		this.degree = degree;
	}

	public void act(float delta) {
		super.act(delta);

		if (attacking && !realTimePlayerAgent.isDead()) {

			Bone bone = skeleton.findBone("fip");
			// The aim is halved on the bone, so degree 60 turns "fip" by 30. updateWorldTransform
			// must run before updateBox2DBone so the bodies follow the new pose.
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();

			updateBox2DBone();

			Bone wuqi = skeleton.findBone("wuqi");
			// The guide line takes the "wuqi" bone's world position without adding getX/getY,
			// unlike the cast position in attack.
			guideLine.setPosition(wuqi.getWorldX(), wuqi.getWorldY());

		}
	}

}
