/*
 * A fighter role with two Spine skeletons, a normal form and a transformed form, each with its own
 * AnimationState and its own Box2D bodies, one body per Box2dAttachment slot. The inherited
 * skeleton and state fields always point at the active pair. changeToNormal and changeToMax swap
 * them and turn the matching bodies on while turning the other form's bodies off. Attacks reuse a
 * fixed pool of Fist weapons in turn, and the ultimate transforms the role, fires a SkillWeapon
 * and applies a buff. Hits, falls and shocks start KTimer callbacks that later recover into angry
 * or lead to death.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.battle.buff.AddDemageAndArmorByUlt;
import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.AddDemage;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Fist;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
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
 * FrankEnstein 弗兰肯
 */

public class FrankEnstein extends Role {

	/**
	 * Normal-form skeleton; skeleton2 below is the transformed form. Only the one referenced by
	 * the inherited skeleton field is drawn, animated and given active bodies.
	 */
	private Skeleton skeleton1;
	private Skeleton skeleton2;
	/**
	 * Set to true when castSkill starts the ult animation, and back to false when its 2-second
	 * timer transforms the role.
	 */
	private boolean isCastSkilling = false;

	/**
	 * Paired with skeleton1; state2 below is paired with skeleton2. Both are created only in
	 * initSkeleton.
	 */
	private AnimationState state1;
	private AnimationState state2;
	
	/**
	 * Scales aim rotations: act multiplies the stored degree by it, and getDegree divides by it.
	 * With the value 1 both are identity, so a 45 degree aim stays 45.
	 */
	private float rotationScale = 1;
	/**
	 * Last aim angle stored by setDegree. act applies it to the "bone" bone on every frame while
	 * attacking is true.
	 */
	private float degree = 0;

	private TextureAtlas atlasOk2;
	private Xml2Body xml2body;
	private RadialBlood radialBlood;// 伤害效果区域
	private AddDemage addDemage;
	
	/**
	 * True while transformed. It selects the hand bone used for aiming and firing, and it is
	 * passed to each Fist through setChanged.
	 */
	private boolean isChanged;
	/**
	 * Counts electric-shock ticks and is never reset, so the 6-tick flash pattern continues from
	 * wherever the last shock stopped.
	 */
	private int shockCount = 0;
	
	private SkillWeapon skillWeapon;

