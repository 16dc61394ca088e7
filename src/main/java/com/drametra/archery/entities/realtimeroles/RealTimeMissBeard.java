/*
 * Defines a playable role that throws pooled cat weapons: a Spine skeleton with crossfades into
 * idle, static Box2D bodies built from its Box2d attachments, and four decorative slots given an
 * empty filter. The constructor builds the role through init() and listens for finished
 * animations. readyAttack starts aiming, during which act turns the aim bone and keeps the guide
 * line on the mao1 bone. attack casts the next cat, plays atk2 and returns to idle, and attack2
 * and idle also end aiming. A finished win animation starts a repeating idle, taunt, idle and win
 * cycle.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeCat;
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

public class RealTimeMissBeard extends RealTimeRole {
	private float rotationScale = 1.0f;//旋转倍率，越大转的越快
	private float degree = 0;// 实际角度

	private Xml2Body xml2body;
	/**
	 * One instance per role, handed to every cat in the pool.
	 */
	private RadialBlood radialBlood;

	/**
	 * Collision values are mirrored by side (1, 2, 4, 8 when facing right, 8, 4, 2, 1 otherwise).
	 * radialBlood and xml2body are set before init() because initWeapon and initSkeletonBody use
	 * them.
	 */
	public RealTimeMissBeard(final RealTimeGameMgr gameMgr, boolean toRight,
							 Group weaponGroup, RealTimePlayerAgent playerAgent, int weaponNum) {
		super(gameMgr, "data/roles/missbeard/unclegirl", "data/roles/missbeard/missbeard_gu",
				toRight, toRight ? 1 : 0x08, toRight ? 2 : 0x04, toRight ? 4 : 0x02,
				toRight ? 8 : 0x01, weaponGroup, playerAgent, weaponNum);
		radialBlood = new RadialBlood(toRight);
		xml2body = new Xml2Body("data/roles/missbeard/box2d_missbeard.xml");
		init();
		hpBar.setPosition(-hpBar.getWidth() / 2, 180);
		// Completing atk2, angry or ult resets the setup pose so keyed bone values do not leak
		// into the next clip; completing win also restarts afterWin.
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

		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			// Every cat body is a fixed 0.75 by 0.125 box (half-extents 0.375 and 0.0625) centred
			// on the body origin.
			wuqiBoxPoly.setAsBox(0.75f * 0.5f, 0.125f * 0.5f, new Vector2(0, 0), 0.0f);

			// 刚体信息收集.
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			wuqiBody.setBullet(true);

			// 刚体质量属性.
			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1;
			wuqiMd.center.x = 0;// 质心x
			wuqiMd.center.y = 0;// 质心y
			wuqiBody.setMassData(wuqiMd);

			// 身体fixture.
			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
			// Reapplied because createFixture with density 1 recomputes mass from the shape; this
			// restores mass 1 at the origin.
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1);
			fixture1.setRestitution(0.0f);
			fixture1.setDensity(0.1f);
			// Cat fixtures collide according to the side-mirrored weapon bits.
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(f);

			wuqiBoxPoly.dispose();


			weapon[i] = new RealTimeCat(atlasHurt, wuqiBody, this, gameMgr ,radialBlood);
			// Pool bodies wait at (-10, -10) until a cast positions them.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
		}
	}

	@Override
	public void initSkeleton() {
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,
				"data/roles/missbeard/unclegirl", true, 0.4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Crossfades atk into idle over 0.1 and hit into idle over 0.5; any other pair switches
		// with the default mix.
		stateData.setMix("atk", "idle", 0.1f);
		stateData.setMix("hit", "idle", 0.5f);


		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();

		// Idle is applied at time zero so each slot's attachment and the world transforms are set
		// before bodies are built from them.
		state.setAnimation(0, "idle", false);
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();

		// Attachment sizes are multiplied by 1.25 and offsets by 2.5: a 40 by 20 attachment at
		// (10, 4) becomes 50 by 25 at (25, 10).
		float wS = 1.25f, hS = 1.25f, xS = 0.0050000004f, yS = 0.0050000004f;
		float wIS = 2.5f, hIS = 2.5f;
		Vector2 vecTmp = new Vector2();
		for (Slot slot : skeleton.getSlots()) {
			if (slot.getAttachment() instanceof Role.Box2dAttachment) {
				Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot
						.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;// StaticBody

				attachment.body = xml2body.createBody(attachment.getPath(),
						gameMgr.getWorld(), bodyDef, attachment.getWidth() * wS,
						attachment.getHeight() * hS, xS, yS, toRight,
						bodyCategoryBit, bodyMaskBit, attachment.getX() * wIS,
						attachment.getY() * hIS, attachment.getRotation());

				// Attachments with no body get no damping, user data or filter changes.
				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
					RealTimeRoleUserData rud = new RealTimeRoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					if (slot.getData().getName()
							.equals("tou"))
						rud.isCriticalHit = true;
					attachment.body.setUserData(rud);

					// The bow, both ponytails and toufa_1 keep their bodies, but their fixtures
					// take GM's empty filter in place of the role's body bits.
					if (slot.getData().getName().equals("hudiejie")
							|| slot.getData().getName().equals("maweizuo")
							|| slot.getData().getName().equals("maweiyou")
							|| slot.getData().getName().equals("toufa_1")) {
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
		idle();
	}

	@Override
	public void readyAttack() {
		super.readyAttack();
		skeleton.setToSetupPose();
		// attacking lets act aim the bone each frame until attack, attack2 or idle clears it.
		state.setAnimation(0, "atk", true);
		attacking = true;
	}

	@Override
	public void attack(float degree, float power) {
		super.attack(degree, power);
		attacking = false;

		Bone wuqiBone = skeleton.findBone("mao1");
		// Round robin over the pool: with two cats, count 2 selects weapon[0] again.
		RealTimeCat cat = (RealTimeCat) weapon[count % weapon.length];
		cat.reuse();
		weaponGroup.addActor(cat);
		// The start point is 80 along the aim from mao1: degree 0 puts it 80 to the right, and
		// degree 180 puts it 80 to the left and passes false as the last argument.
		cat.cast(
				getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 80) ,
				getY() + wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 80) ,
				degree, power, true,
				!(degree < 270 && degree > 90));
		count++;
		AM.instance().playUISound(7);
		attack2();
	}

	@Override
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0f);
		// Also clears attacking, so calling attack2 directly stops aiming.
		attacking = false;
	}

	@Override
	public void idle() {
		super.idle();
		// Cleared here as well, so returning to idle always ends aiming.
		attacking = false;
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}

	/**
	 * Plays idle, then KTimer callbacks with delays 4, 6 and 10 switch to taunt, idle and a single
	 * win; that win's completion calls afterWin again through the listener.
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
		// Removes rotationScale from the superclass angle; with the default 1.0 the value is
		// unchanged.
		return super.getDegree() / rotationScale;
	}

	@Override
	public void setDegree(float degree, boolean toRight) {
		skeleton.setFlipX(!toRight);
		this.degree = degree;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (attacking && !realTimePlayerAgent.isDead()) {
			// 更新骨骼角度
			Bone bone = skeleton.findBone("bone");
			// The bone turns by degree times rotationScale, and world transforms are updated
			// before updateBox2DBone reads the pose.
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();

			// 同步Box2D刚体形状
			updateBox2DBone();

			// 画辅助线
			Bone zuoshou = skeleton.findBone("mao1");
			// The guide line tracks mao1, the launch bone used in attack.
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());

		}
	}
}
