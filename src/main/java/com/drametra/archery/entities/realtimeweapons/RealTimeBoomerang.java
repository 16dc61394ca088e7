/*
 * A thrown weapon actor that mirrors a Box2D body, drawn as a single image. cast resets the body,
 * restores its saved collision filter, places it at the launch point in physics units (pixels ×
 * 0.0125), and gives it a velocity along the throw angle plus a spin. step watches the body's user
 * data (wud): once a joint definition appears there, the weapon either sticks via that joint or,
 * in water, falls at half gravity, and collisions are switched off either way. reuse parks the
 * body off-screen once per cycle, and destory detaches the blood effect.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RealTimeBoomerang extends RealTimeWeapon {	
		
	private boolean flip = false;
	/**
	 * Own copy of the first fixture's filter, taken at construction; cast puts it back after reuse
	 * or sticking has set the empty filter.
	 */
	private Filter initFilter = new Filter();
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	private RadialBlood radialBlood;
	private Image wuqiImg;
	/**
	 * Becomes the body's user data, so any code reading body.getUserData() sees this object, with
	 * type 6 and canJoin true.
	 */
	public RealTimeWeaponUserData wud;
	private RealTimeRole owner;
	private Filter emptyFilter;
	
	public RealTimeBoomerang(Image img, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		wuqiImg = img;
		// Centres the image on the actor origin, so the actor position matches the body centre and
		// rotation turns about the middle.
		wuqiImg.setPosition(-img.getWidth()/2, -img.getHeight()/2);
		addActor(wuqiImg);
		
		setBody(body);
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 6;
		wud.canJoin = true;		
		
		body.setUserData(wud);
		this.owner = owner;
		
		// Needs at least one fixture. The three fields go into this class's own Filter object, so
		// later setFilterData calls leave the saved values alone.
		Filter tmp = (body.getFixtureList().get(0)).getFilterData();
		this.initFilter.categoryBits = tmp.categoryBits;
		this.initFilter.maskBits = tmp.maskBits;
		this.initFilter.groupIndex = tmp.groupIndex;
				
		emptyFilter = GM.instance().getEmptyFilter();
	}
	
	@Override
	public void showBlood() {
		// Places the effect 65 pixels ahead along the direction of travel: velocity (3, 4) gives
		// len 5, cos 0.6, sin 0.8, so an offset of (39, 52).
		if(radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len;
			float sin = lv.y / len;
			float dis = 65.0f;
			radialBlood.setPosition(this.getX() + dis*cos, this.getY() + dis * sin);
			radialBlood.setRotation(this.getRotation());
			radialBlood.start(this.toRight);
		}
	}
	
	@Override
	public void step(float delta) {
		// A stored joint definition on land makes the weapon stick: the joint is created, spin
		// stops, collisions are dropped, and wjd is cleared so this runs only once.
		if(wud.wjd != null && !wud.inWater) {
			body.getWorld().createJoint(wud.wjd);
			
			body.setAngularVelocity(0);
			
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
			
			wud.isRunning = false;
			wud.wjd = null;
		}
		else if(wud.wjd != null && wud.inWater) {
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
			wud.wjd = null;
		}
		if(first && !wud.hasTail)
			first = false;
		
		// physics units back to pixels
		Vector2 pos = body.getPosition();
        // Dividing by 0.0125 is multiplying by 80: a body at (2.5, 1) becomes an actor at (200,
        // 80) pixels.
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);	
	}
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {	
		super.cast(x, y, degree, power, isLastOne, toRight);
		
		// The body is first put back into the parked state reuse leaves (no joints, empty filter,
		// still, at -10,-10); only then does it get its saved filter and launch state.
		for(JointEdge joint : body.getJointList()) 
			body.getWorld().destroyJoint(joint.joint);
		
		for(Fixture f : body.getFixtureList())
			f.setFilterData(emptyFilter);
		
		body.setGravityScale(1.0f);
		
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10, -10, 0);
		
		body.setLinearDamping(0);
		
		wud.wjd = null;
		wud.firstCollision = true;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;	        
			
		first = true;
		for(Fixture f : body.getFixtureList())
			f.setFilterData(initFilter);
		
		// flip records whether the region is currently mirrored, so it is flipped only when facing
		// changes. Facing right leaves it unmirrored.
		if(owner.isToRight()) {
			if(flip) {
				flip = false;
				((TextureRegionDrawable)(wuqiImg.getDrawable())).getRegion().flip(true, false);
			}
		} else {
			if(!flip) {
				flip = true;
				((TextureRegionDrawable)(wuqiImg.getDrawable())).getRegion().flip(true, false);
			}
		}
		
		// Parent position plus the pixel offset, scaled to physics units: a parent at (100, 50)
		// and x=20, y=10 give (1.5, 0.75). At degree 30 and power 10 the velocity is about (8.66,
		// 5).
		body.setTransform((this.getParent().getX() + x)*0.0125f, 
	    		  (this.getParent().getY() + y)*0.0125f
	    		  , degree*MathUtils.degreesToRadians);
	    body.setLinearVelocity(MathUtils.cosDeg(degree)*power, MathUtils.sinDeg(degree)*power);
	    
		wud.isLastOne = isLastOne;
	    	    
	    // Syncs the actor at once, so the first frame is not drawn at the parked spot.
	    Vector2 pos = body.getPosition();
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle()*MathUtils.radiansToDegrees);
        
        // spin against the throwing direction
        if(owner.isToRight()) {
			// ±10π rad/s is five turns per second, negative (clockwise) when the owner faces
			// right.
			body.setAngularVelocity((float) (-10 * Math.PI));
		} else {
			body.setAngularVelocity((float) (10 * Math.PI));
		}
	}

	@Override
	public void reuse() {	
		// Repeated calls do nothing while isReused stays true.
		if(!this.isReused) {
			this.isReused = true;
		
			super.reuse();
		
			for(JointEdge joint : body.getJointList()) 
				body.getWorld().destroyJoint(joint.joint);
			for(Fixture f : body.getFixtureList())
				f.setFilterData(emptyFilter);
		
			body.setGravityScale(1.0f);
			
			body.setAngularVelocity(0);
			body.setLinearVelocity(0, 0);
			// (-10, -10) in physics units is (-800, -800) pixels.
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			
			first = true;
		}
	}

	@Override
	public void destory() {
		// Removes the effect from its parent and drops the reference, so later showBlood calls do
		// nothing.
		if(radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}	
	}
}
