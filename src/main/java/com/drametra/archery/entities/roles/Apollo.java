/*
 * Drives an archer role: a Spine skeleton for animation, one static Box2D body per physics slot
 * built from an XML shape file, a fixed pool of arrow weapons and a SuperArrow for the ultimate.
 * Aiming runs readyAttack, then act() turning the "bone" each frame while attacking is set, then
 * attack() firing the next arrow and attack2() clearing the flag. Hit, fall and shock reactions
 * schedule KTimer callbacks that check the battle agent's isDead again before acting. castSkill
 * sequences camera, sound and animation on timers and fires the skill weapon last.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Arrow;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperArrow;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * 阿波罗，射箭英雄
 */
public class Apollo extends Role {

	/**
	 * True from the start of castSkill until its 5.3 second timer fires, just before the skill
	 * weapon is cast.
	 */
	private boolean isCastSkilling = false;

	/**
	 * Multiplies the stored degree into the bone rotation in act() and divides it back out in
	 * getDegree(); at 1 both are identity.
	 */
	private float rotationScale = 1;

	private float degree = 0;

	/**
	 * Ticks counted by the current electricShock timer; reset to 0 at each call and drives the
	 * 6-tick texture flicker.
	 */
	private int shockCount = 0;

	private SkillWeapon skillWeapon;

	private RadialBlood radialBlood;

	private Xml2Body xml2body;

	/**
	 * Optional listener run by onNotHit() with true; null means nothing is called.
	 */
	private KCallback onNotHitCb;

