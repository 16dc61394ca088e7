/*
 * Extends the shared GameArgv with the map number and role id chosen for a real-time scene.
 */
package com.drametra.archery.entities;

public class RealTimeGameSceneArgv extends GameArgv{
    public int map;
    public int roleId;

    public int getMap() {
        return map;
    }

    public void setMap(int map) {
        this.map = map;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
