/*
 * Lets a physics object take damage from an attacker, with a hit type.
 */
package com.drametra.archery.physics.interfaces;

import com.drametra.archery.common.PlayerAgent;

public interface CanDemage {

    public void demage(PlayerAgent attacker,int hitType);
}
