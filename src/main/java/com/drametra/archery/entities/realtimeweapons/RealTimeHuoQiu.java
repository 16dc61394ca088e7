/*
 * Drives a thrown fireball: a Box2D body spinning in flight with a Spine skeleton drawn over it,
 * which bursts and deals area damage on a hit. cast launches the body and makes it spin. Once
 * wud.wjd becomes non-null, step freezes the body, plays "animation2", plays a sound and calls
 * checkAreaAndHurt. reuse is reached through a KTimer, through the listener when "animation2"
 * completes, or both; the isReused guard makes sure the reset runs only once. The constructor must
 * run before cast, because cast relies on initFilter, emptyFilter and wud.
 */
package com.drametra.archery.entities.realtimeweapons;

import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

import java.util.List;

public class RealTimeHuoQiu extends RealTimeWeapon {
	protected Skeleton skeleton;
	protected AnimationState state;
	/**
	 * Stays false until the first cast; draw and step do no skeleton work before then.
	 */
	private boolean isPlayingSpineAnimation = false;

	/**
	 * Copy of the first fixture's filter from construction, which cast restores to every fixture
	 * after the empty filter has been used.
	 */
	private Filter initFilter = new Filter();

	float dragConstant = 0.04f;
	boolean first = true;
	boolean second = false;
	private RadialBlood radialBlood;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	public RealTimeWeaponUserData wud;
	private RealTimeRole owner;
	private Filter emptyFilter;

	public RealTimeHuoQiu(TextureAtlas atlas, Body body, RealTimeRole owner, RealTimeGameMgr gameMgr,
			RadialBlood radialBlood) {
		super(gameMgr);
		this.radialBlood = radialBlood;
		this.atlas = atlas;
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
		setBody(body);

		wud = new RealTimeWeaponUserData();
		wud.ownerRef = owner;
		wud.weaponBody = body;
		wud.type = 13;
		wud.canJoin = false;
		body.setUserData(wud);
		// owner is kept for cast, which picks the spin direction from the owner's facing.
		this.owner = owner;
		// save a copy of that init filter
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
		emptyFilter = GM.instance().getEmptyFilter();

	}

	@Override
	public void showBlood() {
		if (radialBlood != null) {
			gameMgr.getMap().getEffectGroup().addActor(radialBlood);
			Vector2 lv = body.getLinearVelocity();
			float len = lv.len();
			float cos = lv.x / len;
			float sin = lv.y / len;
			float dis = 65;
			radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
			radialBlood.setRotation(getRotation());
			radialBlood.start(toRight);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (isPlayingSpineAnimation) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// Flushing draws the sprites already queued, so the skeleton appears on top of them.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end(); // SpineRender会切换程序
				batch.begin();
			}

			// Restarting the batch resets its state after psb has drawn.
			batch.end();
			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}

