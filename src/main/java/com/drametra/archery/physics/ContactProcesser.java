/*
 * Handles Box2D contacts that involve a flying weapon. beginContact passes both body orders to
 * detect, which reads the weapon's WeaponUserData and the struck body's user data. Based on the
 * marker interfaces that data implements, it prepares a weld joint, flags water entry, hits armor,
 * deals damage, ends the flight and steers the camera through gameMgr's focus. Flight state lives
 * in the shared WeaponUserData fields isRunning, firstCollision, count and hasTail, so the order
 * of checks in detect matters. Once the last weapon of an attack stops, attackComplete runs after
 * a delay, from detect or from waitTimeOver's two-second timer.
 */
package com.drametra.archery.physics;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.interfaces.CanDemage;
import com.drametra.archery.physics.interfaces.CanJoin;
import com.drametra.archery.physics.interfaces.RunningEnd;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.physics.userdata.SuperArmorUserData;
import com.drametra.archery.physics.userdata.WaterUserData;
import com.drametra.archery.physics.userdata.WeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * ContactProcesser : used to process some kind of contact conditions of body
 */
public class ContactProcesser implements ContactListener {

	public GameMgr gameMgr;
	/**
	 * Holds only the timer from the latest waitTimeOver call; each call replaces it.
	 */
	public static KTimer timer;

	public ContactProcesser(GameMgr gameMgr) {
		super();
		this.gameMgr = gameMgr;
	}

	@Override
	public void beginContact(Contact contact) {

		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();

		// Both orders are needed because either fixture may belong to the weapon; detect acts only
		// when its second body carries WeaponUserData.
		detect(a, b, contact);
		detect(b, a, contact);
	}

