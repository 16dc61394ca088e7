/*
 * Merlin is a playable role built on a Spine skeleton. Each Box2dAttachment slot gets a static
 * physics body, a pool of HuoQiu projectiles is fired from the "huoqiu1" bone, and a SuperBird
 * skill weapon sits in the ult group. Most animation changes reset the skeleton to its setup pose
 * and then set track 0, and KTimer callbacks schedule the animations that follow. The shared
 * attacking flag is set by readyAttack and cleared by attack, and while it is set, act turns
 * "bone" toward the stored degree. initSkeletonBody reads the skeleton and state that initSkeleton
 * creates, so it must run after it.
 */
package com.drametra.archery.entities.roles;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.weapons.HuoQiu;
import com.drametra.archery.entities.weapons.skillweapon.SkillWeapon;
import com.drametra.archery.entities.weapons.skillweapon.SuperBird;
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

public class Merlin extends Role{
	/**
	 * Set for the 2.3-second wind-up in castSkill and cleared by its timer; no other code here
	 * reads it.
	 */
	private boolean isCastSkilling = false;

	private float old_x = 0;
	private float old_y = 0;
	/**
	 * Multiplies the aim angle in act and divides it back out in getDegree, so at 1 both steps
	 * leave the angle unchanged.
	 */
	private float rotationScale = 1;
	private float degree = 0;
	/**
	 * Counts electric-shock ticks and is never reset here, so the six-tick flicker phase carries
	 * over from one shock to the next.
	 */
	private int shockCount = 0;
	
	private SkillWeapon skillWeapon;
	
	/**
	 * Body shapes for initSkeletonBody, looked up by each attachment's path.
	 */
	private Xml2Body xml2body = new Xml2Body("data/roles/merlin/box2d_merlin.xml");

