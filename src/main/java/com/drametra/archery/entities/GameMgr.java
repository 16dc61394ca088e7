/*
 * Holds the shared battle objects behind plain getters and setters: the scenes, the agent and role
 * arrays, the referee, map, paint group, Box2D world, interlude, focus and death effect. It also
 * computes camera framing from living roles. The camera methods index playerAgents and roles in
 * parallel, with slots 0–2 as camp 1 and 3–5 as camp 2. So both arrays must be set, agent i must
 * pair with role i, and the arrays need six entries for the all-slot and camp 2 methods.
 */
package com.drametra.archery.entities;

import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.Focus;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.PaintGroup;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.DieBlood;
import com.drametra.archery.entities.maps.BaseMap;
import com.drametra.archery.ui.Interlude;
import com.drametra.archery.views.GameScene;
import com.drametra.archery.views.GuideGameScene;
import com.badlogic.gdx.physics.box2d.World;

/**
 * 游戏通用数据管理对象
 *
 */
public class GameMgr {
	
	private GameScene gameScene ; 
	private GuideGameScene guideGameScene ; 
	private PlayerAgent[] playerAgents ; 
	private Role[] roles ;
	private DuelRefereeSix duelRefereeSix ;
	private BaseMap map ; 
	private PaintGroup paintGroup ;
	private World world ; 
	/**
	 * AiInputActor sets this interlude's callback, texture and skill word, then shows it before a
	 * skill cast.
	 */
	private Interlude interlude ; //过场
	private Focus focus ; 
	private DieBlood dieBlood ;
	public DieBlood getDieBlood() {
		return dieBlood;
	}

	public void setDieBlood(DieBlood dieBlood) {
		this.dieBlood = dieBlood;
	}

	/**
	 * Every camera method reuses this one instance and resets it at the start of each call.
	 * Replacing it through setFocusUtils affects all later calls.
	 */
	private FocusUtils focusUtils  = new FocusUtils() ;


	/**
	 * Frames all six slots, adding only roles whose agent is non-null and not dead. If every slot
	 * is empty or dead, nothing is added before calcCameraInfo.
	 */
	public FocusUtils.CameraInfo calcCameraInfo()
	{
		focusUtils.reset();
		for(int i = 0 ; i<6;i++)
		{
			if(playerAgents[i]!=null&&!playerAgents[i].getBattleAgent().isDead)
				focusUtils.containsActor(roles[i]);
		}
		return focusUtils.calcCameraInfo();
	}
	
	/**
	 * This overload passes expectK, w and h into the reset, while the no-argument camp methods
	 * reset without them.
	 */
	public FocusUtils.CameraInfo calcCamp1Info(float expectK,float w,float h) {
		focusUtils.reset(expectK,w,h);
		for(int i = 0 ; i<3;i++)
		{
			if(playerAgents[i]!=null&&!playerAgents[i].getBattleAgent().isDead)
				focusUtils.containsActor(roles[i]);
		}
		return focusUtils.calcCameraInfo();
	}
	
	public FocusUtils.CameraInfo calcCamp1Info() {
		focusUtils.reset();
		for(int i = 0 ; i<3;i++)
		{
			if(playerAgents[i]!=null&&!playerAgents[i].getBattleAgent().isDead)
				focusUtils.containsActor(roles[i]);
		}
		return focusUtils.calcCameraInfo();
	}
	
	public FocusUtils.CameraInfo calcCamp2Info(float expectK,float w,float h) {
		focusUtils.reset(expectK,w,h);
		for(int i = 3 ; i<6;i++)
		{
			if(playerAgents[i]!=null&&!playerAgents[i].getBattleAgent().isDead)
				focusUtils.containsActor(roles[i]);
		}
		return focusUtils.calcCameraInfo();
	}
	
	public FocusUtils.CameraInfo calcCamp2Info() {
		focusUtils.reset();
		for(int i = 3 ; i<6;i++)
		{
			if(playerAgents[i]!=null&&!playerAgents[i].getBattleAgent().isDead)
				focusUtils.containsActor(roles[i]);
		}
		return focusUtils.calcCameraInfo();
	}
	public GuideGameScene getGuideGameScene() {
		return guideGameScene;
	}

	public void setGuideGameScene(GuideGameScene guideGameScene) {
		this.guideGameScene = guideGameScene;
	}

	
	public GameScene getGameScene() {
		return gameScene;
	}

	public void setGameScene(GameScene gameScene) {
		this.gameScene = gameScene;
	}

	public PlayerAgent[] getPlayerAgents() {
		return playerAgents;
	}

	public void setPlayerAgents(PlayerAgent[] playerAgents) {
		this.playerAgents = playerAgents;
	}

	public Role[] getRoles() {
		return roles;
	}

	public void setRoles(Role[] roles) {
		this.roles = roles;
	}
	

	public DuelRefereeSix getDuelRefereeSix() {
		return duelRefereeSix;
	}

	public void setDuelRefereeSix(DuelRefereeSix duelRefereeSix) {
		this.duelRefereeSix = duelRefereeSix;
	}

	public BaseMap getMap() {
		return map;
	}

	public void setMap(BaseMap map) {
		this.map = map;
	}

	public PaintGroup getPaintGroup() {
		return paintGroup;
	}

	public void setPaintGroup(PaintGroup paintGroup) {
		this.paintGroup = paintGroup;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public Interlude getInterlude() {
		return interlude;
	}

	public void setInterlude(Interlude interlude) {
		this.interlude = interlude;
	}

	public Focus getFocus() {
		return focus;
	}

	public void setFocus(Focus focus) {
		this.focus = focus;
	}

	public FocusUtils getFocusUtils() {
		return focusUtils;
	}

	public void setFocusUtils(FocusUtils focusUtils) {
		this.focusUtils = focusUtils;
	}
	
	
	
}
