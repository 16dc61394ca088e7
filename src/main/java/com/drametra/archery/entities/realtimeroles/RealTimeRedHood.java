/*
 * Builds the red-hood fighter for a real-time match: a Spine skeleton whose Box2dAttachment slots
 * become static Box2D bodies, plus a pool of RealTimeBasket projectiles. readyAttack plays "atk"
 * and sets attacking. While that flag holds, act turns the bone named "bone" by the stored aim
 * times 0.3, refreshes the bodies and keeps the guide line on the "basket" bone. attack casts the
 * next basket from near that bone, and attack2 plays "atk2" with looping "idle" queued and clears
 * the flag. When "win" finishes, afterWin schedules a taunt and another "win", so the victory
 * routine repeats.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeBasket;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RealTimeRoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;

public class RealTimeRedHood extends RealTimeRole{

	private float rotationScale = 0.3f;
	private float degree = 0;

	private Xml2Body xml2body;
	private RadialBlood radialBlood;
	
	public RealTimeRedHood(RealTimeGameMgr gameMgr, boolean toRight, Group weaponGroup, RealTimePlayerAgent playerAgent, int weaponNum) {
		// The side-dependent bits mirror between the two fighters: facing right passes 0x0001,
		// 0x0002, 0x0004, 0x0008, and facing left passes the same values reversed.
		super(gameMgr, "data/roles/redhood/redhood", "data/roles/redhood/redhood_gu", toRight, toRight?0x0001:0x0008, toRight?0x0002:0x0004, toRight?0x0004:0x0002, toRight?0x0008:0x0001, weaponGroup, playerAgent, weaponNum);
		// Both fields are set before init() is called; initSkeletonBody reads xml2body and
		// initWeapon passes radialBlood to every basket.
		xml2body = new Xml2Body("data/roles/redhood/box2d_redhood.xml");
		radialBlood = new RadialBlood(toRight);
		init();
		// The health bar is centred horizontally on the role and sits 140 above its origin.
		hpBar.setPosition(-hpBar.getWidth()/2, 140);
		
		// Each listed one-shot animation resets to the setup pose on completion. Only "win" also
		// calls afterWin, which later plays "win" again and so restarts the cycle.
		state.addListener(new AnimationState.AnimationStateAdapter() {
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
	
	public void initWeapon(){
		super.initWeapon();

		for (int i = 0; i < weapon.length; i++) {
			PolygonShape wuqiBoxPoly = new PolygonShape();
			// The half-extents are fixed, so each basket box is 0.4625 by 0.375 whatever the
			// sprite size.
			wuqiBoxPoly.setAsBox(0.23125f, 0.1875f);
		    
			BodyDef wuqiBodyDef = new BodyDef();
			wuqiBodyDef.type = BodyDef.BodyType.DynamicBody;
	        
			Body wuqiBody = gameMgr.getWorld().createBody(wuqiBodyDef);
			// Bullet mode turns on continuous collision, so thrown baskets do not pass through
			// thin bodies between steps.
			wuqiBody.setBullet(true);
			MassData wuqiMd = new MassData();
			wuqiMd.mass = 2;
			wuqiMd.center.x = 0f;
			wuqiMd.center.y = 0f;
			wuqiBody.setMassData(wuqiMd);
			
			Fixture fixture1 = wuqiBody.createFixture(wuqiBoxPoly, 1.0f);
			// The mass of 2 is reapplied because createFixture recalculates mass from the
			// density-1 fixture; the later setDensity leaves that mass as it is.
			wuqiBody.setMassData(wuqiMd);
			fixture1.setFriction(1.0f);
			fixture1.setRestitution(0f);
			fixture1.setDensity(0.1f);
			Filter f = new Filter();
			f.categoryBits = (short) weaponCategoryBit;
			f.maskBits = (short) weaponMaskBit;
			fixture1.setFilterData(f);	
			wuqiBoxPoly.dispose();

			// All baskets share this role's RadialBlood, and each is parked at (-10, -10) until
			// attack reuses it.
			weapon[i] = new RealTimeBasket(atlasHurt, wuqiBody, this, gameMgr, radialBlood);
			wuqiBody.setTransform(new Vector2(-10,-10), 0f);
		}		
	}
	
	public void initSkeleton(){
		super.initSkeleton();
		SkeletonData skeletonData = SV.getSkeletonData(atlasOk, true, "data/roles/redhood/redhood", true, 0.4f);
		
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setFlipX(!toRight);
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		// Only atk→idle is cross-faded, over 0.1 s.
		stateData.setMix("atk", "idle", 0.1f);
		
		state = new AnimationState(stateData);
	}
	
	public void initSkeletonBody(){
		super.initSkeletonBody();

		// The pose is reset and "idle" applied without a state.update call, and world transforms
		// are refreshed so attachment positions are current before the bodies are built.
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", false);
		state.apply(skeleton);
	    skeleton.updateWorldTransform();
	    
	    // Attachment sizes are scaled by 1.25 and offsets by 2.5 before Xml2Body builds the
	    // shapes.
	    float halfWidthScale = 1.25f;
		float halfHeightScale = 1.25f;
		
		float originXScale = 0.0050000004f;
		float originYScale = 0.0050000004f; 
		float dxScale = 2.5f;
		float dyScale = 2.5f;
		
		Vector2 rotation = new Vector2();
		
		for (Slot slot : skeleton.getSlots()) {
			if (slot.getAttachment() instanceof Role.Box2dAttachment) {
				Role.Box2dAttachment ba = (Role.Box2dAttachment)slot.getAttachment();
				
				BodyDef bodyDef = new BodyDef();
				bodyDef.type = BodyDef.BodyType.StaticBody;
		
				
				ba.body = xml2body.createBody(
						ba.getPath(),  
						gameMgr.getWorld(), 
						bodyDef, 
						ba.getWidth() * halfWidthScale, 
						ba.getHeight() * halfHeightScale, 
						originXScale,
						originYScale,
						toRight,
						bodyCategoryBit,
						bodyMaskBit,
						ba.getX() * dxScale,
						ba.getY() * dyScale,
						ba.getRotation());
				
				// A null body from Xml2Body is skipped and gets no user data or mass.
				if (ba.body != null) {				
					ba.body.setLinearDamping(.7f);
					ba.body.setAngularDamping(.9f);
					RealTimeRoleUserData rud = new RealTimeRoleUserData();
					rud.name = slot.getData().getName();
					rud.roleRef = this;
					// Only the "tou" body is flagged as a critical hit; every body's user data
					// carries its slot name and this role.
					if (slot.getData().getName().equals("tou")) {
						rud.isCriticalHit = true;
					}
					
					ba.body.setUserData(rud);

					// The list works inverted: any slot not named here (15 names) gets the
					// no-damage filter on every fixture, so only these parts keep their collision
					// filter. A new body part that should take damage must be added here.
					if(slot.getData().getName().equals("coat") == false && slot.getData().getName().equals("qunzi") == false &&
							slot.getData().getName().equals("shenti") == false && slot.getData().getName().equals("tou") == false &&
							slot.getData().getName().equals("ult_zui") == false && slot.getData().getName().equals("youbi1") == false &&
							slot.getData().getName().equals("youbi2") == false && slot.getData().getName().equals("youjiao") == false &&
							slot.getData().getName().equals("youshou") == false && slot.getData().getName().equals("youtui1") == false &&
							slot.getData().getName().equals("youtui2") == false && slot.getData().getName().equals("zuobi1") == false &&
							slot.getData().getName().equals("zuojiao") == false && slot.getData().getName().equals("zuotui1") == false &&
							slot.getData().getName().equals("zuotui2") == false){
						for (Fixture fixture : ba.body.getFixtureList()) {
							fixture.setFilterData(GM.instance().getNoDemageFilter());
						}							
					}
					
					// Each built body is given a mass of 1000 after its filters are set.
					MassData md = new MassData();
					md.mass = 1000f;
					ba.body.setMassData(md);
					
				}
			}
		}

	}
	
	public void initState(){
		super.initState();
		idle();
	}

	public void readyAttack() {
		super.readyAttack();
		skeleton.setToSetupPose();
		state.setAnimation(0, "atk", false);
		// This flag lets act steer the bone and guide line until attack2 clears it.
		attacking = true;
	}
	public void attack(float degree, float power) {
		super.attack(degree, power);
		Bone wuqiBone = skeleton.findBone("basket");
		// Baskets are reused round-robin: with 4 pooled, the fifth shot takes slot 0 again.
		RealTimeBasket wuqi = (RealTimeBasket)weapon[count%weapon.length];
		wuqi.reuse();
		weaponGroup.addActor(wuqi);
		// The spawn is offset from the "basket" bone by −10·cos on x and +20·sin on y: at 0° it
		// starts 10 left of the bone, and at 90° 20 above it. Angles strictly between 90 and 270
		// pass false as the last flag.
		wuqi.cast(
			getX()+wuqiBone.getWorldX() + (float)(-10 * Math.cos(degree*MathUtils.degreesToRadians)), 
			getY()+wuqiBone.getWorldY() + (float)(20 * Math.sin(degree*MathUtils.degreesToRadians)), 
			degree, 
			power, 
			true, 
			(degree<270 && degree>90)?false:true);		
		count++;
		AM.instance().playUISound(7);
		attack2();
	}
	public void attack2() {
		GM.instance().logD(SV.SHOW_ROLE_DEBUG,"播放atk2动画");
		// Unlike idle and readyAttack, this does not reset to the setup pose, so "atk2" starts
		// from the pose "atk" left.
		state.setAnimation(0, "atk2", false);
		state.addAnimation(0, "idle", true, 0);
		attacking = false;
	}
	public void idle() {
		super.idle();
		GM.instance().logD(SV.SHOW_ROLE_DEBUG,"播放Idle动画");
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
	}
	
	public void afterWin(){
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		// At KTimer 3 a one-shot "taunt" plays with looping "idle" queued behind it; at 6 "win"
		// plays, and its completion calls afterWin again.
		new KTimer(3f, new KCallback(){
			public void onCallback(boolean isLastOne){
				state.setAnimation(0, "taunt", false);
				state.addAnimation(0, "idle", true, 0);
			}
		});
		new KTimer(6f, new KCallback(){
			public void onCallback(boolean isLastOne){
				state.setAnimation(0, "win", false);
			}
		});
	}
	
	public float getDegree(){
    	// Divides by the same 0.3 factor act applies to the bone: a superclass value of 30 returns
    	// 100.
    	return super.getDegree()/rotationScale; 
	}
	
	/**
	 * Only stores the aim and flips the skeleton; the bone turns on the next act while attacking.
	 */
	public void setDegree(float degree, boolean toRight){
		skeleton.setFlipX(!toRight);
		this.degree = degree;
	}

	public void act(float delta){
		super.act(delta);
		
		if(attacking && realTimePlayerAgent.isDead()==false){

			Bone bone = skeleton.findBone("bone");
		    // The bone turns by the aim times 0.3, so degree 100 gives 30. The world transform is
		    // updated before updateBox2DBone so the bodies follow.
		    bone.setRotation(degree*rotationScale);
		    skeleton.updateWorldTransform();

		    updateBox2DBone();
		    
			Bone zuoshou = skeleton.findBone("basket");
			// The guide line uses the "basket" bone's world position without adding getX/getY,
			// whereas attack adds them for the cast.
			guideLine.setPosition(zuoshou.getWorldX(), zuoshou.getWorldY());
			
		}
	}
	
}
