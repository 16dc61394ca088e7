/*
 * A playable character built on a Spine skeleton. Each Box2d slot attachment gets a static physics
 * body, and the character fires pooled Pie projectiles plus a RainbowHorse skill weapon.
 * readyAttack sets attacking, which makes act rotate the "fip" bone by the stored degree every
 * frame. attack then launches a Pie, and attack2 clears the flag. Timed animation changes are
 * scheduled with KTimer and are never cancelled, so a pending callback can override whatever
 * animation is playing when it fires.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Pie;
import com.drametra.archery.entities.weapons.skillweapon.RainbowHorse;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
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

public class Rainbow extends Role {
	private float rotationScale = 0.5f;
	private float degree = 0;

	private Xml2Body xml2body;

	private RadialBlood radialBlood;

	private SkillWeapon skillWeapon;

	public Rainbow(final GameMgr gameMgr, final boolean toRight,
			Group weaponGroup, Group ultGroup, final DuelRefereeSix duelReferee,
			final PlayerAgent playerAgent) {
		super(gameMgr, "data/roles/rainbow/rainbow", "data/roles/rainbow/rainbow_gu", toRight, toRight ? 1 : 8,
				toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup,
				ultGroup, duelReferee, playerAgent);

		// The attack reference point sits 180 units above the role's origin.
		attackDeltaPos.y = 180f;

		// xml2body and radialBlood are assigned before init() so that initSkeletonBody and
		// initWeapon can use them.
		xml2body = new Xml2Body("data/roles/rainbow/box2d_rainbow.xml");
		
		radialBlood = new RadialBlood(toRight);

		init();

		// Centers the HP bar horizontally at height 180; the arrow sits 25 above it, at 205.
		hpBar.setPosition(-hpBar.getWidth() / 2f, 180f);
		arrow.setPosition(0, hpBar.getY() + 25f);
		
		// The two side-dependent arguments mirror the last two side values given to the
		// superclass, swapped by facing direction.
		skillWeapon = new RainbowHorse(gameMgr, toRight ? 8 : 1, toRight ? 4 : 2);
		skillWeapon.init();

		// One-shot animations return the skeleton to its setup pose when they complete. Finishing
		// "win" starts afterWin, which replays "win" after 10 s, so the victory sequence repeats
		// until something else changes the animation.
		state.addListener(new AnimationState.AnimationStateAdapter() {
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
	
	/**
	 * While alive, plays "hit" and after 2.5 s restores every Box2d body to static with canDemage
	 * set, then turns angry. The delayed step is skipped if the role died in the meantime. When
	 * already dead, resets behaviour, plays "die" and lets dieWithHitType handle the death.
	 */
	public void beHit(boolean repel, int hitType) {
		if(!playerAgent.getBattleAgent().isDead) {			
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			new KTimer(2.5f, new KCallback() {
				public void onCallback(boolean isLastOne) {
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					for (Slot slot : skeleton.getSlots()) {
						if (slot.getAttachment() instanceof Role.Box2dAttachment) {
							Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot
									.getAttachment();
							if (attachment.body != null) {
								attachment.body
										.setType(BodyDef.BodyType.StaticBody);
								((RoleUserData) attachment.body
										.getUserData()).canDemage = true;
							}
						}
					}
					angry();
				}
			});
		} else {
			resetBehaviour();
			
			skeleton.setToSetupPose();
			state.setAnimation(0, "die", false);
			String[] hideSlotName = {};
			for (int i = 0; i < hideSlotName.length; i++) {
				setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
			}
			
			dieWithHitType(hitType);
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 初始化Role的动画与骨骼
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void initWeapon() {
		super.initWeapon();

		// The "wuqi" sprite size sets the collision box of every pooled weapon.
		Sprite wuqiTr = atlasHurt.createSprite("wuqi");

		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			// Half extents are the sprite's half size times 0.0125, so a 80-wide sprite gives a
			// 0.5 half-width box.
			wuqiBoxPoly.setAsBox(wuqiTr.getWidth() / 2f * 0.0125f,
					wuqiTr.getHeight() / 2f * 0.0125f, new Vector2(
							0, 0), 0);
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody; // 动态的物体
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			// Bullet mode enables continuous collision so a fast projectile does not tunnel
			// through thin bodies.
			wuqiBody.setBullet(true);
			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1f;
			wuqiMd.center.x = 0;
			wuqiMd.center.y = 0;
			wuqiBody.setMassData(wuqiMd);
			Fixture fixture = wuqiBody.createFixture(wuqiBoxPoly, 1);
			// createFixture recomputes mass from density, so the mass of 1 is set again
			// afterwards; the later setDensity does not recompute it.
			wuqiBody.setMassData(wuqiMd);
			fixture.setFriction(1);
			fixture.setRestitution(0);
			fixture.setDensity(0.1f);
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture.setFilterData(f);
			wuqiBoxPoly.dispose();
			
			weapon[i] = new Pie(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			// Parks the new body at (-10,-10) until attack calls cast on the Pie.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
		}
	}

	@Override
	public void initSkeleton() {
		super.initSkeleton();
		// Loads the skeleton at 0.4 scale and mirrors it when facing left.
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,
				"data/roles/rainbow/rainbow", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setFlipX(!toRight);
		AnimationStateData stateData = new AnimationStateData(skeletonData); // 设置动画混合Data
		// Blends 0.1 s from "atk" into "idle" instead of snapping.
		stateData.setMix("atk", "idle", 0.1f);
		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();

		// 给Role初始化一个动画
		state.setAnimation(0, "idle", false);
		// Applying the idle pose and updating world transforms first gives attachments valid
		// positions before their bodies are built.
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();

		float halfWidthScale = 1.25f;
		float halfHeightScale = halfWidthScale;

		// Origin scale is 0.0125 × 0.4 = 0.005, matching the 0.4 skeleton scale.
		final float originXScale = 0.0125f * 0.4f;
		final float originYScale = 0.0125f * 0.4f;
		final float dxScale = 2.5f;
		final float dyScale = 2.5f;

		// 为每个Box2d附件创建刚体
		Vector2 reuseVectorOfChains = new Vector2();
		for (Slot slot : skeleton.getSlots()) {
			if (slot.getAttachment() instanceof Role.Box2dAttachment) {
				Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot
						.getAttachment();

				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody; // 静态的物体

				// 这里的参数为$halfXScale $halfYScale $originXScale $originYScale
				// $x2Scale $y2Scale $angle
				attachment.body = xml2body.createBody(attachment.getPath(),
						gameMgr.getWorld(), bodyDef, attachment.getWidth()
								* halfWidthScale, attachment.getHeight()
								* halfHeightScale, originXScale, originYScale,
						toRight, bodyCategoryBit, bodyMaskBit, attachment.getX()
								* dxScale, attachment.getY() * dyScale,
						attachment.getRotation());

				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);

					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Hits on the "tou" slot count as critical.
					if (slot.getData().getName().equals("tou")) {
						rud.isCriticalHit = true;
					}
					attachment.body.setUserData(rud);

					// The "huangguan" body gets the empty filter, so it takes part in no
					// collisions.
					if (slot.getData().getName().equals("huangguan")) { // serve
																		// with
																		// Empty
						for (Fixture fixture : attachment.body.getFixtureList()) {
							fixture.setFilterData(GM.instance().getEmptyFilter());
						}
					}

					MassData md = new MassData();
					// The very large mass keeps these bodies from being shoved by weapon impacts.
					md.mass = 1000;
					attachment.body.setMassData(md);
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	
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
		// attacking makes act track the aim angle until attack2 clears it.
		attacking = true;
	}

	@Override
	public void attack(float degree, float power) {
		super.attack(degree, power);

		Bone wuqiBone = skeleton.findBone("wuqi");
		// Weapons are used round-robin; with 3 weapons and count 4 the index is 1.
		Pie wuqi = (Pie) weapon[count % weapon.length];
		curWeapon = wuqi;
		wuqi.reuse();
		weaponGroup.addActor(wuqi);

		// Spawns 40 units from the "wuqi" bone along the aim angle. The last flag is true unless
		// the angle lies strictly between 90 and 270, so 45 gives true and 180 gives false.
		wuqi.cast(getX() + wuqiBone.getWorldX()
				+ (float) (Math.cos(degree * MathUtils.degreesToRadians) * 40),
				getY() + wuqiBone.getWorldY()
						+ (float) (Math.sin(degree * MathUtils.degreesToRadians) * 40),
				degree, power, true, !(degree < 270 && degree > 90));

		count++;
		
		AM.instance().playUISound(7);
		
		// Ends aiming straight away by playing atk2 then looping idle.
		attack2();
	}

	@Override
	public void castSkill(final Role target) {
		super.castSkill(target);
		
		// Camera follows this role 150 units up and zooms to 0.70 for the skill.
		gameMgr.getFocus().setFollowActor(this, 0, 150, true, 0, null);
		gameMgr.getFocus().scaleTo(0.70f, true, 0);
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		AM.instance().playSkillSound(12, 1);
		
		// At 1.6 s the camera pans to the target and the skill fires toward it; the direction flag
		// is true when the target is to the right.
		new KTimer(1.6f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				gameMgr.getFocus().moveToActor(target, 0, 100, 1.2f, null);
				skillWeapon.cast(Rainbow.this, target, target.getX() > getX());
			}
		});
		
		// The skill animation is cut back to idle at 2.6 s.
		new KTimer(2.6f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				idle();
			}
		});
	}

	@Override
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");

		skeleton.setToSetupPose();
		state.setAnimation(0, "atk2", false);
		// Queues looping idle right after atk2, with no delay.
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
	public void angry() {
		super.angry();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");

		skeleton.setToSetupPose();
		state.setAnimation(0, "angry", false);
		// Queues looping idle right after "angry".
		state.addAnimation(0, "idle", true, 0);
	}

	@Override
	public void lucky() {
		super.lucky();
		// After a 0.2 s delay, loops "lucky" for 1 s and then returns to idle.
		new KTimer(0.2f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");
				state.setAnimation(0, "lucky", true);
				new KTimer(1, new KCallback() {
					public void onCallback(boolean isLastOne) {
						GM.instance().logD(SV.SHOW_ROLE_DEBUG, "后接Idle动画");
						skeleton.setToSetupPose();
						state.setAnimation(0, "idle", true);
					}
				});
			} // onCallback
		}); // new KTimer
	}

	@Override
	public void taunt() {
		super.taunt();

		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");

		skeleton.setToSetupPose();
		state.setAnimation(0, "taunt", true);

		// Returns to idle after 1 s, even if another animation has started by then.
		new KTimer(1, new KCallback() {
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
		skeleton.setToSetupPose();
		state.setAnimation(0, "win", false);
	}
	
	/**
	 * Idle for 4 s, taunt until 6 s, idle until 10 s, then "win" again. Its completion calls this
	 * method once more.
	 */
	public void afterWin() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		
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

	@Override
	public float getDegree() {
		// Divides by rotationScale (0.5), which undoes the halving in act: a bone rotation of 30
		// reads back as 60.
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

		// The bone is rotated to half the aim angle, so 60 becomes 30. World transforms are
		// refreshed before updateBox2DBone so the bodies follow the new pose. The guide line then
		// starts at the "wuqi" bone.
		if (attacking) {
			Bone bone = skeleton.findBone("fip");
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();
			updateBox2DBone();

			Bone zuoshou = skeleton.findBone("wuqi");
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
		}
	}
	
	/**
	 * Never reset, so the flicker phase carries over from one shock to the next.
	 */
	private int shockCount = 0;
	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		
		final Bone bone = skeleton.findBone("fip");
		
		// Fires 45 times at 0.033 s intervals, about 1.5 s. On the last tick it restores normal
		// regions and either takes a hit or switches to toState.
		new KTimer(0.033f, 45, new KCallback() {
			public void onCallback(boolean isLastOne) {	
				shockCount ++;
				if(isLastOne){
					if(toState == RoleState.BeHit) {
						beHit(false, 0);
					} else {
						roleState = toState;
					}
					Array<Slot> slots = skeleton.getSlots();
					for(int i=0; i<slots.size; i++){
						Slot slot = slots.get(i);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment) { // 设置皮肤
							// Strips "_gu" from the slot name to get back the normal region from
							// atlasOk; if no region is found, the current one is kept.
							TextureRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
							if (ar != null) {
								((RegionAttachment) slot.getAttachment()).setRegion(ar);
							}
						}
					}
				} else {
					Array<Slot> slots = skeleton.getSlots();
					for(int i=0; i<slots.size; i++){
						Slot slot = slots.get(i);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment) { // 设置皮肤
							if (slot != null && slot.getAttachment() instanceof RegionAttachment) { // 设置皮肤
								TextureRegion ar;
								// Alternates every 3 ticks: tick counts divisible by 6 show the
								// "_gu" region from atlasHurt, and counts of 3 mod 6 show the
								// normal one.
								if(shockCount%6 == 0){
									ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								} else if(shockCount%6 == 3){
									ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}
							}
						}
					}
					
					// Jitters the "fip" bone each tick: rotation in [-3,3), x in [-5,5) and y in
					// (20,30].
					bone.setRotation((float)(Math.random()*6-3));
					bone.setPosition((float) (Math.random()*10-5),  (float) (30-Math.random()*10));
				}	
			}
		});
	}

	@Override
	public TextureRegion getRoleTextureRegion() {
		// Returns the "rainbow" region from the hurt atlas.
		return atlasHurt.findRegion("rainbow");
	}
	
}
