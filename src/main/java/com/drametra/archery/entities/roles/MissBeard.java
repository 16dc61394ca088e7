/*
 * Drives one playable character: it builds a Spine skeleton, turns each skeleton slot that carries
 * a box attachment into a Box2D body, and keeps a pool of physics-backed thrown weapons plus three
 * skill weapons. Actions such as readyAttack, attack, castSkill, beHit and electricShock set
 * animations on track 0, usually after setToSetupPose so that bones moved by the previous
 * animation don't carry into the next one. Follow-up steps are chained through KTimer callbacks.
 * The degree field links setDegree to act, which turns the aiming bone only while attacking is
 * true, and the completion listener resets the pose after one-shot animations and keeps the
 * victory loop going.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Cat;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperCandy;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * 胡子大叔
 *
 */
public class MissBeard extends Role {

	/** 大招需要用到的武器，3个 */
	private SkillWeapon[] skillWeapon = new SkillWeapon[3];

	/** 是否处于大招投技能过程 */
	private boolean isCastSkilling = false;

	/** 上一次主角的位置，用于某个动画 */
	private float old_x = 0f;
	private float old_y = 0f;
	/**
	 * Multiplier applied to degree when act rotates the aiming bone, and divisor in getDegree; at
	 * 1.0 both leave the angle unchanged.
	 */
	private float rotationScale = 1.0f; // 骨骼

	// 旋转角,头朝向
	private float degree = 0.0f;
	
	/**
	 * Tick counter for the shock effect; its value modulo 6 decides when slot textures swap. It is
	 * a field, so it keeps counting across separate shocks.
	 */
	private int shockCount = 0;

	/** 角色box2d刚体的xml描述 */
	private Xml2Body xml2body = new Xml2Body("data/roles/missbeard/box2d_missbeard.xml");

	/**
	 * Passed to every thrown weapon that initWeapon builds, so all of them share this one
	 * instance.
	 */
	private RadialBlood radialBlood;

