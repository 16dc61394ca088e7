/*
 * Keeps a PhysicImage-to-PhysicImage map and the six battle roles, split into two camps of three,
 * to find the opponents of a given role. setRoles must run before either lookup.
 */
package com.drametra.archery.physics;

import com.drametra.archery.common.PhysicImage;
import com.drametra.archery.common.Role;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PhysicController {

	public Map<PhysicImage, PhysicImage> pi2pi_map;

	private Role[] roles = null;
	private Role[] leftCamp = new Role[3];
	private Role[] rightCamp = new Role[3];

	public PhysicController() {
		pi2pi_map = new HashMap<PhysicImage, PhysicImage>();
	}

	public void setPi2Pi(PhysicImage owner, PhysicImage target) {
		pi2pi_map.put(owner, target);
	}

	public PhysicImage getPiByPi(PhysicImage owner) {
		return pi2pi_map.get(owner);
	}

	public void clearPi2PiMap() {
		pi2pi_map.clear();
	}

	/**
	 * Expects at least six roles: indices 0 to 2 form the left camp and 3 to 5 the right camp.
	 */
	public void setRoles(Role[] roles) {

		this.roles = roles;

		for (int i = 0; i < 3; i++) {

			this.leftCamp[i] = roles[i];
			this.rightCamp[i] = roles[i + 3];
		}
	}

	/**
	 * An owner at index 0 to 2 gets rightCamp; any other owner, including one not found, gets
	 * leftCamp.
	 */
	public Role[] getTheOtherThree(Role owner) {

		boolean isLeft = true;

		for (int i = 0; i < 6; i++) {
			if (roles[i] == owner) {
				if (i < 3)
					isLeft = false;
				break;
			}
		}
		
		return isLeft ? leftCamp : rightCamp;
	}
	
	public Role getTheOtherOne(Role owner) {
		
		int retCursor = 0;
		int campBaseNumber = 0;

		for (int i = 0; i < 6; i++) {
			
			if (roles[i] == owner) {
				
				if (i < 3) campBaseNumber = 3;
				
				// Starts at a random opposing slot and steps forward modulo 3 until it reaches a
				// live role; if the owner is not found, roles[0] is returned.
				retCursor = new Random().nextInt(3); // range [0,3)
				
				// judge target is dead or not
				while(roles[retCursor + campBaseNumber] == null
				   || roles[retCursor + campBaseNumber].playerAgent == null
				   || roles[retCursor + campBaseNumber].playerAgent.getBattleAgent().isDead){
					retCursor = (retCursor + 1) % 3;
				}
				
				break;
			}
		}
		
		return roles[retCursor + campBaseNumber];
	}
	
	/**
	 * Camp arrays keep their entries; only the map and the roles reference are cleared.
	 */
	public void reset() {
		clearPi2PiMap();
		roles = null;
	}
}