	@Override
	public void endContact(Contact contact) {

	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {

	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {

	}

	/**
	 * a is the struck body and b the weapon; nothing happens unless b's user data is a
	 * WeaponUserData whose isRunning is still true.
	 */
	public void detect(Body a, Body b, Contact contact) {

		Object ua = a.getUserData();
		Object ub = b.getUserData();
		
		// These flags collect the outcome of the checks below and then choose the camera move, the
		// delay and the completion step at the end.
		boolean isRunningFinish = false;
		boolean isHit = false;
		boolean isPerson = true;
		Actor role = null;
		
		if (ub instanceof WeaponUserData) {
			
			final WeaponUserData wud = (WeaponUserData) ub;
			
			if (wud.isRunning) {

				if ((ua instanceof CanJoin)) {

					// Only the joint definition is built, anchored at the weapon's current
					// position, and stored on wud; no joint is created here.
					WeldJointDef wjd = new WeldJointDef();
					wjd.initialize(b, a, b.getPosition());
					wud.wjd = wjd;
					wud.wjd.collideConnected = false;

					if (!(ua instanceof RoleUserData)) {

						// Setting count to 0 makes the later decrement give -1, so a joinable
						// non-role body that is also RunningEnd ends the flight at once.
						if (wud.canJoin) {
							wud.firstCollision = false;
							wud.count = 0;
						}

						GM.instance().logD(SV.SHOW_REFEREE_DEBUG, "射到墙了");

						if (ua instanceof WaterUserData) {

							wud.inWater = true;
							// Disabling the contact for this step lets the weapon pass into the
							// water instead of bouncing off it.
							contact.setEnabled(false);

							GM.instance().logD(SV.SHOW_REFEREE_DEBUG, "进入水中");
						}
					}
				}
				
				if ((ua instanceof SuperArmorUserData)) {
					
					SuperArmorUserData sUd = (SuperArmorUserData) ua;
					sUd.superArmor.beHit();
				}

				if ((ua instanceof RunningEnd)) {

					if ((ua instanceof RoleUserData)) {

						// Hitting a role ends the flight at once, whatever count holds.
						isRunningFinish = true;
						wud.hasTail = false;
						wud.isRunning = false;
						isHit = true;
						
						RoleUserData rud = (RoleUserData) ua;
						role = rud.roleRef;
						// When the role reference is empty, the hit goes to the horse, and
						// isPerson false later drops the extra 4 seconds of delay.
						if (role == null) {
							role = rud.horse;
							isPerson = false;
						}

						wud.weapon.showBlood();

						wud.weapon.onHitPerson();
						
					} else {

						// The first stop on scenery starts the two-second miss timer; each later
						// stop reports a miss directly.
						if (wud.firstCollision) {

							wud.firstCollision = false;

							waitTimeOver(wud);
							
						} else {

							wud.ownerRef.onNotHit();
						}
						
						// Each non-role stop uses up one of count; the flight ends once it reaches
						// 0 or below, so a count of 2 allows one stop before the end.
						wud.count--;

						if (wud.count <= 0) {

							isRunningFinish = true;
							wud.hasTail = false;
							wud.isRunning = false;
							
							// opposing roles close to where the weapon stopped get alllucky, the others taunt
							Vector2 wPos = wud.weaponBody.getPosition().scl(1 / 0.0125f);
							Role[] roles = GM.instance().getPhysicController().getTheOtherThree(wud.ownerRef);
							for (int i = 0; i < 3; i++) {
						
								// Empty or dead slots are skipped; the loop expects exactly three
								// opposing entries.
								if(roles[i] == null || roles[i].playerAgent.getBattleAgent().isDead ) continue;
								Vector2 rPos = roles[i].getPosition();
								if(wPos.dst(rPos) < 200) {
									roles[i].alllucky();
								} else {
									roles[i].taunt();
								} 
							}
						}
					}
					
					// Any RunningEnd contact removes the tail and stops the camera's follow and
					// scale.
					wud.hasTail = false;
					gameMgr.getFocus().stopFollow();
					gameMgr.getFocus().stopScale();
				}

				if ((ua instanceof CanDemage)) {

					CanDemage cd = (CanDemage) ua;
					int hitType = 0;

					// Only weapon type 13 maps to hit type 1; every other type deals hit type 0.
					switch (wud.type) {

					case 13:
						hitType = 1;
						break;
					}

					cd.demage(wud.ownerRef.playerAgent, hitType);
				}

				float delayTime = 1.8f;
				// A hit on a person waits 1.8 + 4 = 5.8 seconds; a horse hit or a miss waits 1.8.
				delayTime += isHit && isPerson ? 4 : 0;
				
				// isHit is only set together with isRunningFinish, so this moves the camera to the
				// struck role or horse.
				if (isHit && isRunningFinish) {
					gameMgr.getFocus().moveToActor(role, 0, 100, 1, null);
					gameMgr.getFocus().scaleTo(1f, false, 1);
				}
				
				if (wud.isLastOne && isRunningFinish) {

					// A finished shot that hit nothing clears the critical flag before the attack
					// completes.
					if(!isHit) wud.ownerRef.playerAgent.getBattleAgent().setAttackCritical(false);
					
					new KTimer(delayTime, new KCallback() {
						@Override
						public void onCallback(boolean suc) {
							wud.ownerRef.playerAgent.attackComplete();
						}
					});
				}
			}
		}
	}

	/**
	 * Waits 2 seconds; if the weapon is still running then,
	 * the shot counts as a miss and the attack is completed.
	 * 
	 * @param wud
	 */
	public void waitTimeOver(final WeaponUserData wud) {

		System.out.println("waitTimeOver 2s");

		ContactProcesser.timer = new KTimer(2f, new KCallback() {

			@Override
			public void onCallback(boolean suc) {

				// If the flight already ended, for example through a role hit that cleared
				// isRunning, the timer does nothing.
				if (wud.isRunning) {

					wud.isRunning = false;
					wud.ownerRef.onNotHit();
					wud.ownerRef.playerAgent.attackComplete();
				}
			}
		});
	}
}