	public MissBeard(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent) {
		// The four collision bit values mirror by side: facing right they are 0x0001, 0x0002,
		// 0x0004, 0x0008 in argument order, otherwise 0x0008, 0x0004, 0x0002, 0x0001, so the two
		// sides get swapped category and mask pairs.
		super(gameMgr, "data/roles/missbeard/unclegirl", "data/roles/missbeard/missbeard_gu", toRight, toRight ? 0x0001 : 0x0008, toRight ? 0x0002 : 0x0004, toRight ? 0x0004
				: 0x0002, toRight ? 0x0008 : 0x0001, weaponGroup, ultGroup, duelReferee, playerAgent);
		this.radialBlood = new RadialBlood(toRight);
		init();
		// Centres the HP bar horizontally on the role at height 180, and the arrow then sits 25
		// units above the bar.
		hpBar.setPosition(-hpBar.getWidth() / 2f, 180f);
		arrow.setPosition(0f, hpBar.getY() + 25f);
		// Each of the three skill weapons is added to ultGroup before init, one for each enemy
		// slot that castSkill can target.
		for (int i = 0; i < 3; i++) {
			skillWeapon[i] = new SuperCandy(gameMgr);
			ultGroup.addActor(skillWeapon[i]);
			skillWeapon[i].init();
		}

		// After one-shot animations (atk2, angry, ult, win) the skeleton returns to its setup
		// pose, so the idle queued after them starts from clean bones.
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
					// Completing win calls afterWin, which plays win again at the end of its
					// timeline, so the victory sequence repeats for as long as the animation keeps
					// completing.
					skeleton.setToSetupPose();
					afterWin();
				}
			}

		});

	}

	@Override
	public void beHit(boolean repel, int hitType) {
		// While alive, a hit plays the hit animation and then, after the 2.5 timer, goes into
		// angry; a dead role instead resets its behaviour and runs the death handling for the
		// given hitType.
		if (!playerAgent.getBattleAgent().isDead) {
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			new KTimer(2.5f, new KCallback() {

				@Override
				public void onCallback(boolean isLastOne) {
					// The role may die during the delay, and in that case the delayed recovery
					// must not run.
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}

					// Sets every body backed by a box attachment back to static and marks it as
					// able to take damage again, so the body follows the skeleton once more before
					// angry plays.
					for (Slot slot : skeleton.getSlots()) {
						if (slot.getAttachment() instanceof Role.Box2dAttachment) {
							Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
							if (attachment.body != null) {
								attachment.body.setType(BodyDef.BodyType.StaticBody);
								((RoleUserData) attachment.body.getUserData()).canDemage = true;
							}
						}
					}

					angry();
				}

			});
		} else {// 角色已死亡
			resetBehaviour();
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			String[] hideSlotName = {};
			for (int i = 0; i < hideSlotName.length; i++) {
				setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
			}
			dieWithHitType(hitType);
		}
	}

	@Override
	public void initWeapon() {
		super.initWeapon();
		// Builds one bullet body for each slot in the weapon array: a box with half-extents 0.375
		// by 1.6/25.6 = 0.0625, so 0.75 by 0.125 units, using the weapon collision bits.
		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(0.375f, 1.6f / 25.6f, new Vector2(0f, 0f), 0);
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			wuqiBody.setBullet(true);

			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1.0f;
			wuqiMd.center.x = 0f;
			wuqiMd.center.y = 0f;
			wuqiBody.setMassData(wuqiMd);

			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
			// The mass is set again after createFixture, because adding a fixture with density 1.0
			// recomputes mass from the shape; this keeps the mass at 1.0.
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1.0f); // 摩擦系数
			fixture1.setRestitution(0.0f); // 恢复系数
			fixture1.setDensity(0.1f); // 密度
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(f);

			// The shape is only a template for the fixture, so it can be disposed once the fixture
			// exists.
			wuqiBoxPoly.dispose();
			weapon[i] = new Cat(atlasHurt, wuqiBody, this,gameMgr,radialBlood);
			// Parks the unused weapon at (-10, -10), away from the playfield, until attack reuses
			// it.
			wuqiBody.setTransform(new Vector2(-10f, -10f), 0f);
		}
	}

	@Override
	public void initSkeleton() {
		super.initSkeleton();
		SkeletonData skeletonData = SV
				.getSkeletonData(atlasOk, true, "data/roles/missbeard/unclegirl", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0f, 0f);
		// Facing left is drawn by flipping the skeleton on X, not by separate artwork.
		skeleton.setFlipX(toRight ? false : true);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Spine crossfade times: 0.1 s from atk into idle and 0.5 s from hit into idle; other
		// pairs use no mix.
		stateData.setMix("atk", "idle", 0.1f);
		stateData.setMix("hit", "idle", 0.5f);
		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();

		// Applies idle at time 0 and updates world transforms so the attachment positions read
		// below are already posed when the bodies are built.
		state.setAnimation(0, "idle", false);
		state.update(0f);
		state.apply(skeleton);
		skeleton.updateWorldTransform();

		// Attachment sizes are scaled by 1.25 and offsets by 2.5; for example, an attachment 40
		// wide at x = 10 gives a body width argument of 50 and an x offset of 25.
		float halfWidthScale = 1.25f, halfHeightScale = 1.25f, originXScale = 0.0050000004f, originYScale = 0.0050000004f, dxScale = 2.5f, dyScale = 2.5f;
		Vector2 temp = new Vector2();
		for (Slot slot : skeleton.getSlots()) {
			if (slot.getAttachment() instanceof Role.Box2dAttachment) {
				Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;
				attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef, attachment.getWidth() * halfWidthScale, attachment.getHeight()
						* halfHeightScale, originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit, attachment.getX() * dxScale, attachment.getY() * dyScale,
						attachment.getRotation());
				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;

					// Only the head slot is marked as a critical-hit zone.
					if (slot.getData().getName().equals("tou"))
						rud.isCriticalHit = true;
					attachment.body.setUserData(rud);

					// These four hair and ornament slots get GM's empty filter in place of their
					// collision filter.
					if (slot.getData().getName().equals("hudiejie") || slot.getData().getName().equals("maweizuo") || slot.getData().getName().equals("maweiyou")
							|| slot.getData().getName().equals("toufa_1")) {
						for (Fixture fixture : attachment.body.getFixtureList()) {
							fixture.setFilterData(GM.instance().getEmptyFilter());
						}
					}
					// A mass of 1000 is set on each body once its user data and filters are in
					// place.
					MassData md = new MassData();
					md.mass = 1000f;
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
		// The aiming animation loops until attack or another action replaces it.
		state.setAnimation(0, "atk", true);

		// 瞄准动画启动，则认为开始进入瞄准模式
		attacking = true;
	}

	@Override
	public void attack(float degree, float scale) {
		super.attack(degree, scale);

		// 每次单击某个角色，则认为停止了瞄准
		attacking = false;

		Bone wuqiBone = skeleton.findBone("mao1");
		// Weapons are used in rotation: count modulo the pool size, so with three weapons a count
		// of 4 picks index 1.
		Cat wuqi = (Cat) weapon[count % weapon.length];
		curWeapon = wuqi;

		wuqi.reuse();
		weaponGroup.addActor(wuqi);
		// Spawns 80 units from the mao1 bone along the aim angle; at 180 degrees the offset is
		// (-80, 0) and the last argument is false, because it is false only for angles strictly
		// between 90 and 270 and true otherwise.
		wuqi.cast(getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 80f),
				getY() + wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 80f), degree, scale, true, degree < 270f && degree > 90f ? false
						: true);

		count++;
		AM.instance().playUISound(7);

		// 攻击完，则设置动画
		attack2();
	}

	@Override
	public void castSkill(Role target) {
		// 进入施放大招阶段
		gameMgr.getFocus().setFollowActor(this, 0f, 50f, true, 0f, null);
		gameMgr.getFocus().scaleTo(0.7f, true, 0f);

		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		state.addAnimation(0, "idle", true, 0);
		isCastSkilling = true;

		AM.instance().playSkillSound(7 + 8, 1);

		// After the 2 delay the skill weapons launch at the living enemies and the camera moves to
		// frame the opposing camp.
		new KTimer(2f, new KCallback() {

					@Override
					public void onCallback(boolean isLastOne) {
						isCastSkilling = false;
						FocusUtils.CameraInfo cameraInfo = null;
						// 全体敌方
						if (playerAgent.camp == 1) {
							cameraInfo = gameMgr.calcCamp2Info(400f, 240f, 300f);
							for (int i = 3; i < 6; i++) {
								if (gameMgr.getDuelRefereeSix().playerAgents[i] != null && gameMgr.getDuelRefereeSix().playerAgents[i] != playerAgent
										&& gameMgr.getDuelRefereeSix().playerAgents[i] != playerAgent && !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {
									skillWeapon[i - 3].cast(MissBeard.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), true);
								}
							}
						} else {
							cameraInfo = gameMgr.calcCamp1Info(400f, 240f, 300f);
							for (int i = 0; i < 3; i++) {
								if (gameMgr.getDuelRefereeSix().playerAgents[i] != null && gameMgr.getDuelRefereeSix().playerAgents[i] != playerAgent
										&& gameMgr.getDuelRefereeSix().playerAgents[i] != playerAgent && gameMgr.getDuelRefereeSix().playerAgents[i] != playerAgent
										&& !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {
									skillWeapon[i].cast(MissBeard.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), false);
								}
							}
						}
						// The camera moves and rescales over 1 to the position and scale computed
						// for the opposing camp.
						gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 1f, null); // 最后一个回调，全显示
						gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 1f);
					}
				});

		// 启动一个技能6秒后释放的计时器
		new KTimer(6f, new KCallback() {

					@Override
					public void onCallback(boolean isLastOne) {
						// 释放完大招，真正结束了攻击阶段
						playerAgent.attackComplete();
					}
				});
	}

	@Override
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		// The one-shot atk2 is followed by looping idle on the same track, and the completion
		// listener resets the pose between them.
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0);

		// 攻击完，则认为停止了瞄准
		attacking = false;
	}

	@Override
	public void idle() {
		super.idle();

		// 攻击完，则认为停止了瞄准
		attacking = false;
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
		skeleton.setToSetupPose();
		// Unlike angry and atk2, idle replaces the track outright and loops.
		state.setAnimation(0, "idle", true);
	}

	@Override
	public void angry() {
		super.angry();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "angry", false);
		state.addAnimation(0, "idle", true, 0);

	}

	@Override
	public void lucky() {
		super.lucky();
		// The lucky animation starts after a short 0.2 delay, and a nested timer switches back to
		// idle 1 later.
		new KTimer(0.2f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");
				state.setAnimation(0, "lucky", true);
				new KTimer(1f, new KCallback() {
					@Override
					public void onCallback(boolean isLastOne) {
						GM.instance().logD(SV.SHOW_ROLE_DEBUG, "后接Idle动画");
						skeleton.setToSetupPose();
						state.setAnimation(0, "idle", true);
					}
				});

			}

		});
	}

	@Override
	public void taunt() {
		super.taunt();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "taunt", true);
		// Taunt loops until this timer puts idle back, so its length is set by the 1 delay rather
		// than by the animation.
		new KTimer(1f, new KCallback() {

			@Override
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "idle", true);
			}
		});
	}

	@Override
	public void win() {
		super.win();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
		// Idle plays first, and the one-shot win starts after the 1 delay; its completion then
		// leads into afterWin.
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		new KTimer(1f, new KCallback() {

			@Override
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "win", false);
			}
		});
	}

	/**
	 * 依次播放idle、taunt、idle，然后再次播放win
	 */
	public void afterWin() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		// All three timers are created together, so their delays count from this call: taunt at 4,
		// idle at 6 and win at 10.
		new KTimer(4f, new KCallback() {

			@Override
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "taunt", true);
			}
		});
		new KTimer(6f, new KCallback() {

			@Override
			public void onCallback(boolean isLastOne) {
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

	@Override
	public float getDegree() {
		// Reverses the rotationScale applied in act, so callers get the aim angle without the bone
		// scaling.
		return super.getDegree() / rotationScale;
	}

	@Override
	public void setDegree(float degree, boolean toRight) {
		skeleton.setFlipX(toRight ? false : true);
		// Only stored here; act applies it to the bone on each frame while aiming.
		this.degree = degree;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// updateWorldTransform must run after setRotation so that updateBox2DBone and the guide
		// line read the new bone positions; outside aiming the bone is left to the animation.
		if (attacking) {
			Bone bone = skeleton.findBone("bone");
			bone.setRotation(this.degree * rotationScale);
			skeleton.updateWorldTransform();
			updateBox2DBone();
			Bone zuoshou = skeleton.findBone("mao1");
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
		}
	}

	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		final Bone bone = skeleton.findBone("bone");
		// The callback receives 45 ticks at a 0.033 interval; the last tick restores the textures
		// and moves on to toState, and each earlier tick flickers and shakes.
		new KTimer(0.033f, 45, new KCallback() {

					@Override
					public void onCallback(boolean isLastOne) {
						shockCount++;
						if (isLastOne) {
							// A BeHit target goes through beHit so its animation and recovery
							// timer run; any other state is simply assigned.
							if (toState == RoleState.BeHit) {
								beHit(false, 0);
							} else {
								roleState = toState;
							}
							Array<Slot> slots = skeleton.getSlots();
							for (int i = 0; i < slots.size; i++) {
								Slot slot = slots.get(i);
								if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
									// Textures are restored by looking up the slot name with "_gu"
									// removed in atlasOk, and slots with no matching region keep
									// their current texture.
									TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}
							}
						} else {
							Array<Slot> slots = skeleton.getSlots();
							for (int i = 0; i < slots.size; i++) {
								Slot slot = slots.get(i);
								if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
									if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
										// Every 6 ticks the texture cycles: at counts 6, 12 and so
										// on it swaps to the "_gu" region in atlasHurt, and at 3,
										// 9 and so on it swaps back to atlasOk.
										if ((shockCount) % 6 == 0) {
											TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName()+"_gu");
											if (ar != null) {
												((RegionAttachment) slot.getAttachment()).setRegion(ar);
											}
										}else if( (shockCount) % 6 == 3){
											TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
											if (ar != null) {
												((RegionAttachment) slot.getAttachment()).setRegion(ar);
											}
										}

									
									}
								}
							}
							// Each tick jitters the root bone: rotation in [-3, 3), x in [-5, 5)
							// and y in (10, 20].
							bone.setRotation((float) (Math.random() * 6 - 3));
							bone.setPosition((float) (Math.random() * 10 - 5), (float) (20 - Math.random() * 10));
						}
					}

				});

	}

	@Override
	public TextureRegion getRoleTextureRegion() {
		// The portrait comes from the hurt atlas, not from atlasOk.
		return atlasHurt.findRegion("missbeard");
	}

	@Override
	public boolean canTapWeapon() {
		return true;
	}

}