	/**
	 * One instance shared by every HuoQiu built in initWeapon.
	 */
	private RadialBlood radialBlood;
	public Merlin(final GameMgr gameMgr,boolean toRight,Group weaponGroup,Group ultGroup,DuelRefereeSix duelReferee,PlayerAgent playerAgent){
		// The four int arguments run 1,2,4,8 when facing right and 8,4,2,1 otherwise.
		super(gameMgr,"data/roles/merlin/merlin",
				"data/roles/merlin/merlin_gu",
				toRight,
				toRight?1:8,
				toRight?2:4,
				toRight?4:2,
				toRight?8:1,
				weaponGroup,ultGroup,duelReferee,playerAgent);

		radialBlood = new RadialBlood(toRight);
		init();
		// Centres the health bar horizontally 170 units above the origin and puts the arrow 25
		// units above the bar.
		hpBar.setPosition(-hpBar.getWidth()/2, 170);
		arrow.setPosition(0, hpBar.getY()+25);
		
		skillWeapon = new SuperBird(gameMgr);
		ultGroup.addActor(skillWeapon);
		skillWeapon.init();
		// When a one-shot animation finishes, this resets the pose; only "win" goes on to
		// afterWin, which starts the victory loop.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry event) {
				String animationName = event.getAnimation().getName();
				if(animationName.equals("atk2")){
					skeleton.setToSetupPose();
				}else if(animationName.equals("angry")){
					skeleton.setToSetupPose();
				}else if(animationName.equals("lucky")){
					skeleton.setToSetupPose();
				}else if(animationName.equals("win")){
					skeleton.setToSetupPose();
					afterWin();
				}
			}
		});

	}

	/**
	 * A living role plays "hit" and recovers after 2.5 seconds; a dead one resets its behaviour
	 * and dies by hurtType.
	 */
	public void beHit(boolean isCriticalHit,int hurtType){
		if(!playerAgent.getBattleAgent().isDead){
			this.skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			new KTimer(2.5f,new KCallback(){
				public void onCallback(boolean isLastOne){
					// The timer can fire after death; returning here keeps angry() from replacing
					// the death state.
					if (playerAgent.getBattleAgent().isDead) {
						return;
					}
					// Every body gets canDemage back; the cast relies on initSkeletonBody giving
					// each body a RoleUserData.
					for(Slot slot:skeleton.getSlots()){
						if(slot.getAttachment() instanceof Box2dAttachment){
							Box2dAttachment b2d = (Box2dAttachment)slot.getAttachment();
							if(b2d.body!=null){
								b2d.body.setType(BodyDef.BodyType.StaticBody);
								((RoleUserData)b2d.body.getUserData()).canDemage = true;
							}
						}
					}
					angry();
				}
			});
		}else{
			resetBehaviour();
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);
			
			String[] xpdh = new String[]{};
			for(int i=0;i<xpdh.length;i++){
				setVisiable(skeleton.findSlot(xpdh[i]).getAttachment(), false);
			}
			dieWithHitType(hurtType);
		}
	}

	/**
	 * Builds one dynamic projectile body per weapon slot, sized from the "huoqiu" sprite: an
	 * 80-pixel-wide sprite gives a half-width of 40*0.0125 = 0.5 world units.
	 */
	public void initWeapon(){
		super.initWeapon();
		Sprite wuqiTr = atlasHurt.createSprite("huoqiu");
		for(int i=0;i<weapon.length;i++){
			PolygonShape wuqiBoxPoly = new PolygonShape();
			wuqiBoxPoly.setAsBox(wuqiTr.getWidth()/2*0.0125f,   wuqiTr.getHeight()/2*0.0125f,   new Vector2(0,0),  0);
			BodyDef wuqiBodyDef = new BodyDef();
	        wuqiBodyDef.type = BodyDef.BodyType.DynamicBody; 
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
	        // Bullet mode turns on continuous collision, so fast shots do not pass through thin
	        // bodies.
	        wuqiBody.setBullet(true);
	        MassData wuqiMd = new MassData();
	        wuqiMd.mass = 1.0f;
	        wuqiMd.center.x = 0;
	        wuqiMd.center.y = 0;
	        // Fixes mass at 1 with the centre at the body origin.
	        wuqiBody.setMassData(wuqiMd);
	        
	        Fixture fixture = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
	        wuqiBody.setMassData(wuqiMd);
	        fixture.setFriction(1f);
	        fixture.setRestitution(0.0f);
	        fixture.setDensity(0.1f);
	        Filter f = new Filter();
	        f.categoryBits=(short)weaponCategoryBit;
	        f.maskBits=(short)weaponMaskBit;
	        fixture.setFilterData(f);

			// The shape can be disposed once createFixture has copied it into the fixture.
			wuqiBoxPoly.dispose();
			weapon[i] = new HuoQiu(atlasHurt,wuqiBody,this,gameMgr,radialBlood);
			// Parked at (-10,-10) until attack() casts it.
			wuqiBody.setTransform(new Vector2(-10,-10), 0);
		}
	}
	/**
	 * Loads the skeleton at 0.4 scale, flips it when facing left, and blends atk into idle over
	 * 0.1 seconds.
	 */
	public void initSkeleton(){
		super.initSkeleton();
		
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk,true,"data/roles/merlin/merlin",true,0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);

		skeleton.setFlipX(!toRight);

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		stateData.setMix("atk", "idle", 0.1f);
		state = new AnimationState(stateData);
	}
	public void initSkeletonBody(){
		super.initSkeletonBody();
		
		
		// Applies the idle pose once before bodies are built, so the skeleton starts from a known
		// pose.
		state.setAnimation(0, "idle", false);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();		
        

        // Each body is 1.25 times its attachment's size, so a 40-wide attachment gives 50, and its
        // offset is 2.5 times the attachment position.
        final float halfWidthScale = 1.25f;
        final float halfHeightScale = 1.25f;
        final float originXScale = 0.0050000004f;
        final float originYScale = 0.0050000004f;
        final float dxScale = 2.5f;
        final float dyScale = 2.5f;
		Vector2 v1 = new Vector2();
		for(Slot slot:skeleton.getSlots()){
			if(slot.getAttachment() instanceof Box2dAttachment){
				Box2dAttachment att = (Box2dAttachment)slot.getAttachment();

				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;

				att.body = xml2body.createBody(att.getPath(),gameMgr.getWorld() ,
						bodyDef, 
						att.getWidth()*halfWidthScale,att.getHeight()*halfHeightScale, 
						originXScale,originYScale,
						toRight,
						bodyCategoryBit,
						bodyMaskBit,
						att.getX()*dxScale,att.getY()*dyScale,
						att.getRotation());
				
				// createBody can return null; such slots get no body, user data or mass.
				if(att.body!=null){
					att.body.setLinearDamping(0.7f);
					att.body.setAngularDamping(0.9f);

					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Only the "tou" slot counts as a critical-hit zone.
					if(slot.getData().getName().equals("tou")){
						rud.isCriticalHit = true;
					}
					att.body.setUserData(rud);
					
					// Gives the "houqiu2" fixtures GM's empty filter in place of the role's
					// category and mask bits.
					if(slot.getData().getName().equals("houqiu2")){
						for (Fixture fixture : att.body.getFixtureList()) {
							fixture.setFilterData(GM.instance().getEmptyFilter());
						}
					}
					MassData md = new MassData();
					// A large mass keeps these parts heavy compared with the 1-mass projectiles.
					md.mass = 1000;
					att.body.setMassData(md);
				}
			}
		}
	}



	@Override
	public void initState() {
		super.initState();
		idle();
	}
	
	public void readyAttack(){
		super.readyAttack();
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", true);
		
		// Makes act start turning "bone" toward the aim every frame.
		attacking = true;
	}
	
	@Override
	public void attack(float degree,float power){
		super.attack(degree,power);
		// Stops act from turning the bone once the shot is released.
		attacking = false;
		
		Bone wuqiBone = skeleton.findBone("huoqiu1");

		// Round-robin over the pool: with 3 weapons and count 4, index 1 is used; the cast assumes
		// every slot holds a HuoQiu.
		HuoQiu wuqi = (HuoQiu)weapon[count%weapon.length];
		curWeapon = wuqi;
		wuqi.reuse();
		weaponGroup.addActor(wuqi);
		// The shot starts 40 units from the "huoqiu1" bone along the aim. degreesToRadians converts
		// degrees to radians, so at 90 degrees the offset is (0, 40). The last argument is false
		// only when the angle is strictly between 90 and 270, which means aiming left.
		wuqi.cast(getX()+wuqiBone.getWorldX()+(float)(Math.cos(degree*MathUtils.degreesToRadians)*40),
				getY()+wuqiBone.getWorldY()+(float)(Math.sin(degree*MathUtils.degreesToRadians)*40), 
				degree,power,
				true,(degree<270)&&(degree>90)?false:true);
		count++;
		AM.instance().playUISound(7);
		// atk2 plays once and then falls back to idle.
		attack2();
	}

	

	/**
	 * The camera follows this role 220 units up and zooms to 0.7 while "ult" plays; after 2.3
	 * seconds the role idles and fires SuperBird, facing right when the target is to its right.
	 */
	public void castSkill(final Role target){
		super.castSkill(target);
	  	gameMgr.getFocus().setFollowActor(this, 0, 220,true,0,null);
	  	gameMgr.getFocus().scaleTo(0.7f, true, 0);

		skeleton.setToSetupPose();
		state.setAnimation(0, "ult", false);
		
		AM.instance().playSkillSound(13,1);
		isCastSkilling = true;
		new KTimer(2.3f,new KCallback(){
			public void onCallback(boolean isLastOne) {
				isCastSkilling = false;
				skeleton.setToSetupPose();
				state.setAnimation(0, "idle", true);
				skillWeapon.cast(Merlin.this,target,target.getX()>getX());
			}
		});
	}

	/**
	 * idle is queued behind atk2 on the same track, and the complete listener resets the pose when
	 * atk2 ends.
	 */
	public void attack2(){
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放atk2动画");

		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0);
	}
	
	public void idle(){
		super.idle();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Idle动画");


		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}
	
	public void angry(){
		super.angry();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Angry动画，后接Idle动画");
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "angry", false);
		state.addAnimation(0, "idle", true, 0);
	}
	
	/**
	 * After 0.2 seconds "lucky" loops for 1 second and then idle takes over; the pose is not reset
	 * before "lucky".
	 */
	public void lucky(){
		super.lucky();		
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
	
	/**
	 * "taunt" loops for 1 second and then idle takes over.
	 */
	public void taunt(){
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
	
	/**
	 * Plays once; its completion reaches afterWin through the listener.
	 */
	public void win(){
		super.win();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG, "播放Win动画");
		
		skeleton.setToSetupPose();
		state.setAnimation(0, "win", false);
	}
	
	/**
	 * Times run from the call: idle, taunt at 4 seconds, idle at 6, win at 10. Each finished win
	 * calls afterWin again, so the cycle repeats.
	 */
	public void afterWin(){
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		new KTimer(4f,new KCallback(){
			public void onCallback(boolean isLastOne){
				skeleton.setToSetupPose();
				state.setAnimation(0, "taunt", true);
			}
		});
		new KTimer(6f,new KCallback(){
			public void onCallback(boolean isLastOne){
				skeleton.setToSetupPose();
				state.setAnimation(0, "idle", true);
			}
		});
		new KTimer(10f,new KCallback(){
			public void onCallback(boolean isLastOne){
				skeleton.setToSetupPose();
				state.setAnimation(0, "win", false);
			}
		});
	}
	
	/**
	 * Undoes the rotationScale applied in act, so callers see the unscaled angle.
	 */
	public float getDegree(){
		return super.getDegree()/rotationScale;
	}
	
	/**
	 * Only flips the skeleton and stores the angle; the toRight field is left unchanged.
	 */
	public void setDegree(float degree,boolean toRight){
		this.skeleton.setFlipX(!toRight);
		this.degree = degree;
	}
	public void act(float delta){
		super.act(delta);
		
		if(attacking){
			Bone bone = this.skeleton.findBone("bone");
			bone.setRotation(degree*rotationScale);
			
			// World transforms must be refreshed before updateBox2DBone and the guide line read
			// world positions.
			skeleton.updateWorldTransform();
			updateBox2DBone();
			
			//refine guideLine pos
			Bone zuoshou = skeleton.findBone("huoqiu1");
			// Keeps the guide line on the same bone that attack() fires from.
			guideLine.setPosition(zuoshou.getWorldX(),zuoshou.getWorldY());
		}
		
		
	}

	public void electricShock(final RoleState toState){
		super.electricShock(toState);
		// flicker between hurt and normal regions, then restore normal regions on the last tick
		new KTimer(0.033f,45,new KCallback(){
			public void onCallback(boolean isLastOne) {
				shockCount++;
				if(isLastOne){
					// On the last tick a BeHit target goes through beHit(false, 0), while any
					// other state is assigned directly.
					if(toState == RoleState.BeHit){
						beHit(false, 0);
					}else{
						roleState = toState;
					}
					Array<Slot> slots = skeleton.getSlots();
					for( int i = 0 ; i < slots.size ; i++){
						Slot slot = slots.get(i);
						if(slot != null && slot.getAttachment() instanceof RegionAttachment){
							// Strips "_gu" from the slot name to find the normal region; slots
							// with no matching region keep their current one.
							TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
							if(ar != null){
								((RegionAttachment)slot.getAttachment()).setRegion(ar);
							}
						}
					}
				}else{
					Array<Slot> slots = skeleton.getSlots();
					for( int i = 0 ; i < slots.size ; i++){
						Slot slot = slots.get(i);
						if(slot != null && slot.getAttachment() instanceof RegionAttachment ){
							if(slot != null && slot.getAttachment() instanceof RegionAttachment){
								if(shockCount%6==0){
									// Adds "_gu" to the slot name to look up the hurt region in
									// atlasHurt.
									TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(slot.getData().getName()+"_gu");
									if(ar != null){
										((RegionAttachment)slot.getAttachment()).setRegion(ar);
									}
								}else if(shockCount%6==3){
									TextureAtlas.AtlasRegion ar = atlasOk.findRegion(slot.getData().getName().replace("_gu", ""));
									if(ar != null){
										((RegionAttachment)slot.getAttachment()).setRegion(ar);
									}
								}
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * The portrait comes from the hurt atlas, not the normal one.
	 */
	public TextureRegion getRoleTextureRegion(){
		return atlasHurt.findRegion("merlin");
	}
}