	public void initSkeleton() {

		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/merlin/atk", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);

		// The flight loop; cast restarts it on each throw.
		state.setAnimation(0, "animation", true);
		// When the non-looping "animation2" burst ends, the fireball is recycled; this also covers
		// the water branch, which sets no timer.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("animation2")) {
					reuse();
				}
			}
		});
	}

	@Override
	public void step(float delta) {

		Body body = getBody();

		// Outside water the body is frozen where it is, the burst plays, damage is applied, and a
		// KTimer of 2 also calls reuse.
		if (wud.wjd != null && !wud.inWater) {

			this.body.setActive(false);// 不让他动了
			state.setAnimation(0, "animation2", false);
			AM.instance().playUISound(10);
			checkAreaAndHurt();

			timer = new KTimer(2, new KCallback() {

				@Override
				public void onCallback(boolean isLastOne) {
					reuse();
				}
			});
			wud.wjd = null;

		} else if (wud.wjd != null && wud.inWater) {
			this.body.setActive(false);// 不让他动了
			state.setAnimation(0, "animation2", false);
			AM.instance().playUISound(10);

			checkAreaAndHurt();
			body.setGravityScale(0.5f); // make sure gravity is fixed
			body.setAngularVelocity(0); // angular vel is also fixed no spinning

			// now make it can't join anything
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}

			// Clearing wjd makes the hit handling run once for each time it is set.
			wud.wjd = null; // mark it
							// so it
							// won't
							// get
							// again
		}

		if (first && !wud.hasTail) {
			first = false;
		}

		if (first && !wud.hasTail) {
			first = false;
		}

		// Dividing by 0.0125 multiplies by 80, so a body at (2, 1) gives an actor at (160, 80).
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);

		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta); // Update the state tracks, queuing animations
									// as needed.
			state.apply(skeleton); // Poses skeleton using current
									// animations. This sets the bones'
									// local SRT.
			skeleton.getRootBone().setRotation(getRotation());
			skeleton.updateWorldTransform(); // Use the bones' local SRT to
												// compute their world SRT.
		}
	}

	public void checkAreaAndHurt() {
		// Skipped once wud.hitPerson is set, so a fireball that already hit someone directly deals
		// no extra area damage.
		if(!wud.hitPerson) {
		// Converts to the actor's units, so the 200 radius is measured in those units too.
		Vector2 weaponPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
		// A hero's fireball checks every living enemy; any other owner's fireball checks only
		// player1.
		if (wud.ownerRef.getRealTimePlayerAgent().isHero()) {
			List<RealTimePlayerAgent> enemys = gameMgr.getAllEnemy();
			for (int i = 0; i < enemys.size(); i++) {
				// The check includes the edge: an offset of (120, 160) has length exactly 200 and
				// still takes damage.
				if (!enemys.get(i).isDead() && new Vector2().add(weaponPos)
						.sub(enemys.get(i).getRealTimeRoleRef().getPosition()).len() <= 200f) {
					gameMgr.demage(wud.ownerRef.getRealTimePlayerAgent(), enemys.get(i), false);
				}
			}
		} else {
			RealTimePlayerAgent player1=gameMgr.getPlayer1();
			if (!player1.isDead() && new Vector2().add(weaponPos)
					.sub(player1.getRealTimeRoleRef().getPosition()).len() <= 200f) {
				gameMgr.demage(wud.ownerRef.getRealTimePlayerAgent(), player1, false);
			}
		}

		}
	}

	@Override
	public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
		super.cast(x, y, degree, power, isLastOne, toRight);

		for (JointEdge joint : body.getJointList()) {
			body.getWorld().destroyJoint(joint.joint);
		}
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(emptyFilter);
		}
		// Undoes the setActive(false) from the previous hit, so the body moves again.
		body.setActive(true);// 让他动起来
		body.setGravityScale(1);
		body.setAngularVelocity(0);
		body.setLinearVelocity(0, 0);
		// The body is cleared and parked at (-10, -10) with the empty filter, so it collides with
		// nothing while wud is reset.
		body.setTransform(-10, -10, 0);
		body.setLinearDamping(0);

		wud.wjd = null;
		wud.isRunning = true;
		wud.hasTail = true;
		wud.weapon = this;
		wud.firstCollision = true;
		wud.hitPerson = false;
		first = true;
		for (Fixture f : body.getFixtureList()) {
			f.setFilterData(initFilter);
		}

		// x and y are offsets from the parent, taken into body units: a parent at 100 with x = 60
		// gives 2.0.
		body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f,
				MathUtils.degreesToRadians * degree);
		body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);
		wud.isLastOne = isLastOne;
		Vector2 pos = body.getPosition();
		setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
		// The spin is one full turn a second: negative, so clockwise, when the owner faces right,
		// and positive when the owner faces left.
		if (owner.isToRight()) {
			body.setAngularVelocity(-MathUtils.PI2);
		} else {
			body.setAngularVelocity( MathUtils.PI2);
		}

		gameMgr.getFocus().setFollowActor(this, 0.0f, 0.0f, false, 0.2f, null);
		gameMgr.getFocus().scaleTo(0.4f, false, 1f);

		isPlayingSpineAnimation = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "animation", true);

	}

	@Override
	public void reuse() {
		// Both the timer and the animation listener can call reuse; this flag makes the reset
		// happen once.
		if (!isReused) {
			isReused = true;
			super.reuse();
			for (JointEdge joint : body.getJointList()) {
				body.getWorld().destroyJoint(joint.joint);
			}
			for (Fixture f : body.getFixtureList()) {
				f.setFilterData(emptyFilter);
			}
			body.setGravityScale(1);
			body.setAngularVelocity(0);
			body.setLinearVelocity(0, 0);
			body.setTransform(-10, -10, 0);
			wud.reuse();
			first = true;
		}
	}

	@Override
	public void destory() {
		// After this, showBlood does nothing.
		if (radialBlood != null) {
			radialBlood.remove();
			radialBlood = null;
		}
	}

}
