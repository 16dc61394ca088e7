/*
 * Runs a pooled arrow made of a Box2D body and an actor group holding a head image and two tail
 * images. The constructor builds a user-data record and attaches it to the body, and cast, step
 * and reuse all read and write its flags. cast restores the saved collision filter and launches
 * the body. step turns a pending hit into a joint or a water slowdown, then copies the body's
 * position and angle onto the actor. reuse strips joints and collisions and parks the body.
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

public class RealTimeArrow extends RealTimeWeapon {

	/**
	 * Copy of fixture 0's filter taken at construction; cast reapplies it so the arrow collides
	 * again after step or reuse switched to the empty filter.
	 */
	private Filter initFilter = new Filter();
	
	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	
	private RadialBlood radialBlood;
	
	private Image arrowImg;
	private Image tailImg1;
	private Image tailImg2;
	
	public RealTimeWeaponUserData wud;
	
	private RealTimeRole owner;
	
	private Filter emptyFilter;
	
	public RealTimeArrow (Image img, Image tailImg1, Image tailImg2, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
		
		this.radialBlood = radialBlood;
		
		// 箭有个箭头图片(image)和个尾巴图片(tailImg1 & tailImg2)
		// 发射出去后，根据发射方向显示其中一张tailImg

		arrowImg = img;
		// The head's right end sits 15 px past the group origin. Each tail sits left of the head
		// and overlaps it by 20 px. All three are centred vertically on the origin.
		arrowImg.setPosition(- img.getWidth() + 15, - img.getHeight() / 2);
		this.tailImg1 = tailImg1;
		this.tailImg1.setPosition(- img.getWidth() - tailImg1.getWidth() + 20, - tailImg1.getHeight() / 2);
		this.tailImg2 = tailImg2;
		this.tailImg2.setPosition(- img.getWidth() - tailImg2.getWidth() + 20, - tailImg2.getHeight() / 2);
		
		addActor(arrowImg);
		addActor(this.tailImg1);
		addActor(this.tailImg2);
		
		setBody(body);
		
		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 1;
		wud.weapon = this;
		wud.canJoin = true;
		// The body carries this record, so code holding only the body can reach the owner and this
		// weapon; canJoin true marks the arrow as able to stick to what it hits.
		body.setUserData(wud);
		
		// 保存初始filter，发射时恢复
		this.owner = owner;
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		// The fields are copied one by one, so later filter changes on the fixture do not alter
		// this snapshot.
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		
		emptyFilter = GM.instance().getEmptyFilter();
	}

	@Override
	public void showBlood () {
		if (radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			// dis 是指血液出现的位置距离箭中心点的距离
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len, sin = lv.y / len;
			float dis = 40;
			// The blood is placed 40 px ahead along the flight direction: velocity (3, 4) has
			// length 5, giving cos 0.6 and sin 0.8, so an offset of (24, 32).
			radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
			radialBlood.setRotation(getRotation());
			radialBlood.start(toRight);
		}
	}
	
	@Override
	public void step(float delta) {
		Body body = getBody();
		// A hit outside water creates the joint described by wjd once, then clears it. The empty
		// filter stops further collisions, and isRunning false stops the flight-angle update
		// below.
		if(wud.wjd != null && !wud.inWater){
			// 附着到目标上
			body.getWorld().createJoint(wud.wjd);
			body.setAngularVelocity(0);
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			wud.isRunning = false;
			wud.wjd = null;
		}else if(wud.wjd != null && wud.inWater){
			// 重力加速度为0.5倍
			body.setGravityScale(0.5f);
			body.setAngularVelocity(0);
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			// Clearing wjd makes this branch run once per hit; isRunning stays true, so the arrow
			// keeps turning to face its velocity while it sinks.
			wud.wjd = null;
		}
		
		// Before the first cast, hasTail is false, so both tails are hidden once; reuse sets first
		// back to true so a recycled arrow hides them again.
		if (first && !wud.hasTail) {
			first = false;
			tailImg1.setVisible(false);
			tailImg2.setVisible(false);
		}
		
		if (wud.isRunning) {
			Vector2 lv = this.body.getLinearVelocity();
			float speed = lv.len();
			float bodyAngle = body.getAngle();
			Vector2 direction = new Vector2((float)Math.cos(bodyAngle), -(float)Math.sin(bodyAngle));
			// 箭头朝向飞行方向
			float flyAngle = MathUtils.atan2(lv.y, lv.x);
			// Only the angle changes: velocity (3, -3) gives atan2 = -π/4, so the body and then
			// the actor turn to -45°.
			body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
		}
		
		Vector2 pos = body.getPosition();
		// Body units times 80 give actor pixels: a body at (2.5, 1) puts the actor at (200, 80).
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
	}

	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {

        super.cast(x, y, degree, power, isLastOne, toRight);
        
		// World.clearForces clears accumulated forces on every body in the world, not only this
		// one.
		body.getWorld().clearForces();
		body.setAngularVelocity(0);
		
		wud.firstCollision = true;
		// 箭出去的时候，更新filter
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}
		
		// A negative cosine means a leftward launch (e.g. 135°), which shows tailImg2; 0° to 90°
		// shows tailImg1.
		if (MathUtils.cosDeg(degree) < 0) {
			tailImg1.setVisible(false);
			tailImg2.setVisible(true);
		}else{
			tailImg1.setVisible(true);
			tailImg2.setVisible(false);
		}
		
		wud.isRunning = true;
		wud.hasTail = true;
		// Actor coordinates relative to the parent become body units: parent x 100 plus x 60 gives
		// 160 * 0.0125 = 2.
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f, MathUtils.degreesToRadians * degree);
		
		// Power is split along the launch angle: 30° at power 10 gives velocity (8.66, 5).
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		
		Vector2 pos = body.getPosition();
		// The actor is synced at once, so the frame before the next step does not draw it at its
		// old spot.
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		
		gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1);
	}

	@Override
	public void reuse() {
		// isReused makes repeated calls do nothing until the flag is cleared elsewhere.
		if (!isReused) {
			isReused = true;
			
			super.reuse();
			if (radialBlood != null) {
				radialBlood.end();
				radialBlood.reuse();
			}
			
			for (JointEdge joint : body.getJointList()) {
				body.getWorld().destroyJoint(joint.joint);
			}
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			body.setGravityScale(1.0f);
			body.setAngularVelocity(0); 
			body.setLinearVelocity(0, 0);
			// The body is parked at (-10, -10) with no velocity and the empty filter, so it stays
			// out of play until the next cast.
			body.setTransform(-10, -10, 0);
			
			wud.reuse();
			first = true;
		}
	}
	
	@Override
	public void destory() {
		// After this, showBlood does nothing because radialBlood is null.
		if (radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}
}
