/*
 * Builds a playable fighter whose Spine skeleton drives Box2D bodies and who throws pooled
 * Boomerang weapons. The constructor creates three SuperSpeed skill weapons and a RadialBlood
 * effect, calls init(), places the health bar and aim arrow, and listens for animation
 * completions. An attack plays "atk", rotates the skeleton's "bone" from the stored aim each frame
 * while attacking, then throws the next boomerang and plays "atk2" followed by "idle". Most
 * reactions are sequenced with KTimer callbacks, and they all drive animation track 0 and the
 * skeleton pose, so a later timer overwrites whatever an earlier one started.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Boomerang;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperSpeed;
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

public class Maui extends Role
{
	/**
	 * castSkill fires one of these per opposing slot, mapping slots 3 to 5 or 0 to 2 onto indexes
	 * 0 to 2, so the length must stay 3.
	 */
	private SkillWeapon[] skillWeapon = new SkillWeapon[3];
	/**
	 * Set when the ultimate starts and cleared by the 2.05 s timer in castSkill.
	 */
	private boolean isCastSkilling = false;

    private float old_x = 0;
    private float old_y = 0;

    /**
     * Aim degrees are multiplied by this before rotating "bone" in act, and getDegree divides by
     * it: an aim of 90 turns the bone by 27.
     */
    private float rotationScale = 0.3f;
    /**
     * Last aim set through setDegree; act reads it only while attacking is true.
     */
    private float degree = 0;
    
    /**
     * Counts electric-shock ticks; its value modulo 6 decides when slot textures swap. No shown
     * code resets it, so a second shock continues the cycle from where the last one stopped.
     */
    private int shockCount = 0;

    /**
     * Body shapes for skeleton attachments are read from this XML, looked up by each attachment's
     * path in initSkeletonBody.
     */
    private Xml2Body xml2body = new Xml2Body("data/roles/maui/box2d_maui.xml");

	/**
	 * One instance, handed to every Boomerang built in initWeapon.
	 */
	private RadialBlood radialBlood;

    public Maui(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent)
    {
        // The four numeric arguments mirror by side: facing right passes 1, 2, 4, 8 and facing
        // left passes 8, 4, 2, 1.
        super(gameMgr, "data/roles/maui/tuzhu", "data/roles/maui/maui_gu", toRight,
        		toRight?1:8, toRight?2:4,
        				toRight?4:2, toRight?8:1,
        			weaponGroup, ultGroup, duelReferee, playerAgent);

		for(int i=0; i<skillWeapon.length; i++) {
			// Each skill weapon joins ultGroup before its own init() runs.
			this.skillWeapon[i] = new SuperSpeed(gameMgr);
			ultGroup.addActor(this.skillWeapon[i]);
			this.skillWeapon[i].init();
		}

		// Created before init() so that it already exists when initWeapon passes it to the
		// weapons.
		this.radialBlood = new RadialBlood(toRight);

        init();

		// Centres the bar horizontally on the role's origin at height 190, with the arrow 25 units
		// above the bar.
		this.hpBar.setPosition(-this.hpBar.getWidth()/2, 190);
		this.arrow.setPosition(0, this.hpBar.getY() + 25);

        // The "atk2", "angry" and "win" animations do not loop, so their completion returns the
        // skeleton to its setup pose; "win" also starts afterWin, which plays "win" again after 10
        // s, so the victory sequence repeats.
        state.addListener(new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void complete(AnimationState.TrackEntry entry)
            {
                String animationName = entry.getAnimation().getName();
                if(animationName.equals("atk2"))
                {
                    skeleton.setToSetupPose();
                }
				else if(animationName.equals("angry"))
				{
					skeleton.setToSetupPose();
				}
				else if(animationName.equals("win"))
				{
					skeleton.setToSetupPose();
					afterWin();
				}
            }
        });
    }

    @Override
    public void beHit(boolean repel, int hitType) {
		// While still alive the role plays "hit", then recovers after 2.5 s; a dead role clears
		// its behaviour, plays "hit" and hands the hit type to dieWithHitType.
		if(!playerAgent.getBattleAgent().isDead) {
			//播放hit骨骼动画
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);

			new KTimer(2.5f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// The role may die during the 2.5 s wait, and then it must not recover or turn
					// angry.
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					for (Slot slot : skeleton.getSlots()) {
						if (slot.getAttachment() instanceof Box2dAttachment) {
							Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
							if (attachment.body != null) {
								// Each attachment body is made static again and marked as able to
								// take damage before the angry animation starts.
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
			//播放hit骨骼动画
			resetBehaviour();
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);

			String[] hideSlotNames = new String[]{};
			for(int i = 0; i < hideSlotNames.length; i++) {
				setVisiable(skeleton.findSlot(hideSlotNames[i]).getAttachment(), false);
			}
			dieWithHitType(hitType);
		}
    }

    @Override
    public void initWeapon() {
        super.initWeapon();
        for (int i = 0; i < weapon.length; i++)
        {
            // One sprite, body and Boomerang is built for each pooled weapon slot.
            Sprite wuqiTr = atlasHurt.createSprite("wuqi");
            Image wuqiImg = new Image(wuqiTr);
            PolygonShape wuqiBoxPoly = new PolygonShape();
			// The box is 30 px narrower and 20 px shorter than the sprite, with pixels scaled by
			// 0.0125: a 110×60 sprite gives half extents of 0.5 by 0.25.
			wuqiBoxPoly.setAsBox((wuqiTr.getWidth()-30f) / 2f * 0.0125f, (wuqiTr.getHeight()-20f) / 2f * 0.0125f, new Vector2(0, 0), 0);

            BodyDef wuqiBodyDef = new BodyDef();
            wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
            Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			// Bullet mode turns on Box2D's continuous collision for this body so a fast throw does
			// not pass through thin bodies.
			wuqiBody.setBullet(true);

            MassData wuqiMd = new MassData();
			wuqiMd.mass = 1f;
            wuqiMd.center.x = 0;
            wuqiMd.center.y = 0;
            wuqiBody.setMassData(wuqiMd);
            Fixture fixture = wuqiBody.createFixture(wuqiBoxPoly, 1f);
            // createFixture with a non-zero density recomputes the body's mass, so the mass of 1
            // is applied again afterwards. The later setDensity does not recompute it.
            wuqiBody.setMassData(wuqiMd);
            fixture.setFriction(1f);
            fixture.setRestitution(0);
            fixture.setDensity(0.1f);
            Filter f = new Filter();
            f.categoryBits = (short) weaponCategoryBit;
            f.maskBits = (short) weaponMaskBit;
            fixture.setFilterData(f);
            // Box2D copies the shape into the fixture, so the native shape can be freed here.
            wuqiBoxPoly.dispose();

            weapon[i] = new Boomerang(wuqiImg, wuqiBody, this, gameMgr, radialBlood);
			// The body is parked at (-10, -10) until attack casts it.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
        }
    }

    @Override
    public void initSkeleton() {
        super.initSkeleton();

        // Skeleton data is loaded at 0.4 scale, and the skeleton is mirrored when the role faces
        // left.
        SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/maui/tuzhu", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setFlipX(!toRight);

        AnimationStateData stateData = new AnimationStateData(skeletonData);
        // Blends 0.1 s from "atk" into "idle" rather than snapping.
        stateData.setMix("atk", "idle", 0.1f);
        state = new AnimationState(stateData);
    }

    @Override
    public void initSkeletonBody() {
        super.initSkeletonBody();
        //播放idle骨骼动画
        state.setAnimation(0, "idle", false);
        // Applying the first frame of "idle" and updating world transforms gives every attachment
        // a real position before bodies are built from it.
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        float halfWidthScale = 1.25f;
        float halfHeightScale = 1.25f;
        float originXScale = 0.0050000004f;
        float originYScale = 0.0050000004f;
        float dxScale = 2.5f;
        float dyScale = 2.5f;
        Vector2 newPos = new Vector2();

        for (Slot slot : skeleton.getSlots()) {
            if (slot.getAttachment() instanceof Box2dAttachment) {
                Box2dAttachment attachment = (Box2dAttachment) slot.getAttachment();
                BodyDef bodyDef = new BodyDef();
                bodyDef.type = BodyDef.BodyType.StaticBody;

				attachment.body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), bodyDef,
						attachment.getWidth() * halfWidthScale, attachment.getHeight() * halfHeightScale,
						originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit,
						attachment.getX() * dxScale, attachment.getY() * dyScale,
						attachment.getRotation());
                // Slots without a shape in the XML get no body and are skipped.
                if (attachment.body != null) {
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
                    RoleUserData rud = new RoleUserData();
                    rud.name = slot.getData().getName();
                    rud.roleRef = this;
                    // The head slot "tou" is flagged as a critical-hit target.
                    if (slot.getData().getName().equals("tou")) {
                        rud.isCriticalHit = true;
                    }
                    attachment.body.setUserData(rud);
                    // The held weapon's body uses GM's empty filter in place of the body category
                    // and mask bits passed to createBody.
                    if (slot.getData().getName().equals("wuqi")) {
                        for (Fixture fixture : attachment.body.getFixtureList()) {
                            fixture.setFilterData(GM.instance().getEmptyFilter());
                        }
                    }
                    MassData md = new MassData();
                    // Each body part weighs 1000, against 1 for a thrown boomerang.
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
        state.setAnimation(0, "atk", false);
        // Makes act start aiming "bone" and the guide line every frame.
        this.attacking = true;
    }

    @Override
    public void attack(float degree, float power) {
		super.attack(degree, power);

        Bone wuqiBone = skeleton.findBone("wuqi");
        skeleton.findSlot("wuqi");
        // Weapons are reused round robin: with three weapons, the fourth throw (count 3) takes
        // index 0 again.
        Boomerang wuqi = (Boomerang) weapon[count % weapon.length];
        curWeapon = wuqi;
        wuqi.reuse();
        this.weaponGroup.addActor(curWeapon);

		// The throw starts 80 units from the weapon bone along the aim; degreesToRadians converts
		// degrees to radians, so at 90 degrees the offset is (0, 80).
		wuqi.cast(this.getX() + wuqiBone.getWorldX() + (float) (80 * Math.cos(degree * MathUtils.degreesToRadians)),
				this.getY() + wuqiBone.getWorldY() + (float) (80 * Math.sin(degree * MathUtils.degreesToRadians)),
				degree, power, true, !(degree < 270 && degree > 90));
        // Advanced only after the cast, so the next throw takes the next pooled weapon.
        count++;
		AM.instance().playUISound(7);

		// attack2 clears attacking, which ends per-frame aiming in act.
		attack2();
    }

	@Override
	public void castSkill(final Role target) {
		super.castSkill(target);

		// The camera follows this role and zooms to 0.7 while "ult" plays.
		this.gameMgr.getFocus().setFollowActor(this, 0.0f, 150, true, 0, null);
		this.gameMgr.getFocus().scaleTo(0.7f, true, 0);
		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		isCastSkilling = true;

		AM.instance().playSkillSound(9, 1);

		new KTimer(1f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				FocusUtils.CameraInfo cameraInfo;
				// After 1 s, a camp 1 caster targets slots 3 to 5 and any other caster targets
				// slots 0 to 2. Each slot that is filled, is not this role and is alive gets its
				// matching skill weapon, and the camera moves to fit the targeted camp.
				if(playerAgent.camp == 1){
					cameraInfo = gameMgr.calcCamp2Info(400, 240, 300);

					// Slot 4 maps to skillWeapon[1]. These casts pass true, and the ones for slots
					// 0 to 2 pass false.
					for(int i=3; i<6; i++) {
						if(!(gameMgr.getDuelRefereeSix().playerAgents[i] == null || gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !(gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !(gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {

							skillWeapon[i-3].cast(Maui.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), true);
						}
					}
				}
				else{
					cameraInfo = gameMgr.calcCamp1Info(400, 240, 300);

					for(int i=0; i<3; i++) {
						if(!(gameMgr.getDuelRefereeSix().playerAgents[i] == null || gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !(gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !(gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !(gameMgr.getDuelRefereeSix().playerAgents[i] == playerAgent)
								&& !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {

							skillWeapon[i].cast(Maui.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), false);
						}
					}
				}
				gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 0.6f, null);
				gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 0.6f);
			}
		});

		new KTimer(2.05f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				isCastSkilling = false;
				// At 2.05 s the referee lets the team act, before this role's own attack finishes
				// at 5.5 s.
				gameMgr.getDuelRefereeSix().letTeamActionNow(playerAgent);
			}
		});

		new KTimer(5.5f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				// Reports the attack complete, hides the ultimate overlay and returns to idle.
				playerAgent.attackComplete();
				gameMgr.getMap().hideUlt();
				idle();
			}
		});
	}

	@Override
    public void attack2() {
        GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");

		state.setAnimation(0, "atk2", false);
		// Queued with no delay, so "idle" loops once "atk2" ends, and the completion listener also
		// resets the pose.
		state.addAnimation(0, "idle", true, 0);

		this.attacking = false;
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

		// "lucky" starts after 0.2 s and is replaced by looping "idle" 1 s later.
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
		// The looping "taunt" is replaced by "idle" after 1 s.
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
		// Idles for 1 s before the one-shot "win", whose completion calls afterWin.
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
	 * The delays count from this call: taunt at 4 s, idle at 6 s and "win" at 10 s, whose
	 * completion calls afterWin again.
	 */
	public void afterWin() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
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
		// Reverses the 0.3 bone scaling: a base value of 27 reports 90.
		return super.getDegree() / rotationScale;
	}

	@Override
	public void setDegree(float degree, boolean toRight) {
		this.skeleton.setFlipX(!toRight);
		this.degree = degree;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(this.attacking) {
			Bone bone = this.skeleton.findBone("bone");
			bone.setRotation(degree*rotationScale);

			// World transforms must be refreshed before updateBox2DBone so the bodies follow the
			// newly rotated bone.
			skeleton.updateWorldTransform();
			updateBox2DBone();

			Bone zuoshou = this.skeleton.findBone("zuoshou");
			// The aim guide line starts at the left-hand bone "zuoshou".
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
		}
	}

	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		final Bone bone = this.skeleton.findBone("bone");
		// Each callback advances shockCount, flickers textures and jitters "bone". The final
		// callback, where isLastOne is true, restores the textures and either replays a hit or
		// sets the target state.
		new KTimer(0.033f, 45, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				shockCount ++;
				if(isLastOne){
					if(toState == RoleState.BeHit){
						beHit(false, 0);
					}
					else{
						roleState = toState;
					}
					//恢复正常贴图
					Array<Slot> slots = skeleton.getSlots();
					for(int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
							// Normal textures come from atlasOk under the slot name with "_gu"
							// removed; slots with no matching region keep their current one.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
							if(ar != null) {
								((RegionAttachment)slot.getAttachment()).setRegion(ar);
							}
						}
					}
				}
				else{
					Array<Slot> slots = skeleton.getSlots();
					for(int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
							if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
								// The "_gu" hurt texture is shown when the count is a multiple of
								// 6 and the normal one when it is 3 past a multiple of 6, so
								// textures switch every third tick.
								if(shockCount % 6 == 0){
									TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
									if(ar != null) {
										((RegionAttachment)slot.getAttachment()).setRegion(ar);
									}
								}
								else if(shockCount % 6 == 3){
									TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if(ar != null) {
										((RegionAttachment)slot.getAttachment()).setRegion(ar);
									}
								}
							}
						}
					}
					// Random jitter: rotation from -3 up to 3, x from -5 up to 5 and y from just
					// above 20 up to 30.
					bone.setRotation((float) (Math.random()*6 - 3));
					bone.setPosition((float) (Math.random() * 10 - 5), (float) (30 - Math.random() * 10));
				}
			}
		});
	}
	
	@Override
	public TextureRegion getRoleTextureRegion() {
		// The role's portrait is the "maui" region of the hurt atlas.
		return atlasHurt.findRegion("maui");
	}

	@Override
	public boolean canTapWeapon() {
		return true;
	}
}