	public Apollo(GameMgr gameMgr,
				  boolean toRight,
				  Group weaponGroup,
				  Group ultGroup,
				  DuelRefereeSix duelReferee,
				  PlayerAgent playerAgent) {
		// The four integer arguments swap order by side: facing right passes 1, 2, 4, 8 and facing
		// left passes 8, 4, 2, 1.
		super(gameMgr, "data/roles/apollo/apollo", "data/roles/apollo/apollo_gu",
				toRight,
				toRight ? 1 : 8,
				toRight ? 2 : 4,
				toRight ? 4 : 2,
				toRight ? 8 : 1,
				weaponGroup,
				ultGroup,
				duelReferee,
				playerAgent);
		xml2body = new Xml2Body("data/roles/apollo/box2d_apollo.xml");
		radialBlood = new RadialBlood(toRight);
		// xml2body and radialBlood are assigned before this call, so anything init() triggers that
		// reads them finds them set.
		init();
		//特殊处理一下血条的位置
		hpBar.setPosition(-hpBar.getWidth() / 2, 160);
		// The marker sits 25 units above the health bar, so this line must follow the bar's move
		// to y 160.
		arrow.setPosition(0, hpBar.getY() + 25);

		skillWeapon = new SuperArrow(gameMgr);
		ultGroup.addActor(skillWeapon);
		skillWeapon.init();

		// Once a one-shot animation ends: atk2, angry and ult put the skeleton back to setup pose,
		// and atk clears the aim degree.
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				if (animationName.equals("atk2")) {
					skeleton.setToSetupPose();
				}
				else if (animationName.equals("angry")) {
					skeleton.setToSetupPose();
				}
				else if (animationName.equals("ult")) {
					skeleton.setToSetupPose();
				}
				else if (animationName.equals("atk")) {
					// Resets degree to 0 and re-applies the flip for the role's own facing.
					setDegree(0, Apollo.this.toRight);
				}
			}
		});
	}

	@Override
	public void fellToTheGround() {
		state.setAnimation(0, "hit", false);
		skeleton.setToSetupPose();
		//死亡 或 普通
		if (!playerAgent.getBattleAgent().isDead) {
			// Alive: stand back up with angry() after 2 seconds unless death arrived meanwhile.
			// Dead: beDie(1) after 1 second.
			new KTimer(2.0f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					angry();
				}
			});
		}
		else {
			new KTimer(1, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					beDie(1);
				}
			});
		}
	}

	@Override
	public void beHit(boolean repel, int hitType) {
		skeleton.setToSetupPose();
		state.setAnimation(0, "hit", false);
		//隐藏
		String[] hideSlotName = {"wuqi2"};
		for (int i = 0; i < hideSlotName.length; i++) {
			setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
		}
		//死亡 或 普通
		if (!playerAgent.getBattleAgent().isDead) {
			// After 2.5 seconds, if still alive, every slot body goes back to static and can take
			// damage again before angry() plays; a dead role skips the wait and dies at once by
			// hitType.
			new KTimer(2.5f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					//可以碰撞了
					for (Slot slot : skeleton.getSlots()) {
						if (slot.getAttachment() instanceof Box2dAttachment) {
							Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
							if (attachment.body != null) {
								attachment.body.setType(BodyDef.BodyType.StaticBody);
								((RoleUserData) attachment.body.getUserData()).canDemage = true;
							}
						}
					}

					angry();
				}
			});
		}
		else {
			resetBehaviour();
			dieWithHitType(hitType);
		}
	}

	@Override
	public void initWeapon() {
		super.initWeapon();
		//箭
		for (int i = 0; i < weapon.length; i++) {
			// One arrow sprite and two trail sprites per pool entry; the second trail is flipped
			// vertically to mirror the first.
			Sprite arrowTr = atlasHurt.createSprite("jian");
			Sprite tailTr1 = atlasHurt.createSprite("tuowei");
			Sprite tailTr2 = atlasHurt.createSprite("tuowei");
			tailTr2.flip(false, true);

			Image arrowImg = new Image(arrowTr);
			Image tailImg1 = new Image(tailTr1);
			Image tailImg2 = new Image(tailTr2);

			PolygonShape arrowBoxPoly = new PolygonShape();
			// Box in metres at 0.0125 per pixel, trimmed by 10 px of height and 40 px of width,
			// lying behind the origin. Example: a 120x30 image gives x from -0.12 to
			// -(80)*0.0125+0.12 = -0.88 and y from -0.125 to 0.125.
			float[] vertices = new float[8];
			vertices[0] = -0.120000005f;
			vertices[1] = -(arrowImg.getHeight() - 10) * 0.0125f / 2;
			vertices[2] = -(arrowImg.getWidth() - 40) * 0.0125f + 0.120000005f;
			vertices[3] = -(arrowImg.getHeight() - 10) * 0.0125f / 2;
			vertices[4] = -(arrowImg.getWidth() - 40) * 0.0125f + 0.120000005f;
			vertices[5] = (arrowImg.getHeight() - 10) * 0.0125f / 2;
			vertices[6] = -0.120000005f;
			vertices[7] = (arrowImg.getHeight() - 10) * 0.0125f / 2;
			arrowBoxPoly.set(vertices);
			BodyDef aroowBodyDef = new BodyDef();
			aroowBodyDef.type = BodyDef.BodyType.DynamicBody;
			Body arrowBody = gameMgr.getWorld().createBody(aroowBodyDef);
			// Bullet mode makes Box2D use continuous collision so a fast arrow does not pass
			// through thin bodies between steps.
			arrowBody.setBullet(true);

			MassData arrowMd = new MassData();
			arrowMd.mass = 1000;
			arrowMd.center.x = 0;
			arrowMd.center.y = 0;
			arrowBody.setMassData(arrowMd);

			Fixture fixture1 = arrowBody.createFixture(arrowBoxPoly, 1);
			// Mass is set again because createFixture with a density recomputes the body's mass,
			// which would undo the first setMassData.
			arrowBody.setMassData(arrowMd);
			fixture1.setFriction(1);
			fixture1.setRestitution(0);
			fixture1.setDensity(1);

			Filter filter = new Filter();
			filter.categoryBits = (short) weaponCategoryBit;
			filter.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(filter);

			// The fixture keeps its own copy of the shape, so the native shape can be freed now.
			arrowBoxPoly.dispose();

			weapon[i] = new Arrow(arrowImg, tailImg1, tailImg2, arrowBody, this, gameMgr, radialBlood);
			// Parked off-screen at (-10, -10) until attack() casts it.
			arrowBody.setTransform(new Vector2(-10, -10), 0);
		}
	}

	@Override
	public void initSkeleton() {
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/apollo/apollo", true,0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		// Facing left is drawn by flipping the skeleton, not by separate art.
		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// No mixes are set on the state data, so animation switches happen with no crossfade.
		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();
		//修整参数
		float whScale = 1.25f;
		float hhScale = 1.25f;
		float xScale = 0.0050000004f;
		float yScale = 0.0050000004f;

		float dxScale = 2.5f;
		float dyScale = 2.5f;

		Vector2 tempVertices = new Vector2();
		for (Slot slot : skeleton.getSlots()) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;
				attachment.body = xml2body.createBody(attachment.getPath(),
						gameMgr.getWorld(),
						bodyDef,
						attachment.getWidth() * whScale,
						attachment.getHeight() * hhScale,
						xScale,
						yScale,
						toRight,
						bodyCategoryBit,
						bodyMaskBit,
						attachment.getX() * dxScale,
						attachment.getY() * dyScale,
						attachment.getRotation());

				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// The "tou" slot is the only one marked for critical hits.
					if (slot.getData().getName().equals("tou")) {
						rud.isCriticalHit = true;
					}
					attachment.body.setUserData(rud);

					// These slots get GM's empty filter in place of the body category and mask
					// bits.
					if (slot.getData().getName().equals("jian") ||
							slot.getData().getName().equals("huangguan") ||
							slot.getData().getName().equals("toufa") ||
							slot.getData().getName().equals("toufa2") ||
							slot.getData().getName().equals("wuqi1")) {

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
		state.setAnimation(0, "atk", false);
		// Advancing the atk track one second and applying it at once leaves the skeleton in that
		// pose before the first act() frame.
		state.update(1);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		//添加弓的瞄准线
		attacking = true;
	}

	@Override
	public void attack(float degree, float power) {
		super.attack(degree, power);

		//箭的释放点
		Bone arrowBone = skeleton.findBone("jian");
		Slot arrowSlot = skeleton.findSlot("jian");

		//攻击
		Arrow arrow = (Arrow) weapon[count % weapon.length];
		curWeapon = arrow;
		arrow.reuse();
		weaponGroup.addActor(arrow);
		// The release point sits 30 units from the "jian" bone along the aim. degreesToRadians converts
		// degrees to radians, so at 90° the offset is (0, 30). The last argument is true unless
		// the angle lies strictly between 90 and 270, which means aiming to the right.
		arrow.cast(getX() + arrowBone.getWorldX() + (float) (30 * Math.cos(MathUtils.degreesToRadians * degree)),
				getY() + arrowBone.getWorldY() + (float) (30 * Math.sin(MathUtils.degreesToRadians * degree)),
				degree,
				power,
				true,
				!(degree < 270 && degree > 90));

		count++;

		AM.instance().playUISound(7);

		// Plays the release animation and ends aiming, so act() stops turning the bow.
		attack2();
	}

	@Override
	public void castSkill(final Role target) {
		super.castSkill(target);

		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放ult动画");
		// Camera follows this role, zooms to 0.5 and slides to a point 200 units above it over 0.3
		// seconds.
		gameMgr.getFocus().setFollowActor(this, 0, 0, true, 0, null);
		gameMgr.getFocus().scaleTo(0.5f, true, 0);
		gameMgr.getFocus().moveToActor(this, 0, 200, 0.3f, null);

		AM.instance().playSkillSound(1, 0);
		//何时播放下句，echo
		new KTimer(1.5f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				AM.instance().playSkillSound(1, 1);
			}
		});
		//焦点移到目标
		new KTimer(3.7f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				gameMgr.getFocus().moveToActor(target, 0, 200, 0.6f, null);
			}
		});

		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		state.addAnimation(0, "idle", true, 0);
		isCastSkilling = true;
		// The skill arrow flies right when the target is to the right of Apollo, judged at fire
		// time, not at cast time.
		new KTimer(5.3f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				isCastSkilling = false;
				skillWeapon.cast(Apollo.this, target, target.getX() > Apollo.this.getX());
			}
		});
	}

	@Override
	public void attack2() {
		//攻击
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0);
		// Clearing the flag stops act() from rotating the bow bone and moving the guide line.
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
		state.addAnimation(0, "idle", true, 0);
	}

	@Override
	public void lucky() {
		super.lucky();
		new KTimer(0.2f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画，后接Idle动画");
				state.setAnimation(0, "lucky", true);
				new KTimer(1, new KCallback() {
					@Override
					public void onCallback(boolean isLastOne) {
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
		new KTimer(1, new KCallback() {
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
		skeleton.setToSetupPose();
		// Idle runs once, then the looping win animation is queued after it.
		state.setAnimation(0, "idle", false);
		state.addAnimation(0, "win", true, 0);
	}

	@Override
	public void setDegree(float degree, boolean toRight) {
		// Only stores the angle; the bone turns on the next act() while attacking is set.
		skeleton.setFlipX(!toRight);
		this.degree = degree;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (attacking) {//拉弓
			Bone bone = skeleton.findBone("bone");
			bone.setRotation(degree * rotationScale);

			// World transforms must be refreshed before updateBox2DBone so the bodies follow this
			// frame's bow angle, not the previous one.
			skeleton.updateWorldTransform();
			updateBox2DBone();

			Bone zuoshou = skeleton.findBone("zuoshou");
			// The guide line is anchored at the "zuoshou" bone's world position.
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
		}
	}

	@Override
	public float getDegree() {
		return super.getDegree() / rotationScale;
	}

	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);

		shockCount = 0;
		final Bone bone = skeleton.findBone("bone");
		// 45 ticks of 0.033 s, about 1.5 seconds. Ticks where shockCount % 6 is 0 swap each region
		// to its "_gu" hurt version and ticks at 3 swap back, giving a flicker cycle of about 0.2
		// s.
		new KTimer(0.033f, 45, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				shockCount++;
				if (isLastOne) {
					// On the last tick a BeHit target runs the full hit reaction; any other state
					// is simply assigned.
					if (toState == RoleState.BeHit) {
						beHit(false, 0);
					}
					else {
						roleState = toState;
					}
					Array<Slot> slots = skeleton.getSlots();
					for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
						Slot slot = slots.get(slotIndex);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
							// Strips any "_gu" suffix so each slot ends on its normal region,
							// whatever phase the flicker stopped in.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
							if (ar != null) {
								((RegionAttachment) slot.getAttachment()).setRegion(ar);
							}
						}
					}
				}
				else {
					Array<Slot> slots = skeleton.getSlots();
					for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
						Slot slot = slots.get(slotIndex);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
							if (slot != null && slot.getAttachment() instanceof RegionAttachment) {
								if (shockCount % 6 == 0) {
									TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}
								else if (shockCount % 6 == 3) {
									TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}
							}
						}
					}

					// Jitter: rotation in [-7, 7) degrees, x in [-5, 5) and y in (18, 23] on every
					// non-final tick.
					bone.setRotation((float) (Math.random() * 14 - 7));
					bone.setPosition((float) (Math.random() * 10 - 5), (float) (23 - Math.random() * 5));
				}
			}
		});
	}

	@Override
	public TextureRegion getRoleTextureRegion() {
		return atlasHurt.findRegion("apollo");
	}

	@Override
	public void onNotHit() {
		super.onNotHit();
		// Runs after the base handling, so the listener sees any state it changed.
		if (onNotHitCb != null)
			onNotHitCb.onCallback(true);
	}

	public void setOnNotHitCallback(KCallback cb) {
		onNotHitCb = cb;
	}
}
