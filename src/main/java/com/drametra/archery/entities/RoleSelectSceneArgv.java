/*
 * Carries one int, sceneFrom, which starts at 0 and is public as well as reachable through its
 * getter and setter.
 */
package com.drametra.archery.entities;

public class RoleSelectSceneArgv extends GameArgv{

    public int sceneFrom = 0 ;

    public int getSceneFrom() {
        return sceneFrom;
    }

    public void setSceneFrom(int sceneFrom) {
        this.sceneFrom = sceneFrom;
    }

}
