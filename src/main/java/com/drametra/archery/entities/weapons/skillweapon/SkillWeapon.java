/*
 * Base for skill effects that are scene2d groups. cast records the caster, the target and the
 * direction and then calls start; act forwards every frame to step; end hides the group and the
 * map's ult display.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.badlogic.gdx.scenes.scene2d.Group;

public class SkillWeapon extends Group{
	protected Role from;
	protected Role to;
	protected boolean isRunning = false;
	protected boolean toRight = true;
	protected GameMgr gameMgr;
	
	public SkillWeapon(GameMgr gameMgr) {
		this.gameMgr = gameMgr;
	}
	
	public void init(){
		setVisible(false);
	}
	
	public void cast(Role from, Role to, boolean toRight) {
		this.from = from;
		this.to = to;
		this.toRight = toRight;
		// The fields are set before start, so subclasses can use from, to and toRight inside
		// start.
		start();
	}
	
	public void cast(Role from, Role[] tos,boolean toRight){
		
	}
	
	public void step(float delta) {
		
	}
	
	public void start(){
		isRunning = true;
		setVisible(true);
	}
	
	public void end(){
		isRunning = false;
		setVisible(false);
		gameMgr.getMap().hideUlt();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// step runs after this group's and its children's actions for the frame, so subclasses see
		// positions already moved by those actions.
		step(delta);
	}
	
	
}