	/**
	 * The four integer arguments swap their order with facing direction and are passed to Role
	 * unchanged.
	 */
	public FrankEnstein(final GameMgr gameMgr, final boolean toRight, final Group weaponGroup, final Group ultGroup, DuelRefereeSix duelReferee,
			PlayerAgent playerAgent) {
		super(gameMgr, "data/roles/frankenstein/frankenstein", "data/roles/frankenstein/frankenstein_gu", toRight,
				toRight ? 1 : 8, toRight ? 2 : 4, toRight ? 4 : 2, toRight ? 8 : 1, weaponGroup, ultGroup, duelReferee,
				playerAgent);
		attackDeltaPos.y = 100;

		atlasOk2 = AM.instance().getTexAtls("data/roles/frankenstein/frankensteinmax.atlas");
		xml2body = new Xml2Body("data/roles/frankenstein/box2d_frankenstein.xml");
		radialBlood = new RadialBlood(toRight);
		addDemage = new AddDemage();
		// atlasOk2, xml2body and radialBlood are assigned before init(); initSkeleton,
		// initSkeletonBody and initWeapon read them, and the state1 and state2 fields used below
		// are set only in initSkeleton.
		init();
		
		// Centres the health bar horizontally at height 220, and places the arrow 25 units above
		// the bar.
		hpBar.setPosition(-hpBar.getWidth()/2, 220);
		arrow.setPosition(0, hpBar.getY()+25);
		
		this.skillWeapon = new SkillWeapon(gameMgr);
		ultGroup.addActor(skillWeapon);
		this.skillWeapon.init();

		// On completion of any normal-form animation, resets whichever skeleton is currently
		// active to its setup pose. Finishing "win" also calls afterWin, which schedules "win"
		// again, so the victory cycle repeats.
		state1.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				if (animationName.equals("taunt")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("lucky")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("atk2")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("angry")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("ult")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("win")) {
					skeleton.setToSetupPose();
					afterWin();
				} else {
					skeleton.setToSetupPose();
				}
			}
		});
		
		// Same as the normal-form listener but with no else branch, so animations with other
		// names, such as "found" or "hit", complete without a reset here.
		state2.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				if (animationName.equals("taunt")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("lucky")) {
					skeleton.setToSetupPose();
				} else if (animationName.equals("atk2")) {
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
	public void beHit(boolean repel,int hitType) {

		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", false);
		state.apply(skeleton);
		skeleton.updateWorldTransform();

		String[] hideSlotName = {};

		for (int i = 0; i < hideSlotName.length; i++) {
			setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
		}

		skeleton.setToSetupPose();
		state.setAnimation(0, "hit", false);
		
		if(!playerAgent.getBattleAgent().isDead){
			new KTimer(2, new KCallback() {
				public void onCallback(boolean isLastOne) {
					// Checked again because the role can die during the 2-second wait.
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					// Walks the skeleton that is active when the timer fires, so a form change
					// during the wait affects the new form's bodies.
					for (Slot slot : skeleton.getSlots()) {
						if (slot.getAttachment() instanceof Box2dAttachment) 
						{
							Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
							if(attachment.body!=null){
								attachment.body.setType(BodyDef.BodyType.StaticBody);
								((RoleUserData)attachment.body.getUserData()).canDemage = true;
							}
						}
					}
					
					angry();
				}
			});
		}else{
			resetBehaviour();
			dieWithHitType(hitType);
		}
	}

	@Override
	public void fellToTheGround() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "hit", false);
		
		if(!playerAgent.getBattleAgent().isDead){
			new KTimer(2.5f, new KCallback() {
				public void onCallback(boolean isLastOne) {
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					angry();
				}
			});
		}else{
			new KTimer(2, new KCallback() {
				public void onCallback(boolean isLastOne) {
					beDie(1.0f);
				}
			});
		}
	}

	/**
	 * Builds one bullet body per weapon slot. setAsBox takes half extents, so each body is a 0.75
	 * by 0.125 box. Each body is wrapped in a Fist that shares radialBlood.
	 */
	public void initWeapon() {
		super.initWeapon();
		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(0.375f, 0.0625f, new Vector2(0, 0), 0);
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;

			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			wuqiBody.setBullet(true);
			MassData wuqiMd = new MassData(); // 定义质量对象
			wuqiMd.mass = 1; // 设置质量
			wuqiMd.center.x = 0; // 设置质心x坐标
			wuqiMd.center.y = 0; // 设置质心y坐标
			wuqiBody.setMassData(wuqiMd); // 设置body的质心和质量

			// With a density above zero, createFixture recomputes mass from the shape, so the mass
			// data is set again afterwards to restore a mass of 1. setDensity alone does not
			// recompute it.
			Fixture fixture = wuqiBody.createFixture(wuqiBoxPoly, 1);
			wuqiBody.setMassData(wuqiMd);
			fixture.setFriction(1);
			fixture.setRestitution(0);
			fixture.setDensity(0.1f);

			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture.setFilterData(f);

			wuqiBoxPoly.dispose(); // 用完，需要尽快地清理shape
			weapon[i] = new Fist(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			// Parks the idle body off stage until attack reuses and casts it.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
		}
	}
	
	/**
	 * Loads both forms at scale 0.4 and flips each one when facing left. It sets a 0.1-second
	 * crossfade from atk to idle and ends in the normal form.
	 */
	public void initSkeleton() {
		super.initSkeleton();
		// 绘制普通弗兰肯
		SkeletonData skeletonData1 = SV.getSkeletonData(atlasOk, true, "data/roles/frankenstein/frankenstein", true,
				0.4f);
		skeleton1 = new Skeleton(skeletonData1); // Skeleton holds skeleton
													// state (bone
													// positions,
													// slot
													// attachments,
													// etc) and
													// uses
													// SkeletonData
													// as its data.
		skeleton1.setPosition(0, 0);
		skeleton1.setFlipX(!toRight);

		AnimationStateData stateData1 = new AnimationStateData(skeletonData1); // Defines
																				// mixing
																				// (crossfading)
																				// between
																				// animations.
		stateData1.setMix("atk", "idle", 0.1f);
		state1 = new AnimationState(stateData1); // Holds the animation
													// state for a
													// skeleton (current
													// animation, time,
													// etc).
		
		// 绘制弗兰肯变身
		SkeletonData skeletonData2 = SV.getSkeletonData(atlasOk2, true, "data/roles/frankenstein/frankensteinmax",
				true, 0.4f);
		skeleton2 = new Skeleton(skeletonData2); // Skeleton holds skeleton
													// state (bone
													// positions,
													// slot
													// attachments,
													// etc) and
													// uses
													// SkeletonData
													// as its data.
		skeleton2.setPosition(0, 0);
		skeleton2.setFlipX(!toRight);

		AnimationStateData stateData2 = new AnimationStateData(skeletonData2); // Defines
																				// mixing
																				// (crossfading)
																				// between
																				// animations.
		stateData2.setMix("atk", "idle", 0.1f);
		state2 = new AnimationState(stateData2); // Holds the animation
													// state for a
													// skeleton (current
													// animation, time,
													// etc).

		changeToNormal();
	}
	
	/**
	 * Points the shared skeleton and state fields at the normal form. Transformed bodies are
	 * turned off before normal bodies are turned on, so only one form's bodies are active. Slots
	 * whose body is still null are skipped.
	 */
	public void changeToNormal(){
		state = state1;
		skeleton = skeleton1;
		isChanged = false;

		for (Slot slot : skeleton2.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				if (attachment.body != null)
					attachment.body.setActive(false);
			}
		}
		
		for (Slot slot : skeleton1.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				if (attachment.body != null)
					attachment.body.setActive(true);
			}
		}

		idle();
	}
	
	/**
	 * Mirror of changeToNormal for the transformed form. It plays "found" once, then loops "idle".
	 */
	public void changeToMax(){
		state = state2;
		skeleton = skeleton2;
		isChanged = true;

		for (Slot slot : skeleton1.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				if (attachment.body != null)
					attachment.body.setActive(false);
			}
		}
		
		for (Slot slot : skeleton2.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				if (attachment.body != null)
					attachment.body.setActive(true);
			}
		}
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "found", false);
		state.addAnimation(0, "idle", true, 0);
	}
	
	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();
		
		// 弗兰肯普通
		skeleton1.setToSetupPose();
		state1.setAnimation(0, "idle", false);
		state1.apply(skeleton1);
		skeleton1.updateWorldTransform();
		float createBodyWidth = 1.25f;
		float createBodyHeight = 1.25f;
		float centerX = 0.0050000004f;
		float centerY = 0.0050000004f;
		float createBodyX = 2.5f;// correctPositionScale
		float createBodyY = 2.5f;// correctPositionScale
		Vector2 spaceVector2 = new Vector2();

		for (Slot slot : skeleton1.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;

				attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(),
						bodyDef, attachment.getWidth() * createBodyWidth,
						attachment.getHeight() * createBodyHeight, centerX, centerY, toRight,
						bodyCategoryBit, bodyMaskBit, attachment.getX() * createBodyX, attachment.getY()
								* createBodyY, attachment.getRotation());

				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);// 线性阻尼，类似于空气阻力的东西。摩擦减速(与速度方向相反)
					attachment.body.setAngularDamping(0.9f);// 角速度阻尼，就类似于地面摩擦力的作用。摩擦减速(与速度方向相反)
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Only the head slot, named "tou" here and "bs_tou" in the transformed form,
					// is marked for critical hits.
					if (slot.getData().getName().equals("tou")) {
						rud.isCriticalHit = true;
					}

					attachment.body.setUserData(rud);

					MassData md = new MassData(); // 定义质量对象
					md.mass = 1000; // 设置质量
					attachment.body.setMassData(md); // 设置body的质心和质量
				}
			}
		}
		
		// 弗兰肯变身
		skeleton2.setToSetupPose();
		state2.setAnimation(0, "idle", false);
		state2.apply(skeleton2);
		skeleton2.updateWorldTransform();

		for (Slot slot : skeleton2.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;

				attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(),
						bodyDef, attachment.getWidth() * createBodyWidth,
						attachment.getHeight() * createBodyHeight, centerX, centerY, toRight,
						bodyCategoryBit, bodyMaskBit, attachment.getX() * createBodyX, attachment.getY()
								* createBodyY, attachment.getRotation());

				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);// 线性阻尼，类似于空气阻力的东西。摩擦减速(与速度方向相反)
					attachment.body.setAngularDamping(0.9f);// 角速度阻尼，就类似于地面摩擦力的作用。摩擦减速(与速度方向相反)
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					if (slot.getData().getName().equals("bs_tou")) {
						rud.isCriticalHit = true;
					}

					attachment.body.setUserData(rud);

					MassData md = new MassData(); // 定义质量对象
					md.mass = 1000; // 设置质量
					attachment.body.setMassData(md); // 设置body的质心和质量
					// Transformed bodies start inactive while isChanged is false; changeToMax
					// activates them.
					attachment.body.setActive(isChanged);
				}
			}
		}
	}

	@Override
	public void initState() {
		super.initState();
		idle();
	}

	/**
	 * Starts the atk pose and sets attacking, which lets act rotate the aim bone and move the
	 * guide line.
	 */
	public void readyAttack() {
		super.readyAttack();
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", false);
		attacking = true;
	}

	@Override
	public void attack(float degree,float power) {
		super.attack(degree,power);
		
		Bone wuqiBone;
		if(isChanged)
			wuqiBone = skeleton.findBone("bs_yuoshou");
		else
			wuqiBone = skeleton.findBone("youshou");

		Fist fist = (Fist) weapon[count % weapon.length];
		curWeapon = fist;
		fist.reuse();
		fist.setChanged(isChanged);
		
		weaponGroup.addActor(fist);
		// degreesToRadians converts degrees to radians (pi / 180). The fist spawns 20 units from the
		// hand bone along the aim direction. The last flag is true when the angle points right,
		// i.e. not strictly between 90 and 270.
		fist.cast(getX() + wuqiBone.getWorldX() + (float) (Math.cos(degree * MathUtils.degreesToRadians) * 20), getY()
				+ wuqiBone.getWorldY() + (float) (Math.sin(degree * MathUtils.degreesToRadians) * 20), degree, power,true,
				!(degree < 270 && degree > 90));
		count++;

		AM.instance().playUISound(8);
		// attack2 clears attacking, so the aim bone stops following degree once the fist is fired.
		attack2();
	}

	@Override
	public void castSkill(final Role target) {
		super.castSkill(target);

		if (isChanged) {// 已经是变身状态，多余的一个UI消息可以清理掉
			gameMgr.getMap().hideUlt();
			playerAgent.attackComplete();
		} else {
			gameMgr.getFocus().setFollowActor(this, 0, 160, true, 0, null);
			gameMgr.getFocus().scaleTo(1, true, 0);

			skeleton.setToSetupPose();
			state.setAnimation(0, "ult", false);
			
			AM.instance().playSkillSound(3, 1);

			isCastSkilling = true;
			new KTimer(2, new KCallback() {
				public void onCallback(boolean isLastOne) {
					isCastSkilling = false;
					changeToMax();
					// The last argument is true when the target stands to the right of this role.
					skillWeapon.cast(FrankEnstein.this, target, target.getX()>getX()); // 发射大招武器
					new AddDemageAndArmorByUlt(4, 1, 1).cast(null, playerAgent.getBattleAgent());
					
					gameMgr.getPaintGroup().addActor(addDemage);
					addDemage.setPosition(getX(), getY());
					addDemage.start(playerAgent.isToRight());
					
					showEffectText(2);
				}
			});

			new KTimer(3, new KCallback() {
				public void onCallback(boolean isLastOne) {
					gameMgr.getMap().hideUlt();
					playerAgent.attackComplete();
				}
			});
		}
	}

	@Override
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0); // 自动过渡到idle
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
		state.addAnimation(0, "idle", true, 0); // 自动过渡到idle
	}

	@Override
	public void lucky() {
		// Delayed by 0.2 seconds and, unlike taunt and angry, does not reset to the setup pose
		// first.
		super.lucky();
		new KTimer(0.2f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画，后接Idle动画");
				state.setAnimation(0, "lucky", false);
				state.addAnimation(0, "idle", true, 0); // 自动过渡到idle
			}
		});
	}

	@Override
	public void taunt() {
		super.taunt();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "taunt", false);
		state.addAnimation(0, "idle", true, 0); // 自动过渡到idle
	}

	@Override
	public void win() {
		super.win();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", false);
		state.addAnimation(0, "win", false, 0);
	}

	/**
	 * Loops idle, plays taunt at 3 seconds and win at 6 seconds. Because that win completion calls
	 * afterWin again, the sequence repeats about every 6 seconds plus the length of the win
	 * animation.
	 */
	public void afterWin() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);

		new KTimer(3, new KCallback() {
			public void onCallback(boolean isLastOne) {
				state.setAnimation(0, "taunt", false);
				state.addAnimation(0, "idle", true, 0);
			}
		});

		new KTimer(6, new KCallback() {
			public void onCallback(boolean isLastOne) {
				state.setAnimation(0, "win", false);
			}
		});
	}

	@Override
	public float getDegree() {
		return super.getDegree() / rotationScale;
	}

	@Override
	public void setDegree(float degree,boolean toRight) {
		skeleton.setFlipX(!toRight);
		this.degree = degree;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (attacking) {
			Bone bone = skeleton.findBone("bone");
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();
			updateBox2DBone();// 更新box2d骨骼位置

			final Bone wuqiBone;
			if(isChanged)
				wuqiBone = skeleton.findBone("bs_yuoshou");
			else
				wuqiBone = skeleton.findBone("youshou");

			guideLine.setPosition(wuqiBone.getWorldX(), wuqiBone.getWorldY());
		}
	}

	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		final Bone bone = skeleton.findBone("bone");
		
		new KTimer(0.033f, 30, new KCallback() {
			public void onCallback(boolean isLastOne) {
				shockCount++;
				if (isLastOne) {
					if (toState == RoleState.BeHit)
						beHit(false,0);
					else
						roleState = toState;

					// 恢复颜色
					Array<Slot> slots = skeleton.getSlots();
					for (int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
							// Drops "_gu" from the slot name to find the normal-atlas region.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu",""));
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
							if (shockCount % 6 == 0) {
								TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
								if (ar != null) {
									((RegionAttachment) slot.getAttachment()).setRegion(ar);
								}
							} else if (shockCount % 6 == 3) {
								TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu",""));
								if (ar != null) {
									((RegionAttachment) slot.getAttachment()).setRegion(ar);
								}
							}
						}
					}
					
					// Math.random is in [0,1), so the rotation falls in [-7,7), x in [-10,10) and
					// y in (20,30].
					bone.setRotation((float) (Math.random() * 14 - 7));
					bone.setPosition((float) (Math.random() * 20 - 10), (float) (30 - Math.random() * 10));
				}
			}
		});
	}

	@Override
	public TextureRegion getRoleTextureRegion() {
		return atlasHurt.findRegion("frankenstein");
	}

	@Override
	public boolean canTapWeapon() {
		return true;
	}
}
