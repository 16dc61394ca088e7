/*
 * Userdata on a real-time role's body; when hit, it hands the damage to the role's game manager
 * against that role's own agent.
 */
package com.drametra.archery.physics.userdata;

import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.physics.interfaces.CanJoin;
import com.drametra.archery.physics.interfaces.RealTimeCanDemage;
import com.drametra.archery.physics.interfaces.RunningEnd;

public class RealTimeRoleUserData extends Box2dUserData implements RunningEnd, RealTimeCanDemage, CanJoin {

    public String name;

    public boolean isCriticalHit;

    public RealTimeRole roleRef;

    @Override
    public void demage(RealTimePlayerAgent attacker,int hitType) {
        // hitType is not used here; the critical-hit flag stored on this fixture decides how the
        // manager treats the hit.
        roleRef.getRealTimeGameMgr().demage(attacker,roleRef.getRealTimePlayerAgent(),isCriticalHit);
    }
}
