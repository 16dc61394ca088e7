/*
 * Holds a finished battle's outcome for a result screen as plain fields with getters and setters
 * and no logic: mode and win flag, chest, chaos rift and adventure progress, upgrade points,
 * coins, role and experience arrays, a texture region and two guide-battle flags. A receiver that
 * reads a field never set gets Java's default, or the explicit 0 or false given here.
 */
package com.drametra.archery.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ResultSceneArgv extends GameArgv {

    /**
     * gameMode, chaosRiftLevel and the adventure fields start at 0, and chestLevel, chestQuality
     * and coin are 0 by default as well.
     */
    private int gameMode = 0 ;

    private int chestLevel ;

    private int chestQuality ;//品质

    private int chaosRiftLevel = 0 ;

    private int adventureChapter = 0 ;

    private int adventureLevel = 0 ;

    private boolean win = false ;

    /**
     * roles and exps are stored and returned as the same array objects, so changes made through
     * one holder show through the other.
     */
    private int[] roles ;

    private int[] exps  ;

    private int upgradePoints1 = 0 ;

    private int upgradePoints2 = 0 ;

    private int coin ;

    /**
     * tr stays null until setTr is called.
     */
    private TextureRegion tr ;

    /**
     * Both guide-battle flags start false and change only through their setters.
     */
    private boolean isGuideBattle1 = false ;
    private boolean isGuideBattle2 = false ;

    public boolean isGuideBattle1() {
        return isGuideBattle1;
    }

    public void setGuideBattle1(boolean guideBattle1) {
        isGuideBattle1 = guideBattle1;
    }

    public boolean isGuideBattle2() {
        return isGuideBattle2;
    }

    public void setGuideBattle2(boolean guideBattle2) {
        isGuideBattle2 = guideBattle2;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getUpgradePoints1() {
        return upgradePoints1;
    }

    public void setUpgradePoints1(int upgradePoints1) {
        this.upgradePoints1 = upgradePoints1;
    }

    public int getUpgradePoints2() {
        return upgradePoints2;
    }

    public void setUpgradePoints2(int upgradePoints2) {
        this.upgradePoints2 = upgradePoints2;
    }

    public ResultSceneArgv(){
    }

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public int getChaosRiftLevel() {
        return chaosRiftLevel;
    }

    public void setChaosRiftLevel(int chaosRiftLevel) {
        this.chaosRiftLevel = chaosRiftLevel;
    }

    public int getAdventureLevel() {
        return adventureLevel;
    }

    public void setAdventureLevel(int adventureLevel) {
        this.adventureLevel = adventureLevel;
    }

    public int getAdventureChapter() {
        return adventureChapter;
    }

    public void setAdventureChapter(int adventureChapter) {
        this.adventureChapter = adventureChapter;
    }

    public int[] getRoles() {
        return roles;
    }

    public void setRoles(int[] roles) {
        this.roles = roles;
    }

    public int[] getExps() {
        return exps;
    }

    public void setExps(int[] exps) {
        this.exps = exps;
    }

    public TextureRegion getTr() {
        return tr;
    }

    public void setTr(TextureRegion tr) {
        this.tr = tr;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public int getChestLevel() {
        return chestLevel;
    }

    public void setChestLevel(int chestLevel) {
        this.chestLevel = chestLevel;
    }

    public int getChestQuality() {
        return chestQuality;
    }

    public void setChestQuality(int chestQuality) {
        this.chestQuality = chestQuality;
    }
}
