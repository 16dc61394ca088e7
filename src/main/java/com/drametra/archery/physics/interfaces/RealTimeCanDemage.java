/*
 * Real-time form of the damage contract, with a RealTimePlayerAgent as attacker.
 */
package com.drametra.archery.physics.interfaces;

import com.drametra.archery.entities.RealTimePlayerAgent;

public interface RealTimeCanDemage {

    public void demage(RealTimePlayerAgent attacker, int hitType);
}
