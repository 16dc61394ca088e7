/*
 * Carries what a game scene is built from: the mode, chaos rift and adventure progress, map and
 * map position ids, which sides fight automatically, both sides' role ids, whether to add points,
 * and the level data.
 */
package com.drametra.archery.entities;

import com.drametra.archery.common.LevelData;

/**
 * 游戏SCENE 初始化的参数
 *
 */
public class GameSceneArgv extends GameArgv {

	private int gameMode = 0 ; //游戏模式
	private int chaosRiftlevel= 0 ; 
	private int adventureChapter= 0 ;
	private int adventureLevel= 0 ; //任务级别
	private int map = 0 ; //地图ID
	private int mapPostionId = 0;//地图数据
	/**
	 * By default the player side is not automatic, while the enemy side (next field) fights
	 * automatically.
	 */
	private boolean autoBattle = false; //是否自动战斗
	private boolean enemyAutoBattle = true ; //被动方是否自动战斗
	/**
	 * Both role id arrays start null. They are stored and returned as the very reference passed to
	 * the setter, so a caller that later changes its array also changes these arguments.
	 */
	private int[] selfRoleIds;
	private int[] enermyRoleIds; 
	private boolean addPoints ; 
	/**
	 * Stays null until set. The numeric ids above likewise keep 0 unless set.
	 */
	private LevelData levelData = null ; //关卡数据也作为属性传递进来
	public int getMapPostionId() {
		return mapPostionId;
	}

	public void setMapPostionId(int mapPostionId) {
		this.mapPostionId = mapPostionId;
	}

	public LevelData getLevelData() {
		return levelData;
	}

	public void setLevelData(LevelData levelData) {
		this.levelData = levelData;
	}

	public boolean isAddPoints() {
		return addPoints;
	}

	public void setAddPoints(boolean addPoints) {
		this.addPoints = addPoints;
	}

	public int getAdventureChapter() {
		return adventureChapter;
	}

	public void setAdventureChapter(int adventureChapter) {
		this.adventureChapter = adventureChapter;
	}

	public boolean isEnemyAutoBattle() {
		return enemyAutoBattle;
	}

	public void setEnemyAutoBattle(boolean enemyAutoBattle) {
		this.enemyAutoBattle = enemyAutoBattle;
	}

	public boolean isAutoBattle() {
		return autoBattle;
	}

	public void setAutoBattle(boolean autoBattle) {
		this.autoBattle = autoBattle;
	}

	public int getMap() {
		return map;
	}

	public void setMap(int map) {
		this.map = map;
	}

	public int getAdventureLevel() {
		return adventureLevel;
	}

	public void setAdventureLevel(int adventureLevel) {
		this.adventureLevel = adventureLevel;
	}

	public int getChaosRiftlevel() {
		return chaosRiftlevel;
	}

	public void setChaosRiftlevel(int chaosRiftlevel) {
		this.chaosRiftlevel = chaosRiftlevel;
	}

	public int getGameMode() {
		return gameMode;
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}

	public int[] getSelfRoleIds() {
		return selfRoleIds;
	}

	public void setSelfRoleIds(int[] roleIds) {
		this.selfRoleIds = roleIds;
	}

	public int[] getEnermyRoleIds() {
		return enermyRoleIds;
	}

	public void setEnermyRoleIds(int[] enermyRoleIds) {
		this.enermyRoleIds = enermyRoleIds;
	}


	
}
