/*
 * Holds the shared references for one real-time match, namely the scene, camera focus, player,
 * enemies, paint group, map, assets, text info and Box2D World, so other objects can reach each
 * other through one manager. Apart from plain accessors it applies damage between two agents and
 * keeps the enemy list, from which it can pick the first enemy still alive.
 */
package com.drametra.archery.entities;

import com.drametra.archery.common.Focus;
import com.drametra.archery.common.PaintGroup;
import com.drametra.archery.entities.realtimemaps.RealTimeBaseMap;
import com.drametra.archery.ui.RealTimeAssets;
import com.drametra.archery.ui.TextInfo;
import com.drametra.archery.views.RealTimeGameScene;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

public class RealTimeGameMgr{
    private RealTimeGameScene realTimeGameScene;
    private Focus focus;
    private RealTimePlayerAgent player1;
    private List<RealTimePlayerAgent> enemys = new ArrayList<RealTimePlayerAgent>();
    private PaintGroup paintGroup;
    private RealTimeBaseMap map;
    private RealTimeAssets realTimeAssets;
    private TextInfo textInfo;
    /**
     * Public and also exposed through getWorld and setWorld, so both routes read and write the
     * same reference.
     */
    public World world;

    public RealTimeAssets getRealTimeAssets() {
        return realTimeAssets;
    }

    public void setRealTimeAssets(RealTimeAssets realTimeAssets) {
        this.realTimeAssets = realTimeAssets;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    /**
     * The damage amount always comes from the attacker's getDemage; the crit flag is passed
     * through to beHit unchanged.
     */
    public void demage(RealTimePlayerAgent from, RealTimePlayerAgent to, boolean iscrt){
        to.beHit(from.getDemage(), iscrt);
    }

    public RealTimeBaseMap getMap() {
        return map;
    }

    public void setMap(RealTimeBaseMap map) {
        this.map = map;
    }

    public PaintGroup getPaintGroup() {
        return paintGroup;
    }

    public void setPaintGroup(PaintGroup paintGroup) {
        this.paintGroup = paintGroup;
    }

    public RealTimeGameScene getRealTimeGameScene() {
        return realTimeGameScene;
    }

    public void setRealTimeGameScene(RealTimeGameScene realTimeGameScene) {
        this.realTimeGameScene = realTimeGameScene;
    }

    public Focus getFocus() {
        return focus;
    }

    public void setFocus(Focus focus) {
        this.focus = focus;
    }

    public RealTimePlayerAgent getPlayer1() {
        return player1;
    }

    public void setPlayer1(RealTimePlayerAgent player1) {
        this.player1 = player1;
    }

    public void clearEnemys(){
        enemys.clear();
    }
    public void addEnemy(RealTimePlayerAgent enemy){
        enemys.add(enemy);
    }
    public void removeEnemy(RealTimePlayerAgent enemy){
        // List.remove(Object) removes only the first element equal to the argument and leaves the
        // list unchanged if none matches.
        enemys.remove(enemy);
    }
    public List<RealTimePlayerAgent> getAllEnemy(){
        // Returns the live list rather than a copy, so callers that change it change the manager's
        // enemies.
        return enemys;
    }
    /**
     * Scans in insertion order and returns the first enemy whose isDead is false; it returns null
     * when the list is empty or every enemy is dead.
     */
    public RealTimePlayerAgent GetOneEnemy(){
        for(int i=0; i<enemys.size(); i++){
            RealTimePlayerAgent pa = enemys.get(i);
            if(!pa.isDead()){
                return pa;
            }
        }
        return null;
    }
}
