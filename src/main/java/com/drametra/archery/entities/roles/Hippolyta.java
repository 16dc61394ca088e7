/*
 * Drives one archer character whose Spine skeleton carries Box2D bodies on its slots, with a pool
 * of darts and a separate skill weapon. The constructor builds the role through the superclass,
 * creates the shared RadialBlood effect, calls init, places the HP bar and arrow marker, and adds
 * the skill weapon to the ult group. Each action method swaps the animation on track 0, often
 * resetting to the setup pose first and queueing idle afterward. KTimer callbacks schedule the
 * delayed steps, such as standing up, dying, ending an emote or firing the skill. While attacking,
 * act turns bones toward the angle stored by setDegree and re-syncs the Box2D bodies.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Dart;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperDart;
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
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class Hippolyta extends Role {
	/**
	 * Set to true when the ult animation starts and cleared by the 1.9 s timer in castSkill, just
	 * before the skill weapon fires.
	 */
	private boolean isCastSkilling = false;
	/**
	 * act multiplies the aim angle by this value and getDegree divides by it; at 1.0 both leave
	 * the angle unchanged.
	 */
	private float rotationScale = 1.0F;
	private float degree = 0.0F; // 当前转动的角度 Bone.rotation
	/**
	 * Reset at the start of each electricShock and increased on every timer tick; its value mod 6
	 * picks which texture set the slots show.
	 */
	private int shockCount = 0;
	/**
	 * initSkeletonBody looks up each body outline in this XML by the attachment's path.
	 */
	private Xml2Body xml2body = new Xml2Body("data/roles/hippolyta/box2d_hippolyta.xml");
	private RadialBlood radialBlood;
	private SkillWeapon skillWeapon;
	
	public Hippolyta(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee,
			PlayerAgent playerAgent) {
		// The four int arguments are 1, 2, 4, 8 when facing right and the same values reversed
		// when facing left.
		super(gameMgr, "data/roles/hippolyta/hippolyta", "data/roles/hippolyta/hippolyta_gu"
				, toRight, toRight?1:8, toRight?2:4, toRight?4:2, toRight?8:1
				, weaponGroup, ultGroup, duelReferee, playerAgent);
		
		// Created before init() because initWeapon passes this same instance to every Dart, and
		// the skill weapon below shares it too.
		radialBlood = new RadialBlood(toRight);
		init();
		
		// Centres the bar horizontally on the role origin at height 180, so the arrow marker sits
		// at 205.
		hpBar.setPosition(-hpBar.getWidth()/2, 180);
		arrow.setPosition(0, hpBar.getY()+25);
		
		skillWeapon = new SuperDart(gameMgr, radialBlood);
		ultGroup.addActor(skillWeapon);
		skillWeapon.init();
		
		state.addListener(new AnimationState.AnimationStateAdapter()
		{
			@Override
			public void complete(AnimationState.TrackEntry entry)
			{
				String animationName = entry.getAnimation().getName();
				// When atk2, angry or ult finishes, the skeleton returns to its setup pose, which
				// clears bone rotations left by aiming before the queued idle runs.
				if(animationName.equals("atk2"))
				{
					skeleton.setToSetupPose();
				}else if(animationName.equals("angry"))
				{
					skeleton.setToSetupPose();
				}else if(animationName.equals("ult"))
				{
					skeleton.setToSetupPose();
				}
			}
		});
	}
	
	
	
	/***********************************************************************
	 * 命令
	 ***********************************************************************/
	/**
	 * 跌倒在地上
	 */
	@Override
	public void fellToTheGround() {
		state.setAnimation(0, "hit", false);
		skeleton.setToSetupPose();
		
		// A dead role starts its death 1 s after falling. Otherwise it plays angry after 2 s, but
		// the callback checks again so a role that died in the meantime does not get up.
		if(playerAgent.getBattleAgent().isDead)
		{
			new KTimer(1.0f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					beDie(1.0f);
				}
			});
		}else
		{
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
	}
	
	/**
	 * 被击中
	 */
	@Override
	public void beHit(boolean repel, int hitType) {
		skeleton.setToSetupPose();
		state.setAnimation(0, "hit", false);
		
		String[] hideSlotName = new String [] {
			
		};
		
		for(int i=0; i<hideSlotName.length; i++)
		{
			setVisiable(skeleton.findSlot(hideSlotName[i]).getAttachment(), false);
		}
		
		// A fatal hit goes straight to the death for that hit type. Otherwise, after 2.5 s and
		// only if still alive, every Box2D body on the skeleton becomes static again and can take
		// damage before angry plays.
		if(playerAgent.getBattleAgent().isDead)
			
		{
			resetBehaviour();
			dieWithHitType(hitType);
		}else
		{
			new KTimer(2.5f, new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					//站起来
					for(Slot slot : skeleton.getSlots())
					{
						if(slot.getAttachment() instanceof Box2dAttachment)
						{
							Box2dAttachment attachement = (Box2dAttachment) slot.getAttachment();
							if(attachement.body != null)
							{
								attachement.body.setType(BodyDef.BodyType.StaticBody);
								RoleUserData rud = (RoleUserData)attachement.body.getUserData();
								rud.canDemage = true;
							}
						}
					}
					angry();
				}
			});
		}
	}

	/**
	 * 创建武器对象
	 */
	@Override
	public void initWeapon() {
		super.initWeapon();
		Sprite weaponTr = atlasHurt.createSprite("weapon");
		for(int i=0; i<weapon.length; i++)
		{
			PolygonShape weaponBoxPoly = new PolygonShape();
			// Half extents are the sprite size less 60 px wide and 30 px high, halved and scaled
			// by 0.0125; a 160×50 sprite gives 0.625 × 0.125.
			weaponBoxPoly.setAsBox((weaponTr.getWidth()-60)/2 * 0.0125f, (weaponTr.getHeight()-30)/2 * 0.0125f);
			BodyDef weaponBodyDef = new BodyDef();
			weaponBodyDef.type = BodyDef.BodyType.DynamicBody;
			Body weaponBody = gameMgr.getWorld().createBody(weaponBodyDef);
			weaponBody.setBullet(true); // 动态小物件，很容易穿过其他对像需设置这个
			
			MassData weaponMd = new MassData();
			weaponMd.mass = 10.0f;
			weaponMd.center.x = 0f;
			weaponMd.center.y = 0f;
			weaponBody.setMassData(weaponMd);
			
			Fixture fixture1 = weaponBody.createFixture(
					weaponBoxPoly, 1f); // 固定部件
			// Box2D recomputes mass from a fixture's density when it is created, so the 10-unit
			// mass is applied again here to override that.
			weaponBody.setMassData(weaponMd);
			fixture1.setFriction(1f); // 设置摩擦系数  
			fixture1.setRestitution(0f); // 设置弹力  
			fixture1.setDensity(1f);
			
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit; // 自己分类
			f.maskBits = (short) weaponMaskBit; // 自己（可碰撞的）分类
			fixture1.setFilterData(f);
			
			weaponBoxPoly.dispose();
			
			// Fills the dart pool that attack draws from in turn.
			weapon[i] = new Dart(atlasHurt, weaponBody, this, gameMgr, radialBlood);
			// Each new dart body is parked at (-10, -10) until it is cast.
			weaponBody.setTransform(new Vector2(-10, -10), 0);
		}
	}

	/**
	 * 创建SkeletonData
	 */
	@Override
	public void initSkeleton() {
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/hippolyta/hippolyta", true,.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		skeleton.setFlipX(!toRight); // 默认有向右的权重，所以 toRight 为false时，X轴需要翻转
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Only the atk-to-idle change blends, over 0.1 s; no other transition is given a mix here.
		stateData.setMix("atk", "idle", 0.1f);
		state = new AnimationState(stateData);
	}

	/**
	 * 创建SkeletonBody
	 */
	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();
		
		// Width and height are scaled by 1.25 and offsets by 2.5, so an attachment at x = 10 gives
		// its body an offset of 25.
		final float halfWidthScale = 1.25f;
        final float halfHeightScale = halfWidthScale;
        final float originXScale = 0.0050000004f;
        final float originYScale = 0.0050000004f;
        
        final float dxScale = 2.5f;
        final float dyScale = 2.5f;
        
        Vector2 center = new Vector2();
		for(Slot slot : skeleton.getSlots())
		{
			// Only slots whose current attachment is a Box2dAttachment get a body. The bodies
			// start static, and beHit sets them static again when the role stands up.
			if(slot.getAttachment() instanceof Box2dAttachment)
			{
				Box2dAttachment attachement = (Box2dAttachment) slot.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;
				
				attachement.body = xml2body.createBody(attachement.getPath(), gameMgr.getWorld(), bodyDef
						, attachement.getWidth()*halfWidthScale, attachement.getHeight()*halfHeightScale
						, originXScale, originYScale, toRight
						, bodyCategoryBit, bodyMaskBit
						, attachement.getX()*dxScale, attachement.getY()*dyScale, attachement.getRotation());
				if(attachement.body != null)
				{
					attachement.body.setLinearDamping(0.7f); // 阻尼:线性
					attachement.body.setAngularDamping(.9f); // 阻尼:角阻尼
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Only the slot named exactly "tou" marks hits as critical.
					if(slot.getData().getName().equals("tou"))
						rud.isCriticalHit = true;
					attachement.body.setUserData(rud);
					
					MassData md = new MassData();
					// Each part weighs 1000; the new MassData leaves its centre at the origin.
					md.mass = 1E3f;
					
					attachement.body.setMassData(md);
				}
			}
		}
		
	}
	
	/**
	 * 初始化动作
	 */
	@Override
	public void initState() {
		super.initState();
		idle();
	}
	
	
	/**
	 * 准备攻击
	 */
	@Override
	public void readyAttack() {
		super.readyAttack();
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", false);
		
		// Lets act rotate the aim bones each frame until attack2 clears it.
		this.attacking = true;
	}
	
	/**
	 * 进行一次射击
	 * @param degree 角度
	 * @param power 力度
	 */
	@Override
	public void attack(float degree, float power) {
		super.attack(degree, power);
		Bone arrowBone = skeleton.findBone("wuqi");
		Slot slot = skeleton.findSlot("wuqi");
		// Darts are reused in a ring: with three darts, successive shots use slots 0, 1, 2, 0.
		Dart arrow = (Dart) weapon[count%weapon.length];
		curWeapon = arrow;
		arrow.reuse();
		// The cast below gets false as its last argument only when degree is strictly between 90
		// and 270, e.g. false at 180, true at 90 or 300.
		weaponGroup.addActor(arrow);
		// The dart spawns 80 units out from the weapon bone along the aim direction;
		// degree*degreesToRadians converts degrees to radians. At degree 0 the offset is (80, 0), at 90
		// it is (0, 80).
		arrow.cast(getX() + arrowBone.getWorldX()+(float)(80*Math.cos(degree*MathUtils.degreesToRadians)), 
				getY()+arrowBone.getWorldY()+(float)(80*Math.sin(degree*MathUtils.degreesToRadians))
				, degree, power, true, degree<270&&degree>90?false:true);
		// Increased only after casting, so the next shot takes the next pool slot.
		count++;
		
		AM.instance().playUISound(7);
		
		// attack2 plays atk2 at once and clears attacking, so aiming stops as soon as the dart is
		// fired.
		attack2();
	}
	
	@Override
	public void castSkill(final Role target) {
		super.castSkill(target);
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放ult动画");
		// The camera follows the role, scales to 0.5 and moves to 200 above it over 0.3 s while
		// the ult plays.
		gameMgr.getFocus().setFollowActor(this, 0, 0, true, 0, null);
		gameMgr.getFocus().scaleTo(.5f, true, 0);
		gameMgr.getFocus().moveToActor(this, 0, 200, .3f, null);
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		state.addAnimation(0, "idle", true, 0);
		isCastSkilling = true;
		
		AM.instance().playSkillSound(5, 0);
		
		// After 1.9 s the skill weapon is cast at the target; the third argument is true when the
		// target stands to the right of this role.
		new KTimer(1.9f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				isCastSkilling = false;
				AM.instance().playSkillSound(5, 1);

				skillWeapon.cast(Hippolyta.this, target, target.getX()>getX());
			}
		});
	}
	
	@Override
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0);
		// Clearing this stops the per-frame aiming in act, and the listener resets the pose once
		// atk2 completes.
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
		// lucky starts looping after 0.2 s, and a nested timer returns to idle 1 s later, 1.2 s
		// after the call.
		new KTimer(.2f, new KCallback()
		{
			@Override
			public void onCallback(boolean isLastOne)
			{
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画，后接Idle动画");
				state.setAnimation(0, "lucky", true);
				
				new KTimer(1.0f, new KCallback() {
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
		// taunt loops for 1 s and then idle takes over.
		new KTimer(1.0f, new KCallback() {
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
		// idle plays once, then win loops for as long as this track is left alone.
		state.setAnimation(0, "idle", false);
		state.addAnimation(0, "win", true, 0);
	}
	
	@Override
	public void setDegree(float degree, boolean toRight) {
		// Only flips the skeleton and stores the angle; act applies it to the bones while
		// attacking.
		this.skeleton.setFlipX(!toRight);
		this.degree = degree;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if(attacking)
		{
			// 瞄准时按角度转动骨骼和武器
			Bone bone = skeleton.findBone("bone");
			Bone wuqi = skeleton.findBone("wuqi"); // 武器
			
			// The world transform must be updated before reading zuoshou2, or its position and
			// rotation would still reflect the previous frame.
			bone.setRotation(degree * rotationScale);
			skeleton.updateWorldTransform();
			
			Bone zuoshou = skeleton.findBone("zuoshou2");
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
			
			// wuqi's local rotation is the aim angle minus zuoshou2's world rotation; aiming at 45
			// with zuoshou2 at 30 gives 15. The second update carries this to the bones below.
			wuqi.setRotation(degree - worldRotation(zuoshou));
			skeleton.updateWorldTransform();
			
			// Runs after both transform updates so the Box2D bodies match the final pose.
			updateBox2DBone();
		}
	}
	
	@Override
	public float getDegree() {
		// Undoes the scale applied in act, so callers get the unscaled aim angle.
		return super.getDegree() / rotationScale;
	}
	
	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		
		shockCount = 0;
		final Bone bone = skeleton.findBone("bone");
		// Each tick increases shockCount before the check, so the first tick sees 1. The call
		// marked as last restores the normal look and either plays the hit or sets the target
		// state.
		new KTimer(.033f, 45, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				shockCount++;
				if(isLastOne)
				{
					if(toState == RoleState.BeHit)
						Hippolyta.this.beHit(false, 0);
					else
						Hippolyta.this.roleState = toState;
					
					Array<Slot> slots = skeleton.getSlots();
					for (int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if ((slot != null) && ((slot.getAttachment() instanceof RegionAttachment))) {
							// The normal region name is the slot name with "_gu" removed; names
							// without it are looked up unchanged.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));

							if (ar != null) {
								((RegionAttachment) slot.getAttachment()).setRegion(ar);
							}
						}
					}
				}else
				{
					Array<Slot> slots = skeleton.getSlots();
					TextureAtlas.AtlasRegion ar;
					for (int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if ((slot != null) && ((slot.getAttachment() instanceof RegionAttachment))) {
							if ((slot != null) && ((slot.getAttachment() instanceof RegionAttachment))) {
								// At counts divisible by 6 the slots switch to "_gu" regions from
								// atlasHurt, and at counts of 3 mod 6 back to atlasOk regions, so
								// the look flips every third tick.
								if (shockCount % 6 == 0) { 
									ar = atlasHurt.findRegion(slot.getData().getName()+"_gu");

									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}else if(shockCount % 6 == 3){
									ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));

									if (ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}

							}
						}
					}

					// The jitter gives a rotation in [-7, 7), an x offset in [-5, 5) and a y
					// between 18 and 23.
					bone.setRotation((float) (Math.random() * 14 - 7));
					bone.setPosition((float) (Math.random() * 10 - 5), (float) (23 - Math.random() * 5));
				}
			}
		});	
	}

	@Override
	public TextureRegion getRoleTextureRegion() {
		// Returns the region named "hippolyta" from atlasHurt.
		return atlasHurt.findRegion("hippolyta");
	}
}
