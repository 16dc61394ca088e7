/*
 * Rosa is a playable role whose Spine skeleton's Box2d attachments become physics bodies, built
 * from an XML body description, and whose attacks throw Book weapons taken from a pool. Outside
 * calls such as readyAttack, attack, beHit, castSkill and win switch animations, and KTimer
 * callbacks queue the next animation after a delay. An AnimationState listener resets the pose
 * when one-shot animations finish and restarts the victory cycle. While attacking is set, act
 * turns the "bone" bone toward the stored aim degree and keeps the physics bodies and the guide
 * line in step with it. The skill revives or supports a teammate through a Reborn skill weapon.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Book;
import com.drametra.archery.entities.weapons.skillweapon.Reborn;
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

public class Rosa extends Role {
	private boolean isCastSkilling = false;
	private float old_x = 0;
	private float old_y = 0;
	/**
	 * act multiplies the stored aim degree by this factor before rotating "bone", and getDegree
	 * divides by it; for example, an aim of 100 turns the bone by 30.
	 */
	private float rotationScale = 0.3f;
	/**
	 * Written only by setDegree and read by act while attacking is true.
	 */
	private float degree = 0;
	/**
	 * Counts shock ticks and is never reset, so a later shock's flash pattern continues from where
	 * the previous one stopped.
	 */
	private int shockCount = 0;

	/**
	 * Supplies the per-slot body shapes that initSkeletonBody creates.
	 */
	private Xml2Body xml2body = new Xml2Body(
			"data/roles/rosa/box2d_rosa.xml");

	private RadialBlood radialBlood;
	
	private SkillWeapon skillWeapon;

	public Rosa(GameMgr gm, boolean toRight, Group weaponLayer,
			Group ultskillLayer, DuelRefereeSix duelReferee,
			PlayerAgent playerAgent) {
		// The four numbers passed to Role are 1, 2, 4, 8 when facing right and the same values
		// reversed when facing left.
		super(gm, "data/roles/rosa/rosa", "data/roles/rosa/rosa_gu", toRight,
				toRight ? 1 : 8
				, toRight ? 2 : 4
				, toRight ? 4 : 2
				, toRight ? 8 : 1, weaponLayer, ultskillLayer, duelReferee, playerAgent);
		
		radialBlood = new RadialBlood(toRight);
		init();

		// Centres the hp bar horizontally 200 units above the role's origin and puts the arrow 25
		// units above the bar.
		hpBar.setPosition(-hpBar.getWidth() / 2, 200);
		arrow.setPosition(0, hpBar.getY() + 25);
		
		// A single skill weapon is created and added here, and every castSkill reuses it.
		skillWeapon = new Reborn(gm);
		ultskillLayer.addActor(skillWeapon);
		skillWeapon.init();

		// 添加动画监听器
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// Only atk2, angry and win get a pose reset on completion; other animations
				// complete without one.
				String aniName = entry.getAnimation().getName();
				if (aniName.equals("atk2")) {
					skeleton.setToSetupPose();
				} else if (aniName.equals("angry")) {
					skeleton.setToSetupPose();
				} else if (aniName.equals("win")) {
					skeleton.setToSetupPose();
					// afterWin replays "win" after 10 s, so this branch runs again and the idle,
					// taunt and win cycle repeats until another animation replaces it.
					afterWin();
				}
			}
		});
	}

	@Override
	public void beHit(boolean isOKHead, int attackType) {
		// A living role plays "hit" and recovers through the timer; a dead role resets its
		// behaviour and dies instead.
		if (!this.playerAgent.getBattleAgent().isDead) {
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			new KTimer(2.5f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// After 2.5 s every body part is made static again and can deal damage, then
					// the angry animation plays. Nothing happens if the role died in the meantime.
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					for (Slot slot : skeleton.getSlots()) {
						if (slot.getAttachment() instanceof Box2dAttachment) {
							Box2dAttachment attachment = (Box2dAttachment) slot
									.getAttachment();
							if (attachment.body != null) {
								attachment.body
										.setType(BodyDef.BodyType.StaticBody);
								// 可以产生伤害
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
			state.setAnimation(0, "hit", false);

			String[] hideSlotName = {};

			int length = hideSlotName.length;
			for (int i = 0; i < length; i++) {
				setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
			}
			
			// Attack type 2 is passed to dieWithHitType as 0, and every other type is passed
			// unchanged.
			dieWithHitType(attackType==2?0:attackType);
		}
	}

	@Override
	public void initWeapon() {
		super.initWeapon();

		// Every slot in the weapon pool gets its own body, a box 0.675 by 0.875 across, because
		// setAsBox takes half extents.
		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(0.675f / 2f, 0.875f / 2f,
					new Vector2(0, 0), 0);

			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;

			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);

			// Bullet mode makes Box2D use continuous collision, so a fast book does not pass
			// through thin bodies.
			wuqiBody.setBullet(true);

			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1;
			wuqiMd.center.x = 0;
			wuqiMd.center.y = 0;

			wuqiBody.setMassData(wuqiMd);

			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1);
			// Creating a fixture with nonzero density makes Box2D recompute the mass, so the mass
			// of 1 is applied again; the later setDensity call does not recompute it by itself.
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1f); // 摩擦力
			fixture1.setRestitution(0.0f); // 弹性
			fixture1.setDensity(0.1f); // 密度

			// The weapon category and mask bits decide which fixtures the books can collide with.
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(f);

			wuqiBoxPoly.dispose();

			weapon[i] = new Book(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			// Parks the unused body far off-screen until attack casts it.
			wuqiBody.setTransform(new Vector2(-10f, -10f), 0);
			
		}
	}

	@Override
	public void initSkeleton() {
		super.initSkeleton();

		// Loads the skeleton at 0.4 scale from the same atlas the normal textures come from.
		SkeletonData skeletonData = SV.getSkeletonData(this.atlasOk, true,
				"data/roles/rosa/rosa", true, 0.4f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Blends atk into idle over 0.1 s and hit into idle over 0.5 s, so these transitions do
		// not snap.
		stateData.setMix("atk", "idle", 0.1f);
		stateData.setMix("hit", "idle", 0.5f);

		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();
		// Poses the skeleton in idle at time zero and computes world transforms before the bodies
		// are built, so each body starts at its attachment's idle placement.
		this.state.setAnimation(0, "idle", false);
		this.state.update(0);
		this.state.apply(this.skeleton);
		this.skeleton.updateWorldTransform();
		// Attachment sizes are scaled by 1.25, and their x and y offsets by 2.5, before they are
		// passed to the body factory.
		float bodyScaleWidth = 2 - 0.75f;
		float bodyScaleHeight = bodyScaleWidth;
		float offsetX = 0.0050000004f;
		float offsetY = 0.0050000004f;
		float indexX = 2.5f;
		float indexY = 2.5f;

		Vector2 offset = new Vector2();
		Array<Slot> slots = skeleton.getSlots();
		for (Slot slot : slots) {
			if (slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attachment = (Box2dAttachment) slot
						.getAttachment();

				BodyDef bodyDef = new BodyDef();
				// Bodies start static; beHit's timer also sets them back to static 2.5 s after a
				// hit.
				bodyDef.type = BodyDef.BodyType.StaticBody;
				attachment.body = xml2body.createBody(attachment.getPath(),
						gameMgr.getWorld(), bodyDef, attachment.getWidth()
								* bodyScaleWidth, attachment.getHeight()
								* bodyScaleHeight, offsetX, offsetY, toRight,
						bodyCategoryBit, bodyMaskBit, attachment.getX() * indexX,
						attachment.getY() * indexY, attachment.getRotation());

				// createBody can return null, and those slots simply get no physics body or user
				// data.
				if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);

					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;

					// Only the slot named "tou" is flagged for critical hits.
					if (slot.getData().getName().equals("tou"))
						rud.isCriticalHit = true;
					
					attachment.body.setUserData(rud);

					MassData md = new MassData();
					// Box2D ignores mass on static bodies, so this mass applies only while the
					// body type is dynamic.
					md.mass = 1000;
					attachment.body.setMassData(md);
				}
			}
		}
	}

	@Override
	public void initState() {
		super.initState();
		this.idle();
	}

	public void readyAttack() {
		super.readyAttack();
		skeleton.setToSetupPose();
		// The looping atk animation plays while aiming, and setting attacking lets act follow the
		// aim degree.
		state.setAnimation(0, "atk", true);
		attacking = true;
	}

	@Override
	public void attack(float deg, float gouliang) {
		super.attack(deg, gouliang);

		// Clearing attacking stops act from rotating the bone once the shot is taken.
		attacking = false;

		Bone wuqiBone = skeleton.findBone("zuosshou");
		Slot wuqiSlot = skeleton.findSlot("zuosshou");
		// Weapons are used round-robin; for example, count 5 with a pool of 3 picks index 2.
		Book wuqi = (Book) weapon[count % weapon.length];

		curWeapon = wuqi;
		
		wuqi.reuse();
		
	    weaponGroup.addActor(wuqi);

		// The book spawns 80 units along the aim direction from the left-hand bone, so deg 0
		// spawns it 80 to the right. The last argument is false only when deg is strictly between
		// 90 and 270, which means aiming leftward.
		wuqi.cast(getX() + wuqiBone.getWorldX() + (float) (80 * Math.cos((float) Math.PI / 180 * deg)), getY()
				+ wuqiBone.getWorldY() + (float) (80 * Math.sin((float) Math.PI / 180 * deg)), deg,
				gouliang, true, deg < 270 && deg > 90 ? false : true);

		count++;
		
		AM.instance().playUISound(8);

		attack2();
	}

	@Override
	public void castSkill(Role target) {
		// 找死去的盟友
		PlayerAgent teammate = duelReferee.getTeammateWhoDead(playerAgent);
		// If no teammate is dead, a low-hp teammate is chosen, and the code that follows treats
		// the result as non-null.
		if (teammate == null) {
			teammate = duelReferee.getTeammateWhoHpLow(playerAgent);
		}
		
		final Role teammateRole = teammate.getRoleRef();
		
		super.castSkill(teammateRole);
		
		// The camera follows Rosa zoomed to 0.7, then after 2 s moves to the teammate.
		gameMgr.getFocus().setFollowActor(this, 0, 50, true, 0, null);
		gameMgr.getFocus().scaleTo(0.7f, true, 0);
		
		new KTimer(2f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				gameMgr.getFocus().moveToActor(teammateRole, 0, 200, 0.6f, null);
			}
		});
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		state.addAnimation(0, "idle", true, 0);

		AM.instance().playSkillSound(11, 1);
		// The flag stays true through the 3.3 s wind-up; the skill weapon then fires, facing right
		// when the teammate stands to Rosa's right.
		isCastSkilling = true;

		new KTimer(3.3f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				isCastSkilling = false;
				skillWeapon.cast(Rosa.this, teammateRole, teammateRole.getX() > getX());
			}
		});
	}
	
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		
		// atk2 plays once with idle queued after it, and the listener resets the pose when atk2
		// completes.
		state.setAnimation(0, "atk2", false);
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
		state.addAnimation(0, "idle", true, 0);
	}

	@Override
	public void lucky() {
		super.lucky();

		// Lucky starts after 0.2 s, loops for 1 s and then returns to idle.
		new KTimer(0.2f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");
				
				state.setAnimation(0, "lucky", true);

				new KTimer(1f, new KCallback() {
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
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		// Idle plays for 1 s before the one-shot win animation, whose completion leads into
		// afterWin.
		new KTimer(1f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "win", false);
			}
		});
	}

	public void afterWin() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		// All three timers start from this call, so taunt begins at 4 s, idle at 6 s and win again
		// at 10 s.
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
		// Maps the base degree back to aim units; for example, a base value of 30 returns 100.
		return super.getDegree() / this.rotationScale;
	}

	@Override
	public void setDegree(float deg, boolean toRight) {
		// Does not call the base version: it only flips the skeleton and stores the degree for
		// act.
		skeleton.setFlipX(!toRight);
		this.degree = deg;
	}

	@Override
	public void act(final float delta) {
		super.act(delta);

		if (attacking) {
			Bone bone = skeleton.findBone("bone");
			bone.setRotation(degree * this.rotationScale);
			// World transforms must be updated before updateBox2DBone so the bodies follow the
			// newly rotated bone.
			skeleton.updateWorldTransform();
			updateBox2DBone();

			Bone zuoshou = skeleton.findBone("zuosshou");
			// Keeps the aiming guide line anchored at the left-hand bone.
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
		}
	}

	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		final Bone bone = skeleton.findBone("bone");

		// Runs 45 ticks at 0.033 s apart, about 1.5 s of shaking.
		new KTimer(0.033f, 45, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				shockCount++;
				// On the last tick the role moves to the requested state, or is hit if that state
				// is BeHit, and normal textures are restored by removing "_gu" from the slot
				// names.
				if (isLastOne) {
					if (toState == RoleState.BeHit) {
						beHit(false,0);
					} else {
						roleState = toState;
					}
					Array<Slot> slots = skeleton.getSlots();
					for (int j = 0; j < slots.size; j++) {
						Slot slot = slots.get(j);
						if (slot != null
								&& slot.getAttachment() instanceof RegionAttachment) {
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot
									.getData().getName().replace("_gu", ""));
							if (ar != null) {
								((RegionAttachment) slot.getAttachment())
										.setRegion(ar);
							}
						}
					}
				} else {

					Array<Slot> slots = skeleton.getSlots();
					for (int j = 0; j < slots.size; j++) {
						Slot slot = slots.get(j);
						if (slot != null
								&& slot.getAttachment() instanceof RegionAttachment) {

							if (slot != null
									&& slot.getAttachment() instanceof RegionAttachment) {
								// 在受伤贴图与正常贴图之间交替闪烁
								if (shockCount % 6 == 0) {
									// Checked with shockCount modulo 6, hurt textures go on at 0
									// and normal ones at 3, so each look holds for three ticks,
									// about 0.1 s.
									TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot
											.getData().getName() + "_gu");
									if (ar != null) {
										((RegionAttachment) slot
												.getAttachment()).setRegion(ar);
									}
								} else if (shockCount % 6 == 3) {
									TextureAtlas.AtlasRegion ar = atlasOk
											.findRegion(slot.getData()
													.getName().replace("_gu",
															""));
									if (ar != null) {
										((RegionAttachment) slot
												.getAttachment()).setRegion(ar);
									}
								}
							}
						}
					}

					// Jitters the bone each tick: rotation within -3 to 3 degrees, x within -5 to
					// 5, y within 20 to 30.
					bone.setRotation((float) (Math.random() * 6 - 3));
					bone.setPosition((float) (Math.random() * 10 - 5),
							(float) (30 - Math.random() * 10));
				}
			}
		});
	}

	@Override
	public TextureRegion getRoleTextureRegion() {
		// The role's portrait region comes from the hurt atlas.
		return atlasHurt.findRegion("rosa");
	}
}
