/*
 * Defines a playable role: a Spine skeleton that is posed and animated, static Box2D bodies built
 * from its Box2d attachments, and a fixed pool of fireball weapons. The constructor builds the
 * role through init() and listens for finished animations. readyAttack starts aiming, and while
 * aiming act turns the aim bone to the stored degree each frame and keeps the guide line on the
 * launch bone. attack fires the next pooled weapon, plays atk2 and then returns to idle. A
 * finished win animation starts a timed cycle of idle, taunt, idle and win.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeHuoQiu;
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

/**
 * 默林
 */
public class RealTimeMerlin extends RealTimeRole {
	private float rotationScale = 1.0f;//旋转倍率，越大转的越快
	private float degree = 0;// 实际角度

	private Xml2Body xml2body;
	/**
	 * Created once per role and passed to every weapon in the pool, so all of this role's
	 * fireballs share one instance.
	 */
	private RadialBlood radialBlood;

	/**
	 * The four collision values after toRight are mirrored by side: 1, 2, 4, 8 for a right-facing
	 * role and 8, 4, 2, 1 otherwise. radialBlood and xml2body are assigned before init() because
	 * initWeapon and initSkeletonBody read them.
	 */
	public RealTimeMerlin(final RealTimeGameMgr gameMgr, boolean toRight,
			Group weaponGroup, RealTimePlayerAgent playerAgent, int weaponNum) {
		super(gameMgr, "data/roles/merlin/merlin", "data/roles/merlin/merlin_gu",
				toRight, toRight ? 1 : 0x08, toRight ? 2 : 0x04, toRight ? 4 : 0x02,
				toRight ? 8 : 0x01, weaponGroup, playerAgent, weaponNum);
		radialBlood = new RadialBlood(toRight);
		xml2body = new Xml2Body("data/roles/merlin/box2d_merlin.xml");
		init();
		hpBar.setPosition(-hpBar.getWidth() / 2, 170);
		// When the one-shot atk2, angry or lucky clip completes, the skeleton is reset to its
		// setup pose so bone values those clips keyed do not carry into the next clip. A completed
		// win also starts the afterWin cycle.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				if (animationName.equals("atk2")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("angry")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("lucky")) {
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

		// Every pooled body uses the same half-extents, taken from the huoqiu sprite and scaled by
		// 0.0125 (80 sprite pixels per unit): a 64 by 32 sprite gives a 0.8 by 0.4 box.
		Sprite wuqiTr = atlasHurt.createSprite("huoqiu");
		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(wuqiTr.getWidth() / 2 * 0.0125f,
					wuqiTr.getHeight() / 2 * 0.0125f,
					new Vector2(0, 0), 0.0f);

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
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1);
			fixture1.setRestitution(0.0f);
			fixture1.setDensity(0.1f);
			// Category and mask come from the side-mirrored constructor values, so which bodies a
			// fireball can touch depends on toRight.
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(f);

			wuqiBoxPoly.dispose();


			weapon[i] = new RealTimeHuoQiu(atlasHurt, wuqiBody, this, gameMgr,radialBlood);
			// Each new body starts at (-10, -10) rather than the world origin until a cast places
			// it.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
		}
	}

	@Override
	public void initSkeleton() {
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,
				"data/roles/merlin/merlin", true, 0.4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		// Flipped on X for a left-facing role; setDegree sets the flip again each time an aim is
		// given.
		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);

		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();

		// Applying idle at time zero sets each slot's current attachment and computes world
		// transforms before the loop below reads those attachments.
		state.setAnimation(0, "idle", false);
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();

		// Attachment sizes are scaled by 1.25 and offsets by 2.5 before Xml2Body builds the shape
		// named by the attachment path: a 40 by 20 attachment at (10, 4) is requested as 50 by 25
		// at (25, 10).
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

				// A null body leaves that attachment without physics and skips the setup below.
				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
					RealTimeRoleUserData rud = new RealTimeRoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Only the slot named tou is flagged as a critical-hit area.
					if (slot.getData().getName()
							.equals("tou"))
						rud.isCriticalHit = true;

					attachment.body.setUserData(rud);


					// The houqiu2 slot still gets a body and user data, but its fixtures take GM's
					// shared empty filter instead of the role's body bits.
					if (slot.getData().getName().equals("houqiu2")) {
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
		// Loops atk while aiming. Setting attacking makes act turn the aim bone and move the guide
		// line every frame while the agent is alive, until attack clears the flag.
		state.setAnimation(0, "atk", true);
		attacking = true;
	}

	@Override
	public void attack(float degree, float power) {
		super.attack(degree, power);
		// Cleared first so act stops steering the aim bone while the shot and atk2 play.
		attacking = false;

		Bone wuqiBone = skeleton.findBone("huoqiu1");
		// The pool is used round robin: with three weapons, count 3 selects weapon[0] again.
		RealTimeHuoQiu wuqi = (RealTimeHuoQiu) weapon[count % weapon.length];
		wuqi.reuse();
		weaponGroup.addActor(wuqi);
		// The start point is 40 px out from the bone along the aim; degreesToRadians is pi/180. The
		// last argument is true when the angle faces right (<= 90 or >= 270).
		wuqi.cast(
				getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 40) ,
				getY() + wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 40) ,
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
		// Queues a looping idle behind the single atk2 play, so the role returns to idle without
		// another call.
		state.addAnimation(0, "idle", true, 0f);
	}

	@Override
	public void idle() {
		super.idle();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}

	/**
	 * Restores a looping idle, then creates three KTimer callbacks with delays 4, 6 and 10 that
	 * play taunt, idle again, and then a single win. When that win completes, the listener calls
	 * afterWin again, so the sequence repeats.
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
		// Divides out rotationScale; at the default 1.0 the superclass value is returned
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
			// The stored degree is multiplied by rotationScale (30 becomes 60 at scale 2). World
			// transforms are refreshed right after so updateBox2DBone and the guide line read this
			// frame's pose.
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();

			// 同步Box2D刚体形状
			updateBox2DBone();

			// 画辅助线
			Bone zuoshou = skeleton.findBone("huoqiu1");
			// The guide line starts at huoqiu1, the same bone attack launches from.
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());

		}
	}
}
