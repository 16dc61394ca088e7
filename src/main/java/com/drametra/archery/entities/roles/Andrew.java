/*
 * Drives one playable archer role: a Spine skeleton whose Box2d attachments get static physics
 * bodies, a pool of thrown Phone weapons, and an ultimate that casts a SuperArmor at each living
 * opponent. The constructor runs init() and then builds the three skill weapons. After that, the
 * Role base calls the lifecycle hooks overridden here. Most animation sequences are timed with
 * KTimer callbacks rather than queued animations. Those callbacks share the skeleton, the
 * AnimationState and the attacking flag, so a later setAnimation on track 0 replaces whatever an
 * earlier timer started.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.Phone;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperArmor;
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

public class Andrew extends Role {
	/**
	 * Three slots, one for each seat on the opposing side. Seats 0–2 map straight across, and
	 * seats 3–5 map to index i-3.
	 */
	private SkillWeapon[] skillWeapon = new SkillWeapon[3];
	private boolean isCastSkilling = false;
	private float old_x = 0, old_y = 0;
	/**
	 * Maps aim degrees to bone rotation. In act, an aim of 100 degrees turns "bone" by 30, and
	 * getDegree divides by the same factor to scale back up.
	 */
	private float rotationScale = 0.3f;
	private float degree = 0;
	/**
	 * Only ever incremented, so it keeps counting across shocks. electricShock uses it modulo 6 to
	 * time the texture flicker.
	 */
	private int shockCount = 0;
	/**
	 * Loaded once per instance and read by initSkeletonBody to build one body per Box2d
	 * attachment.
	 */
	private Xml2Body xml2body = new Xml2Body("data/roles/andrew/box2d_andrew.xml");
	private RadialBlood radialBlood;
	
	public Andrew(GameMgr gameMgr, boolean toRight, Group weaponGroup, Group ultGroup, DuelRefereeSix duelReferee, PlayerAgent playerAgent){ 
		// The four bit arguments are mirrored by side. Facing right passes 1, 2, 4, 8, and facing
		// left passes 8, 4, 2, 1.
		super(gameMgr, "data/roles/andrew/andrew", "data/roles/andrew/andrew_gu", toRight, 
				toRight ? 1 : 8, 
				toRight ? 2 : 4, 
				toRight ? 4 : 2, 
				toRight ? 8 : 1, 
				weaponGroup, ultGroup, duelReferee, playerAgent);
		// Must exist before initWeapon runs, because every Phone created there receives this
		// instance.
		radialBlood = new RadialBlood(toRight);
		init();
		// Centres the HP bar horizontally 150 units above the role's origin, and the arrow sits 25
		// units above the bar.
		hpBar.setPosition(-hpBar.getWidth()/2, 150);
		arrow.setPosition(0, hpBar.getY() + 25);
		
		for (int i = 0; i < 3; i++) {
			// Each armor shares this role's body category and mask bits and lives in the ultimate
			// layer.
			skillWeapon[i] = new SuperArmor(gameMgr, bodyCategoryBit, bodyMaskBit);
			ultGroup.addActor(skillWeapon[i]);
			skillWeapon[i].init();
		}
		
		// Every non-looping animation listed here resets the pose when it finishes. When "win"
		// completes it calls afterWin, and afterWin replays "win" at 10 s, so the victory cycle
		// repeats indefinitely.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				String animationName = entry.getAnimation().getName();
				if(animationName.equals("angry")){
					skeleton.setToSetupPose();
				}else if(animationName.equals("atk2")){
					skeleton.setToSetupPose();
				}else if(animationName.equals("ult")){
					skeleton.setToSetupPose();
				}else if(animationName.equals("win")){
					skeleton.setToSetupPose();
					afterWin();
				}
			}
		});
	}
	
	/**
	 * 被击中顺序
	 */
	@Override
	public void beHit(boolean repel, int hitType){
		// Alive branch: plays "hit", then after 2.5 s makes the body parts damageable again and
		// goes angry. Dead branch: resets behaviour and hands the hit type to dieWithHitType.
		if(!playerAgent.getBattleAgent().isDead){
			//没死
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			
			new KTimer(2.5f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// The role may have died during the 2.5 s wait, and in that case the body
					// parts stay as they are and no angry animation plays.
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					//可以受击 
					for(Slot slot: skeleton.getSlots()) {
						if(slot.getAttachment() !=null && slot.getAttachment() instanceof Box2dAttachment) {
							Box2dAttachment attach = (Box2dAttachment)slot.getAttachment();
							if(attach.body != null){
								// Puts every attachment body back to static and re-arms damage for
								// it, so later hits register again.
								attach.body.setType(BodyDef.BodyType.StaticBody);
								RoleUserData data = (RoleUserData) attach.body.getUserData();
								data.canDemage = true;
							}
						}
					}
                    angry(); 
				}
					
			});
		}else{
			//死了
			resetBehaviour();
			
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			String hideSlotName2[] = {
			};
			
			for(int i = 0; i < hideSlotName2.length; i++) {
				setVisiable(skeleton.findSlot(hideSlotName2[i]).getAttachment(), false);
			}
			
			dieWithHitType(hitType);
		}
	}
	
	
	/**
	 * 武器初始化
	 */
	@Override
	public void initWeapon(){
		super.initWeapon();
		
		// One sprite is created only to size the collision boxes. At 0.0125 world units per pixel,
		// an 80-pixel-wide phone gets a half-width of 0.5.
		Sprite wuqiTr = atlasHurt.createSprite("phone_front");
		for(int i = 0; i < weapon.length; i++){
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(wuqiTr.getWidth()/2 * 0.0125f, wuqiTr.getHeight()/2 * 0.0125f, new Vector2(0, 0), 0);
			
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
			
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			// Thrown phones move fast, so bullet mode enables continuous collision and keeps them
			// from tunnelling through thin bodies.
			wuqiBody.setBullet(true);
			
			MassData wuqiMd = new MassData();
			wuqiMd.mass = 1;
			wuqiMd.center.x = 0;				
			wuqiMd.center.y = 0;
			wuqiBody.setMassData(wuqiMd);
			
			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);  			
			// createFixture with a non-zero density recomputes the mass, so the fixed mass of 1 is
			// applied again here. The later setDensity does not change mass until a reset.
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1);
			fixture1.setRestitution(0f);								
			fixture1.setDensity(0.1f);
			
			Filter f = new Filter();	
			f.categoryBits = (short)weaponCategoryBit;
			f.maskBits = (short)weaponMaskBit;
			fixture1.setFilterData(f);
			// Box2D copies the shape into the fixture, so the native shape can be freed right
			// away.
			wuqiBoxPoly.dispose();
			
			weapon[i] = new Phone(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			// Parks the idle phone away from play until attack casts it.
			wuqiBody.setTransform(new Vector2(-10, -10), 0);
		}
	}
	
	/**
	 * 人物骨架处理
	 */
	@Override
	public void initSkeleton () {
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk,true, "data/roles/andrew/andrew", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		// Left-facing roles mirror the skeleton instead of using separate art.
		skeleton.setFlipX(!toRight);
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Blends 0.1 s from the throw pose back to idle whenever "idle" follows "atk".
		stateData.setMix("atk", "idle", 0.1f);
		state = new AnimationState(stateData);
	}

	@Override
	public void initSkeletonBody() {
		super.initSkeletonBody();
		
		// Poses the skeleton at the first idle frame so attachment positions are valid before
		// bodies are built from them.
		state.setAnimation(0, "idle", false);
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
		
		// Attachment sizes are scaled by 1.25 and offsets by 2.5 to convert skeleton space into
		// the body space Xml2Body expects.
		float widthScale = 1.25f;
		float heightScale = widthScale;
		float originXScale = 0.0050000004f;
		float originYScale = 0.0050000004f;
		float xScale = 2.5f;
		float yScale = 2.5f;
		Vector2 posOffset = new Vector2();
		for(Slot slot: skeleton.getSlots()) {
			if(slot.getAttachment() !=null && slot.getAttachment() instanceof Box2dAttachment) {
				Box2dAttachment attach = (Box2dAttachment)slot.getAttachment();
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;
				attach.body = xml2body.createBody(attach.getPath(), gameMgr.getWorld(), bodyDef, 
						attach.getWidth() * widthScale, attach.getHeight() * heightScale, 
						originXScale, originYScale, toRight, 
						bodyCategoryBit, bodyMaskBit, 
						attach.getX() * xScale, attach.getY() * yScale, 
						attach.getRotation());
				if(attach.body != null){
					attach.body.setLinearDamping(0.7f);
					attach.body.setAngularDamping(0.9f);
					
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Hits on the slot named "tou" are flagged as critical.
					if(slot.getData().getName().equals("tou")){
						rud.isCriticalHit = true;
					}
					attach.body.setUserData(rud);
					
					MassData md = new MassData();
					// A mass of 1000 keeps these parts barely moved by 1-mass phones, should they
					// ever become dynamic.
					md.mass = 1000;
					attach.body.setMassData(md);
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
	public void readyAttack(){
		super.readyAttack();
		// While this is set, act steers the aiming bone every frame. attack2 clears it again.
		attacking = true;
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", false);
	}
	
	@Override
	public void attack(float degree, float power){
		super.attack(degree, power);
		Bone wuqiBone = skeleton.findBone("youshou2");
		Slot bone = skeleton.findSlot("shouji");
		// Round-robin over the weapon pool: with three phones, a count of 4 selects index 1.
		Phone wuqi = (Phone)weapon[count % weapon.length];
		curWeapon = wuqi;
		wuqi.reuse();
		weaponGroup.addActor(wuqi);
		// The throw starts 20 units from the bone along the aim. degreesToRadians is pi/180, converting
		// degrees to radians; at 90 degrees the offset is (0, 20). The last argument is true
		// unless the angle lies strictly between 90 and 270, which is the left half.
		wuqi.cast(getX() + wuqiBone.getWorldX() + (float)(20*Math.cos(MathUtils.degreesToRadians * degree)), getY() + wuqiBone.getWorldY() + (float)(20*Math.sin(MathUtils.degreesToRadians * degree)), degree, power, true, !(degree < 270 &&  degree > 90));
		// Advancing here makes the next throw take the next phone, so a phone still in flight is
		// not reused at once.
		count++;
		
		AM.instance().playUISound(7);
		
		// Swaps to the follow-through animation and ends aiming. The phone is already launched at
		// this point.
		attack2();
	}
	
	/**
	 * 大招
	 */
	@Override
	public void castSkill(final Role target) {
		super.castSkill(target);
		
		// Zooms to 0.8 on this role while the 4-second ult animation plays.
		gameMgr.getFocus().setFollowActor(this, 0f, 150f, true, 0.0f, null);
		gameMgr.getFocus().scaleTo(0.8f, true, 0f);
		
		skeleton.setToSetupPose();
		
		state.setAnimation(0, "ult", false);
		state.addAnimation(0, "idle", true, 0);
		
		isCastSkilling = true;
		
		AM.instance().playSkillSound(10, 1);
		
		// At 4 s, each living opponent gets one SuperArmor. Camp 1 targets seats 3–5 and passes
		// true, and the other camp targets seats 0–2 and passes false. The camera then glides over
		// 0.5 s to frame the opposing camp.
		new KTimer(4f, new KCallback() {
			
			@Override
			public void onCallback(boolean isLastOne) {
				FocusUtils.CameraInfo cameraInfo = null;
				isCastSkilling = false;
				
				if(playerAgent.camp == 1){
					cameraInfo = gameMgr.calcCamp2Info();
					
					// 对方阵营占用 3~5 号位置
					for(int i = 3; i < 6; i++) {
						if(gameMgr.getDuelRefereeSix().playerAgents[i] != null 
								&& !(gameMgr.getDuelRefereeSix().playerAgents[i]).getBattleAgent().isDead) {
							skillWeapon[i-3].cast(Andrew.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), true);
						}
					}
				}else{
					cameraInfo = gameMgr.calcCamp1Info();
					
					// 对方阵营占用 0~2 号位置
					for(int i = 0; i < 3; i++) {
						if(gameMgr.getDuelRefereeSix().playerAgents[i] != null 
								&& !gameMgr.getDuelRefereeSix().playerAgents[i].getBattleAgent().isDead) {
							skillWeapon[i].cast(Andrew.this, gameMgr.getDuelRefereeSix().playerAgents[i].getRoleRef(), false);
						}
					}
				}
				
				gameMgr.getFocus().moveToActor(null, cameraInfo.x, cameraInfo.y, 0.5f, null);
				gameMgr.getFocus().scaleTo(cameraInfo.scale, false, 0.5f);
			}
		});
		
		// Runs 2 s after the armors launch. It closes the ult overlay and only then reports the
		// attack complete, which ends this role's turn.
		new KTimer(6.0f, new KCallback() {
			
			@Override
			public void onCallback(boolean isLastOne) {
				gameMgr.getMap().hideUlt();
                playerAgent.attackComplete();
			}
		});
	}
	
	@Override
	public void attack2(){
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");
		// No pose reset here, so the throw pose carries into atk2, and idle loops once atk2
		// finishes.
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0);
		attacking = false;
	}
	
	@Override
	public void idle(){
		super.idle();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}
	
	/**
	 * 愤怒动画，后接Idle动画
	 */
	@Override
	public void angry(){
		super.angry();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "angry", false);
		// Idle is queued with zero delay, so it starts as soon as the one-shot angry animation
		// ends.
		state.addAnimation(0, "idle", true, 0);
	}
	
	@Override
	public void lucky() {
		super.lucky();
		// Waits 0.2 s, loops "lucky" for 1 s, then returns to looping idle. The total is about 1.2
		// s.
		new KTimer(0.2f, new KCallback() {
			
			@Override
			public void onCallback(boolean isLastOne) {
				GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Lucky动画");
				state.setAnimation(0, "lucky", true);
				new KTimer(1.0f, new KCallback() {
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
	public void taunt(){
		super.taunt();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Taunt动画，后接Idle动画");
		skeleton.setToSetupPose();
		// "taunt" loops, so the 1 s timer is what ends it and restores idle.
		state.setAnimation(0, "taunt", true);
		
		new KTimer(1, new KCallback() {
			
			@Override
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "idle", true);
			}
		});
	}	
	
	/**
	 * 如果赢了，播放Win
	 */
	@Override
	public void win(){
		super.win();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
		skeleton.setToSetupPose();
		// Holds idle for 1 s before the one-shot "win", whose completion listener then starts
		// afterWin.
		state.setAnimation(0, "idle", true);
		
		new KTimer(1, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				skeleton.setToSetupPose();
				state.setAnimation(0, "win", false);
			}
		});
	}
	
	/**
	 * All three timers start together rather than chained. The result is idle from 0–4 s, taunt
	 * from 4–6 s, idle from 6–10 s, then "win" again at 10 s.
	 */
	public void afterWin(){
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
	public TextureRegion getRoleTextureRegion(){
		return atlasHurt.findRegion("andrew");
	}
	
	@Override
	public float getDegree(){
		// Inverse of the act scaling: a base degree of 30 reads back as 100.
		return super.getDegree() / rotationScale;
	}
	
	@Override
	public void setDegree(float degree, boolean toRight){
		// Does not call super. It only stores the aim locally for act and flips the skeleton to
		// face the aim side.
		skeleton.setFlipX(!toRight);
		this.degree = degree; 
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(attacking) {
			Bone bone = skeleton.findBone("bone");
			// An aim of 100 degrees rotates the bone by 30.
			bone.setRotation(degree * rotationScale);
			
			// The world transform must be refreshed before reading "zuoshou", or the guide line
			// would lag one frame behind the rotation.
			skeleton.updateWorldTransform();
			
			Bone zuoshou = skeleton.findBone("zuoshou");
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
			
			updateBox2DBone();
			
			// Rotation 30 gives a bone position of (-12, 1). It is set after the transform update,
			// so it shows on the next frame.
			if(degree >= 0) {
				bone.setPosition(bone.getRotation() * -0.4f, 10 - bone.getRotation() * 0.3f);
			}
		}
	}
	
	@Override
	public void electricShock(final RoleState toState) {
		super.electricShock(toState);
		final Bone bone = skeleton.findBone("bone");
		// Forty-five ticks of 0.033 s last about 1.5 s. Every tick but the last shakes the body,
		// and the last tick restores normal art and moves on to toState.
		new KTimer(0.033f, 45, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				shockCount++;
				
				if(isLastOne) {
					// A shock that ends in BeHit runs the full beHit sequence. Any other target
					// state is simply assigned.
					if(toState == RoleState.BeHit) {
						beHit(false, 0);
					}else {
						roleState = toState;
					}
					Array<Slot> slots = skeleton.getSlots();
					for(int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
							// Strips any "_gu" suffix so each slot returns to its normal region
							// from atlasOk. Slots with no matching region are left unchanged.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
							if(ar != null) {
								((RegionAttachment) slot.getAttachment()).setRegion(ar);
							}
						}
					}
				}else {
					Array<Slot> slots = skeleton.getSlots();
					for(int i = 0; i < slots.size; i++) {
						Slot slot = slots.get(i);
						if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
							if(slot != null && slot.getAttachment() instanceof RegionAttachment) {
								// Texture swaps alternate every three ticks. Counts that are
								// multiples of 6 switch to the "_gu" hurt region, and counts of 3
								// mod 6 switch back. The pattern depends on shockCount carried
								// over from earlier shocks.
								if(shockCount % 6 == 0) {
									TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName() + "_gu");
									if(ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}else if(shockCount % 6 == 3) {
									TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if(ar != null) {
										((RegionAttachment) slot.getAttachment()).setRegion(ar);
									}
								}
							}
						}
					}
					// Random jitter each tick: rotation in [-3, 3), x offset in [-5, 5), and y in
					// (20, 30].
					bone.setRotation((float)(Math.random() * 6 - 3));
					bone.setPosition((float)(Math.random() * 10 - 5), (float)(30 - Math.random() * 10));
				}				
			}
		});
	}
}
