/*
 * Userdata for a role's body, or for a mounted horse when roleRef is null. A hit reports damage to
 * the duel referee for the defending agent, then plays the role's or the horse's hit reaction.
 */
package com.drametra.archery.physics.userdata;

import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.entities.weapons.skillweapon.RainbowHorse;
import com.drametra.archery.physics.interfaces.CanDemage;
import com.drametra.archery.physics.interfaces.CanJoin;
import com.drametra.archery.physics.interfaces.RunningEnd;

public class RoleUserData extends Box2dUserData implements RunningEnd,CanJoin,CanDemage {

    //给人物
    public RoleUserData(){
        // Damage is on by default; setting canDemage to false makes demage() do nothing.
        this.canDemage = true;
    }

    public boolean isCriticalHit = false;
    public boolean canDemage;

    public String name;

    public Role roleRef;

    //【新的需求，如果是骑兵需要这个ref】
    public RainbowHorse horse;

    @Override
    public void demage(PlayerAgent attacker, int hitType) {
        if (this.canDemage) {
            if (roleRef != null) {
                // name tells hurt() which body part was struck; a critical hit also shows the hit
                // face.
                roleRef.duelReferee.demage(attacker, roleRef.playerAgent, false,isCriticalHit);
                roleRef.hurt(name,hitType);

                if (isCriticalHit) {
                    //被打的表现
                    roleRef.beHitFace();
                }
            }
            //判断自己是否在骑马,这种情况就是在和horse碰撞
            else {
                // With no roleRef, horse must be set: the damage goes to the rider now on the
                // horse, and isDead is read only after the referee has applied it.
                horse.currentRole.duelReferee.demage(attacker, horse.currentRole.playerAgent, false,isCriticalHit);
                horse.beHit(horse.currentRole.playerAgent.getBattleAgent().isDead);
            }
        }
    }
}
