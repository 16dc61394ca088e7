/*
 * A playable role that pairs a Spine skeleton with Box2D bodies and a pool of thrown Money
 * weapons. The constructor runs init(), then places the HP bar and arrow and creates the
 * SuperPlane used by the ultimate. An animation listener returns the skeleton to its setup pose
 * when atk2, angry or win finish, and it chains win into afterWin. Attacks take weapons from the
 * array in round-robin order and launch them from the qian3 bone. While attacking is set, act()
 * turns the bone named "bone" to the stored degree. The ultimate, the hit reaction and the emotes
 * are timed with KTimer delays fixed in seconds, not with animation events.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Money;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperPlane;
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
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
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

public class Alwalead extends Role
{
	/**
	 * Set true when castSkill starts the ult animation and cleared by that method's 1.6 s timer.
	 */
	private boolean isCastSkilling = false;
	private float old_x = 0;
	private float old_y = 0;
	
	/**
	 * getDegree divides by this factor and act multiplies by it, so the two stay inverse. At 1.0
	 * both leave the angle unchanged.
	 */
	private float rotationScale = 1.0f;
	
	/**
	 * The aim angle stored by setDegree and applied to the "bone" bone on each act() while
	 * attacking is set.
	 */
	private float degree = 0;
	
	/**
	 * A shape loader for this role, used in initSkeletonBody to build one body per
	 * Box2dAttachment, keyed by the attachment path.
	 */
	private Xml2Body xml2body = new Xml2Body("data/roles/alwalead/box2d_alwalead.xml");
	
	// 固有技能
	private RadialBlood radialBlood;
	private SkillWeapon skillWeapon;
	
	public Alwalead(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent)
	{
		// The four facing-dependent arguments are mirrored: 1, 2, 4, 8 when facing right and 8, 4,
		// 2, 1 otherwise.
		super(gameMgr, "data/roles/alwalead/alwalead", "data/roles/alwalead/alwalead_gu", toRight, 
			(toRight)?(1):(8), 
			(toRight)?(2):(4), 
			(toRight)?(4):(2), 
			(toRight)?(8):(1), 
			weaponGroup, ultGroup, duelReferee, playerAgent);
		
		// initWeapon hands this object to every Money it builds, so it is assigned before init().
		this.radialBlood = new RadialBlood(toRight);
		
		init();
		
		// 血条重新设置位置
		hpBar.setPosition(-hpBar.getWidth() / 2.0f, 230);		
		arrow.setPosition(0, hpBar.getY() + 25f);
		
		// Built with the current facing and added to ultGroup so it draws in that layer. castSkill
		// later casts it at the enemy roles.
		skillWeapon = new SuperPlane(gameMgr, this.isToRight());
		skillWeapon.init();
		ultGroup.addActor(skillWeapon);
		
		// Resets the pose after the one-shot clips so bone offsets they leave behind do not carry
		// into the queued idle. Completing win starts afterWin, which replays win after 10 s, so
		// the victory sequence cycles until something else changes the animation.
		state.addListener(new AnimationState.AnimationStateAdapter()
		{
			@Override
			public void complete(AnimationState.TrackEntry entry)
			{
				String animationName = entry.getAnimation().getName();
				if (animationName.equals("atk2"))
				{
					Alwalead.this.skeleton.setToSetupPose();
				}
				else if (animationName.equals("angry"))
				{
					Alwalead.this.skeleton.setToSetupPose();
				}
				else if (animationName.equals("win"))
				{
					Alwalead.this.skeleton.setToSetupPose();
					Alwalead.this.afterWin();
				}
			}
		});
	}
	
	@Override
	public void beHit(boolean repel, int hitType)
	{
		// While alive, the role plays hit and queues a looping idle. Once dead, it plays die and
		// hands off to dieWithHitType instead.
		if (!playerAgent.getBattleAgent().isDead)
		{
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			state.addAnimation(0, "idle", true, 0);
			
			// After 2.5 s, unless the role has died meanwhile, every slot body is turned back into
			// a static body and marked damageable again before the angry clip plays.
			new KTimer(2.5f, new KCallback()
			{
				public void onCallback(boolean isLastOne)
				{
					if (playerAgent.getBattleAgent().isDead)
					{
						return;
					}
					// 关闭位移
					
					for (Slot slot : skeleton.getSlots())
					{
						if (slot.getAttachment() instanceof Box2dAttachment)
						{
							Box2dAttachment attachment = (Box2dAttachment)slot.getAttachment();
							if (attachment.body != null)
							{
								attachment.body.setType(BodyType.StaticBody);
								((RoleUserData)attachment.body.getUserData()).canDemage = true;
							}
						}
					}
					angry();
				}
			});			
		}
		else
		{
			resetBehaviour();
			skeleton.setToSetupPose();
			state.setAnimation(0, "die", false);
			
			String[] hideSlotName2 = new String[] 
			{
			};
			
			for (int i = 0; i < hideSlotName2.length; i++)
			{
				setVisiable(skeleton.findSlot(hideSlotName2[i]).getAttachment(), false);
			}
			
			// A hitType of 2 is passed on as 0 and every other value passes through unchanged, so
			// 2 gives 0 and 1 gives 1.
			dieWithHitType((hitType == 2)?(0):(hitType));
		}
	}
	
	@Override
	public void initWeapon()
	{
		super.initWeapon();
		
		// Each slot of the weapon array, as sized by the base class, gets its own bullet-mode
		// dynamic body with a 0.375 × 0.225 box, since setAsBox takes half extents.
		for (int i = 0; i < weapon.length; i++)
		{
			PolygonShape wuqiBoxPoly = new PolygonShape();
			
			wuqiBoxPoly.setAsBox(
				0.1875f, 0.1125000036f, 
				new Vector2(0.0f, 0.0f), 0);
			
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyType.DynamicBody;
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			wuqiBody.setBullet(true);
			
			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1.0f;
			wuqiMd.center.x = 0.0f;
			wuqiMd.center.y = 0.0f;
			// Box2D recomputes mass from density when a fixture is created, so the same MassData
			// is applied again after createFixture to hold the mass at 1.
			wuqiBody.setMassData(wuqiMd);
			
			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1.0f);
			fixture1.setRestitution(0.0f);
			// Changing density on an existing fixture does not recompute the body mass until mass
			// data is reset, so the mass stays at 1.
			fixture1.setDensity(0.1f);
			
			Filter f = new Filter();
			f.categoryBits = (short)weaponCategoryBit;
			f.maskBits = (short)weaponMaskBit;
			fixture1.setFilterData(f);

			// Box2D copies the shape into the fixture, so the PolygonShape can be freed right
			// away.
			wuqiBoxPoly.dispose();
			
			weapon[i] = new Money(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			
			// Parks the idle weapon off stage at (-10, -10) until cast moves it.
			wuqiBody.setTransform(new Vector2(-10.0f, -10.0f), 0.0f);
		}
	}
	
	@Override
	public void initSkeleton()
	{
		super.initSkeleton();
		
		// Skeleton data is loaded at scale 0.40. A left-facing role is mirrored with flipX, and
		// atk blends into idle over 0.1 s.
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true,
			"data/roles/alwalead/alwalead", true, 0.40f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setFlipX(!toRight);
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		stateData.setMix("atk", "idle", 0.1f);
		state = new AnimationState(stateData);
	}
	
	@Override
	public void initSkeletonBody()
	{
		super.initSkeletonBody();

		// Poses the skeleton at frame 0 of idle and updates world transforms so the attachment
		// positions are settled before bodies are built from them.
		state.setAnimation(0, "idle", false);
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		
		// 动画缩放大小
		float halfWidthScale = (float)125 / 100;
		float halfHeightScale = (float)125 / 100;
		
		// 关节点坐标
		float originXScale = (float)0.5 / 100;
		float originYScale = (float)0.5 / 100;
		
		// 坐标缩放
		float dxScale = (float)250 / 100;
		float dyScale = (float)250 / 100;
		
		Vector2 tempVect = new Vector2();

		for (Slot slot : skeleton.getSlots())
		{
			if (slot.getAttachment() instanceof Box2dAttachment)
			{
				Box2dAttachment attachment = (Box2dAttachment)slot.getAttachment();
				
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyType.StaticBody;
				
				attachment.body = xml2body.createBody(attachment.getPath(), 
					gameMgr.getWorld(), bodyDef, 
						attachment.getWidth() * halfWidthScale, 
						attachment.getHeight() * halfHeightScale, 
						originXScale, originYScale, toRight, bodyCategoryBit, bodyMaskBit, 
						attachment.getX() * dxScale, 
						attachment.getY() * dyScale, 
						attachment.getRotation());
				
				// createBody can return null, and such slots simply get no body or user data.
				if (attachment.body != null){
					// 限制物理组件的速度
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
										
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					
					// Only the head slot "tou" is flagged for critical hits.
					if (slot.getData().getName().equals("tou")){
						rud.isCriticalHit = true;
					}
					
					attachment.body.setUserData(rud);
					
					// The "huangguan" fixtures take GM's empty filter in place of the body
					// category and mask bits.
					if (slot.getData().getName().equals("huangguan")){
						for (Fixture fixture : attachment.body.getFixtureList()){
							fixture.setFilterData(GM.instance().getEmptyFilter());
						}
					}
					
					MassData md = new MassData();
					// A mass of 1000 against 1 for each Money means a body barely moves from a
					// weapon impact whenever it is not static.
					md.mass = 1000.0f;
					attachment.body.setMassData(md);
				}
			}
		}
	}
	
	@Override
	public void initState()
	{
		super.initState();
		
		idle();
	}
	
	@Override
	public void readyAttack()
	{	
		super.readyAttack();
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", false);
		
		// attacking enables the per-frame aim rotation in act until attack2 clears it.
		attacking = true;
	}
	
	@Override
	public void attack(float degree, float power)
	{
		super.attack(degree, power);
		
		Bone wuqiBone = skeleton.findBone("qian3");

		// The weapon slot cycles round-robin: with 3 weapons, a count of 4 selects index 1.
		Money shoulei = (Money)weapon[count % weapon.length];
		curWeapon = shoulei;
		shoulei.reuse();
		
		weaponGroup.addActor(shoulei);
		
		// The spawn point is 40 units from qian3 along the aim angle. The last flag is false only
		// for angles strictly between 90 and 270 (leftward throws), so exactly 90 or 270 gives
		// true.
		shoulei.cast(
			this.getX() + wuqiBone.getWorldX() + (float)(Math.cos(degree * MathUtils.degreesToRadians) * 40),
			this.getY() + wuqiBone.getWorldY() + (float)(Math.sin(degree * MathUtils.degreesToRadians) * 40), 
			degree, power, true, (degree < 270 && degree > 90) ? (false) : (true));

		count++;
		
		// 播放音效
		AM.instance().playUISound(7);
		
		// Follows up at once with atk2, which also clears attacking.
		attack2();
	}
	
	@Override
	public void castSkill(Role target)
	{
		super.castSkill(target);
		
		// The camera follows this role 150 units up and snaps to 0.7 zoom while the ult animation
		// plays.
		gameMgr.getFocus().setFollowActor(this, 
			0.0f, 150.0f,
			true, 0.0f, null);
		gameMgr.getFocus().scaleTo(0.7f, true, 0.00f);
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		
		isCastSkilling = true;
		
		// 播放音效
		AM.instance().playSkillSound(14, 0);
		
		new KTimer(1.6f, new KCallback()
		{
			public void onCallback(boolean isLastOne)
			{
				isCastSkilling = false;
				
				// Indexed relative to the enemy camp, so roles[0] is playerAgents[3] for camp 0
				// and playerAgents[0] otherwise. Empty or dead slots stay null.
				final Role roles[] = new Role[3];
				
				final FocusUtils.CameraInfo cameraInfo;
				if (playerAgent.camp == 0) 
				{
					cameraInfo = gameMgr.calcCamp2Info(400, 240, 500);
					for (int i = 3; i < 6; i++)
					{
						if (gameMgr.getDuelRefereeSix().playerAgents[i] != null &&
							!gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead)
						{
							roles[i - 3] = gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef();
						}
					}
				}
				else
				{
					cameraInfo = gameMgr.calcCamp1Info(400, 240, 500);
					for (int i = 0; i < 3; i++)
					{
						if (gameMgr.getDuelRefereeSix().playerAgents[i] != null &&
							!gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead)
						{
							roles[i] = gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef();
						}
					}
				}
				
				// SuperPlane is cast only once the 1 s camera move to the enemy camp's framing has
				// finished, while the zoom runs in parallel.
				gameMgr.getFocus().moveToActor(null, 
					cameraInfo.x, cameraInfo.y, 1.0f, new KCallback()
					{
						@Override
						public void onCallback(boolean isLastOne)
						{
							((SuperPlane)skillWeapon).cast(Alwalead.this, roles, true);
						}
					});
	            gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 1.0f);
			}
		});
		
		// Restores idle 2.6 s after the ult began, independent of when the camera move or the
		// SuperPlane finish.
		new KTimer(2.6f, new KCallback()
		{
			public void onCallback(boolean isLastOne)
			{
				idle();
			}
		});
	}

	@Override
	public void attack2()
	{
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		
		state.setAnimation(0, "atk2", false);
		// Queuing idle with delay 0 starts it as soon as atk2 ends.
		state.addAnimation(0, "idle", true, 0);
		
		attacking = false;
	}

	@Override
	public void idle()
	{
		super.idle();
		
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");

		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}

	@Override
	public void angry()
	{
		super.angry();

		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");

		skeleton.setToSetupPose();
		state.setAnimation(0, "angry", false);
		state.addAnimation(0, "idle",true,0);
	}
	
	@Override
	public void lucky()
	{
		super.lucky();

		// After a 0.2 s pause, lucky loops for 1 s before idle takes over.
		new KTimer(0.2f, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");

				state.setAnimation(0, "lucky", true);
				
				new KTimer(1.0f, new KCallback()
				{
					@Override
					public void onCallback(boolean isLastOne)
					{
						GM.instance().logD(SV.SHOW_ROLE_DEBUG, "后接Idle动画");
						
						skeleton.setToSetupPose();
						state.setAnimation(0, "idle", true);
					}
				});
			}
		});
	}
	
	@Override
	public void taunt()
	{
		super.taunt();

		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");
		
		skeleton.setToSetupPose();
        state.setAnimation(0, "taunt", true);
		
        // The looping taunt is cut off by this timer after 1 s.
        new KTimer(1.0f, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				skeleton.setToSetupPose();
		        state.setAnimation(0, "idle", true);
			}
        });
	}
	
	@Override
	public void win()
	{
		super.win();

		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
		
		skeleton.setToSetupPose();
        state.setAnimation(0, "win", false);
	}
	
	/**
	 * Timeline from the call: idle until 4 s, taunt until 6 s, idle until 10 s, then win again,
	 * whose completion re-enters here.
	 */
	public void afterWin()
	{
		skeleton.setToSetupPose();
        state.setAnimation(0, "idle", true);
        new KTimer(4.0f, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				skeleton.setToSetupPose();
				state.setAnimation(0, "taunt", true);
			}
        });
        new KTimer(6.0f, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				skeleton.setToSetupPose();
				state.setAnimation(0, "idle", true);
			}
        });
        new KTimer(10.0f, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				skeleton.setToSetupPose();
				state.setAnimation(0, "win", false);
			}
        });
	}

	@Override
	public float getDegree()
	{
		// Undoes the scaling act applies, so callers see the same angle that setDegree stored.
		return super.getDegree() / rotationScale;
	}
	
	@Override
	public void setDegree(float degree, boolean toRight)
	{
		// Only the facing and the stored angle change here. The bone itself is turned in act, and
		// only while attacking.
		skeleton.setFlipX(!toRight);
		this.degree = degree;
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		if (attacking)
		{
			// The aim bone is rotated and world transforms refreshed before updateBox2DBone, so
			// the bodies follow the new pose. The guide line is then placed at the throwing bone.
			Bone bone = skeleton.findBone("bone");
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();
			
			this.updateBox2DBone();
			
			Bone zuoshou = skeleton.findBone("qian3");
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
		}
	}
	
	/**
	 * Counts shock ticks across calls and is never reset, so the flash phase continues from the
	 * previous shock.
	 */
	private int shockCount = 0;
	
	@Override
	public void electricShock(final RoleState toState)
	{
		super.electricShock(toState);
		// 45 ticks 0.033 s apart, about 1.5 s in total. When shockCount is divisible by 6, region
		// slots switch to the "_gu" regions from atlasHurt, and when it leaves remainder 3 they
		// switch back to atlasOk, giving a flicker.
		new KTimer(0.033f, 45, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				shockCount++;
				if (isLastOne)
				{
					// On the final tick the target state is applied, either through beHit or by
					// assigning roleState, and all textures are restored.
					if (toState == RoleState.BeHit)
					{
						beHit(false, 0);
					}
					else
					{
						roleState = toState;
					}
					
					Array<Slot> slots = skeleton.getSlots();
					for (int i1 = 0; i1 < slots.size; i1++)
					{
						Slot slot = slots.get(i1);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment)
						{
							RegionAttachment ra = (RegionAttachment)slot.getAttachment();

							// The "_gu" suffix is stripped from the slot name so the lookup uses
							// the normal region name. Slots with no match keep their current
							// region.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
							if (ar != null)
							{
								ra.setRegion(ar);
							}
						}
					}
				}
				else
				{
					Array<Slot> slots = skeleton.getSlots();
					for (int i1 = 0; i1 < slots.size; i1++)
					{
						Slot slot = slots.get(i1);
						if (slot != null && slot.getAttachment() instanceof RegionAttachment)
						{
							
							if (slot != null && slot.getAttachment() instanceof RegionAttachment)
							{
								if (shockCount % 6 == 0)
								{
									RegionAttachment ra = (RegionAttachment)slot.getAttachment();
									TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
									if (ar != null)
									{
										ra.setRegion(ar);
									}
								}
								else if (shockCount % 6 == 3)
								{
									RegionAttachment ra = (RegionAttachment)slot.getAttachment();
									
									TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if (ar != null)
									{
										ra.setRegion(ar);
									}
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public TextureRegion getRoleTextureRegion()
	{
		// The role's portrait region comes from the hurt atlas under the name "alwalead".
		return atlasHurt.findRegion("alwalead");
	}

}
