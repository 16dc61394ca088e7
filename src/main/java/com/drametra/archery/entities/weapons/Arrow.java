/*
 * Runs an arrow projectile built from three image actors, a shaft and two tail images, that
 * follows a Box2D body. cast restores the collision filter, shows the tail that matches the throw
 * direction, launches the body and has the camera follow it. While wud.isRunning holds, step turns
 * the body along its velocity; when wud.wjd carries a joint definition it creates that joint on
 * land, stopping the arrow, or slows it in water. forceEnd ends a flight that hit nothing, and
 * reuse parks the body and resets the blood effect and user data.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.WeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Arrow extends Weapon{
	private Role target;
	private Role owner;
	private Filter initFilter = new Filter();

	float dragConstant = 0.04f;
	
	boolean first = true, second = false;
	
	private Image arrowImg, tailImg1, tailImg2;
	private RadialBlood radialBlood;
	
	public WeaponUserData wud;
	private Filter emptyFilter;
	
	public Arrow(Image img, Image tailImg1, Image tailImg2, Body body, Role owner, GameMgr gm, RadialBlood radb) {
		super(gm);
		
		this.radialBlood = radb;
		arrowImg = img;
		// The shaft's right edge sits 15 px past the actor origin and is centred vertically, so
		// the origin is near the tip: a 100 px shaft starts at x = -85. Each tail sits behind the
		// shaft, overlapping it by 20 px.
		arrowImg.setPosition(-img.getWidth() + 15, -img.getHeight()/2);
		this.tailImg1 = tailImg1;
		this.tailImg1.setPosition(-img.getWidth()-tailImg1.getWidth() + 20, -tailImg1.getHeight()/2);
		this.tailImg2 = tailImg2;
		this.tailImg2.setPosition(-img.getWidth()-tailImg2.getWidth() + 20, -tailImg2.getHeight()/2);
		
		this.addActor(arrowImg);
		this.addActor(this.tailImg1);
		this.addActor(this.tailImg2);
		this.setBody(body);
		wud = new WeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 1;
    	wud.weapon = this;
		wud.canJoin = true;
		body.setUserData(wud);
		this.owner = owner;
		
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		emptyFilter = GM.instance().getEmptyFilter();
	}

	@Override
	public void showBlood() {
		
		this.gameMgr.getMap().getEffectGroup().addActor(this.radialBlood);
		Vector2 lv = this.body.getLinearVelocity();
		// Same placement as the blood in the other weapon but 40 px ahead of the arrow along its
		// velocity.
		float len = lv.len();
		float cos = lv.x/len;
		float sin = lv.y/len;
		float dis = 40f;
		
		this.radialBlood.setPosition((this.getX() + dis*cos), (this.getY() + dis*sin));
		this.radialBlood.setRotation(this.getRotation());
		this.radialBlood.start(toRight);
		
	}
	
	@Override
	public void step(float duration) {
		Body body = this.getBody();
		
		
		// On land the stored joint is created and the arrow stops turning and colliding; clearing
		// wud.isRunning ends the velocity alignment below. Clearing wud.wjd makes this happen once
		// per contact.
		if(wud.wjd != null && !wud.inWater)
		{
			body.getWorld().createJoint(wud.wjd);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList()) {
			    f.setFilterData(emptyFilter);
			}
			wud.isRunning = false;
			wud.wjd = null;
		}
		else if(wud.wjd != null && wud.inWater)
		{
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for(Fixture f : body.getFixtureList()) {
			    f.setFilterData(emptyFilter);
			}
			wud.wjd = null;
		}
			
		
		// Hides both tails once when hasTail drops; cast and reuse set first back to true.
		if(first && !wud.hasTail)
		{
			first = false;
			tailImg1.setVisible(false);
			tailImg2.setVisible(false);
		}

		if(wud.isRunning)
		{
			
			Vector2 lv = this.body.getLinearVelocity();
			float velLen = lv.len();

			float bodyAngle = body.getAngle();
			Vector2 heading = new Vector2((float) Math.cos(bodyAngle), (float) -Math.sin(bodyAngle));

			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			
			// Setting the angle from atan2 of the velocity keeps the shaft pointing where it
			// flies, e.g. velocity (0, -2) gives -π/2.
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
			
		}
		
		
		Vector2 pos = body.getPosition();
		this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
	}
	
	
	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight)
	{
		super.cast(x, y, degree, power, isLastOne, toRight);
		
		// clearForces acts on the whole world, not just this body.
		body.getWorld().clearForces();
		body.setAngularVelocity(0);
		
    	wud.firstCollision = true;
		
    	for(Fixture f : body.getFixtureList()) {
			    f.setFilterData(initFilter);
			}
		
		
		// A negative cosine means a leftward throw: 135° shows tailImg2, 45° shows tailImg1.
		if(MathUtils.cosDeg(degree)<0)
		{
			tailImg1.setVisible(false);
			tailImg2.setVisible(true);
		}
		else
		{
			tailImg1.setVisible(true);
			tailImg2.setVisible(false);
		}
    	
    	wud.isRunning = true;
    	wud.hasTail = true;
		
		
		// Spawn point converts pixels to metres: a parent x of 100 plus x of 20 gives 120 px,
		// which is 1.5 m.
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		this.setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		this.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		gameMgr.getFocus().setFollowActor(this,0,0,false,0.2f,null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1f);
	}
	
	@Override	
	public void reuse()
	{
		super.reuse();
		
		// The blood effect is ended and reset before the body is parked so it can play again on
		// the next hit.
		this.radialBlood.end();
		this.radialBlood.reuse();
		
		for(JointEdge joint : body.getJointList())
		{
			body.getWorld().destroyJoint(joint.joint);
		}	

		for(Fixture f : body.getFixtureList()) {
		    f.setFilterData(emptyFilter);
		}
		body.setGravityScale(1);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		body.setTransform(-10, -10, 0);
		
		wud.reuse();
		
		first = true;
		
		
	}
	
	@Override
	public void forceEnd()
	{
        if(wud.isRunning)
        {			
			wud.isRunning = false;
			tailImg1.setVisible(false);
			tailImg2.setVisible(false);
			
        	gameMgr.getFocus().stopFollow();
        	gameMgr.getFocus().stopScale();
        	
        	
			new KTimer(1f, new KCallback(){
				@Override
				public void onCallback(boolean isLastOne) {
					Arrow.this.wud.ownerRef.playerAgent.attackComplete();
				}
			});
			// onNotHit is called right away, while attackComplete follows one second later through
			// the timer.
			wud.ownerRef.onNotHit();
        }

	}

}
