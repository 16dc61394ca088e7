/*
 * The real-time version of the weapon contact handler. It processes both body orders of each new
 * contact and, based on which marker interfaces the struck body's user data implements, prepares a
 * weld joint, flags water entry, ends the flight or deals damage. It keeps all its state in the
 * RealTimeWeaponUserData fields, and it does not move the camera, start a timer or complete the
 * attack.
 */
package com.drametra.archery.physics;

import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.interfaces.CanJoin;
import com.drametra.archery.physics.interfaces.RealTimeCanDemage;
import com.drametra.archery.physics.interfaces.RunningEnd;
import com.drametra.archery.physics.userdata.RealTimeRoleUserData;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.drametra.archery.physics.userdata.WaterUserData;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

public class RealTimeContactProcesser implements ContactListener {

	public RealTimeGameMgr gameMgr;

	public RealTimeContactProcesser(RealTimeGameMgr gameMgr) {
		super();
		this.gameMgr = gameMgr;
	}

	@Override
	public void beginContact(Contact contact) {

		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();

		detect(a, b, contact);
		// Calling detect in both orders catches the weapon whichever fixture it owns.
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

	public void detect(Body a, Body b, Contact contact) {

		Object ua = a.getUserData();
		Object ub = b.getUserData();

		if (ub instanceof RealTimeWeaponUserData) {

			final RealTimeWeaponUserData wud = (RealTimeWeaponUserData) ub;

			if (wud.isRunning) {

				if ((ua instanceof CanJoin)) {

					WeldJointDef wjd = new WeldJointDef();
					// Only the joint definition is built and stored, anchored at the weapon's
					// position.
					wjd.initialize(b, a, b.getPosition());
					wud.wjd = wjd;
					wud.wjd.collideConnected = false;

					if (!(ua instanceof RealTimeRoleUserData)) {

						// Setting count to 0 makes the decrement below give -1, which ends the
						// flight on a joinable non-role RunningEnd body.
						if (wud.canJoin) {
							wud.firstCollision = false;
							wud.count = 0;
						}

						GM.instance().logD(SV.SHOW_REFEREE_DEBUG, "射到墙了");

						// 在这里做水中效果
						if (ua instanceof WaterUserData) {

							wud.inWater = true;
							// Disabling the contact for this step lets the weapon enter the water.
							contact.setEnabled(false);

							GM.instance().logD(SV.SHOW_REFEREE_DEBUG, "进入水中");
						}
					}
				}

				if ((ua instanceof RunningEnd)) {

					if ((ua instanceof RealTimeRoleUserData)) {

						// A role hit ends the flight at once.
						wud.hasTail = false;
						wud.isRunning = false;

						wud.weapon.showBlood();

					} else {

						if (wud.firstCollision) {

							wud.firstCollision = false;
						}

						// Each scenery stop uses up one of count; at 0 or below the weapon stops
						// running.
						wud.count--;

						if (wud.count <= 0) {

							wud.hasTail = false;
							wud.isRunning = false;
						}
					}

					wud.hasTail = false;
				}

				if ((ua instanceof RealTimeCanDemage)) {
					// hitPerson is set for any RealTimeCanDemage body, whether or not the flight
					// ended.
					wud.hitPerson = true;
					RealTimeCanDemage cd = (RealTimeCanDemage) ua;
					int hitType = 0;

					// Weapon type 13 gives hit type 1; all other types give 0.
					switch (wud.type) {

					case 13:
						hitType = 1;
						break;
					}

					cd.demage(wud.ownerRef.realTimePlayerAgent, hitType);
				}
			}
		}
	}
}
